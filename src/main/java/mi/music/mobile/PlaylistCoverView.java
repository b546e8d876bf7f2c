/*
 * Builds a fixed playlist cover card in onInit: a white root box holds a centered rounded frame,
 * and inside it one box stacks the cover image, a corner badge and a clickable title. The public
 * fields stay null until onInit runs.
 */
package mi.music.mobile;

import android.content.Context;
import android.view.Gravity;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;

/**
 * 歌单封面视图 (图片 + 标题 + 角标)
 */
public class PlaylistCoverView extends BaseView {
	public CarouselView cover;
	public LayoutBox container;  // 根容器
	public ImageBox coverImage;
	public TextLabel title;
	public LayoutBox row;
    public ImageBox badge; 
	public PlaylistCoverView(Context ctx){
		super(ctx);
	}

	@Override
	public void onInit(){
		// Assigns the root field and installs it as this view's layout in one step, before any
		// child is created.
		setLayout(container = new LayoutBox(context));
		cover = new CarouselView(context);
		row = new LayoutBox(context);
		coverImage = new ImageBox(context);
		badge = new ImageBox(context); 
		title = new TextLabel(context);
	   

        container.setWidth(-1);  
        container.setHeight(350);
        // -1 as an ARGB int is 0xffffffff, which is opaque white; the frame below uses the same
        // value.
        container.setBackgroundColor(-1);


	    container.addComponent(cover);
		
        cover.setWidth(300);
        cover.setHeight(300);
        cover.setPadding(1);
        cover.setCornerRadius(25);
        cover.setBorderWidth(3);
        cover.setBackgroundColor(-1);
        // The 300-high frame is centered in the 350-high root, which leaves 50 units of height
        // around it.
        container.centerInParent(cover, true);
        cover.addComponent(row);





        row.addComponent(coverImage);
        coverImage.setWidth(300);
        coverImage.setHeight(300);
        coverImage.setImageResource(R.drawable.playlist_cover);
        coverImage.setScaleType (6);

        // 角标
        row.addComponent(badge);
        badge.setWidth(50);
        badge.setHeight(50);
        badge.setImageResource(R.drawable.playlist_badge);
        // Right and bottom alignment with a 10-unit margin pin the 50x50 badge into the lower
        // right corner of the 300x300 image.
        row.alignParentRight(badge, true);
        row.alignParentBottom(badge, true);
        row.setMargin(badge, 10);

         row.addComponent(title);
        title.setWidth(100);
        title.setHeight(60);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(16);
        title.setTextColor(0xffffffff);
        title.setText("歌单");  // 默认标题
        title.setClickable(true);
        // Passing false turns bottom alignment off for the title, so only left alignment is
        // applied.
        row.alignParentBottom(title, false);
        row.alignParentLeft(title, true);
  
		
	}
}
