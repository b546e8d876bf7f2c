/*
 * Builds one song row in onInit: a white row box holds a rank number placed over a cover thumbnail
 * on the left, song and artist names stacked beside it, and a clickable more icon on the right,
 * with a thin divider under the row. Children are placed relative to each other by numeric ids, so
 * the ids set here must match the ids passed to setRightOf and setBelow.
 */
package mi.music.mobile;

import android.content.Context;
import android.view.Gravity;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.BaseView;

/**
 * 歌曲列表项
 */

 public class SongItemView2 extends BaseView {
    public LayoutBox root,content,thumbBox;
    public ImageBox thumb,moreIcon;
    public TextLabel rank, songName, artistName;
    public CarouselView divider;
    public SongItemView2(Context ctx) { super(ctx); }

    @Override
    public void onInit() {
    	setLayout(root = new LayoutBox(context));
    	     content = new LayoutBox(context);   		   
    	     thumbBox = new LayoutBox(context);
    	     thumb = new ImageBox(context);
    	     rank = new TextLabel(context);
   		     songName = new TextLabel(context);
    	     artistName = new TextLabel(context);
    	     moreIcon = new ImageBox(context);
    	     divider = new CarouselView(context);
    	     
    	     
            root.setWidth(-1);
            root.setHeight(-1);
            root.setBackgroundColor(-1);
            
            
            root.addComponent(content);
            content.setWidth(-1);
            content.setHeight(130);
            // Id 10 is the anchor used by root.setBelow(divider, 10); changing it detaches the
            // divider from this row.
            content.setId(10);
            content.setBackgroundColor(-1);
            root.setMarginTop(content, 10);
            content.setPadding(10);
            
            
            // 排名 + 封面
            content.addComponent(thumbBox);
            thumbBox.setPadding(1);
            thumbBox.setWidth(110);
            // Id 1 anchors both name labels through setRightOf(..., 1), so the text starts after
            // this 110-wide box.
            thumbBox.setId(1);
            thumbBox.setHeight(-1);
            
          
            
            
            thumbBox.addComponent(thumb);
            thumb.setWidth(100);
            thumb.setHeight(-1);
            thumb.setImageResource(R.drawable.song_cover);  // 封面占位图
            // Within the 110-wide box, right alignment puts the spare width to the left of the
            // 100-wide thumb.
            thumbBox.alignParentRight(thumb, true);
           
            // 排名数字
            thumbBox.addComponent(rank);
            // Rank is set to fill the same box and is centered in it, so the white number covers
            // the same area as the cover image.
            rank.setGravity(Gravity.CENTER);
            rank.setText("4"); // 示例
            rank.setWidth(-1);
            rank.setHeight(-1);
            rank.setIncludeFontPadding(false);
            rank.setTextColor(0xffffffff);
            rank.setTextSize(17);
          
            thumbBox.centerInParent(rank, true);
          
            
            
            // 歌曲名 + 歌手名
            content.addComponent(songName);
            // The second argument is the id of the anchor view, here the thumb box with id 1.
            content.setRightOf(songName, 1);
            songName.setGravity(Gravity.START);
            songName.setText("歌名");
            songName.setIncludeFontPadding(false);
            songName.setTextSize(18);
            songName.setTextColor(0xff050505);
            songName.setSingleLine(true);
            songName.setWidth(700);
            content.alignParentTop(songName,true);
        
            content.setMarginTop(songName,5);
            content.setMarginLeft(songName,20);
            
            content.addComponent(artistName);
            artistName.setGravity(Gravity.BOTTOM);
            artistName.setText("歌手名");
            artistName.setTextSize(12);
            artistName.setTextColor(0xffbdbdbd);
            artistName.setSingleLine(true);
            content.setRightOf(artistName, 1);
          
            artistName.setWidth(700);
            // With top alignment off and bottom alignment on, the artist line sits at the foot of
            // the 130-high row with a 10-unit margin, while the song name stays at the top with a
            // 5-unit margin.
            content.alignParentTop(artistName,false);
            content.alignParentBottom(artistName, true);
      
            content.setMarginBottom(artistName,10);
            content.setMarginLeft(artistName,20);
           
            // 更多按钮
            content.addComponent(moreIcon);
            moreIcon.setWidth(80);
            moreIcon.setHeight(80);
            moreIcon.setImageResource( R.drawable.song_more);
          
            // Right alignment, centering and a 20-unit right margin together place the 80x80
            // clickable icon at the row's right end.
            content.alignParentRight(moreIcon, true);
            content.centerInParent(moreIcon, true);
            content.setMarginRight(moreIcon,20);
            moreIcon.setClickable(true);
     
            // 分割线
            root.addComponent(divider);
            
            divider.setWidth(-1);
            divider.setHeight(3);
            // The second argument is an anchor id, so the 3-high divider goes below the content
            // box with id 10.
            root.setBelow(divider, 10);
       
            divider.setCornerRadius(75);
            divider.setBorderWidth(2);
            
    }
}
