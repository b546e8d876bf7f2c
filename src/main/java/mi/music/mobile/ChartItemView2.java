/*
 * Builds one chart row for ChartActivity. A 110-wide left slot stacks a cover or rank image under
 * a centred white rank number. To its right sit a single-line title and a grey artist name, with a
 * clickable action icon at the right edge and a thin divider under the row. The fields are public
 * because ChartActivity sets coverImage, rankLabel, both labels and the action icon's click
 * listener after construction, replacing the placeholder texts set here.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;

public class ChartItemView2 extends BaseView { 
		
    //***************************页面数据种类名********************************* 
	public LayoutBox rootLayout;
    public LayoutBox rowContainer;
    public LayoutBox leftContainer;
    public ImageBox coverImage;
    public TextLabel rankLabel;
    public TextLabel songTitleLabel;
    public TextLabel artistLabel;
    public ImageBox actionIcon;
    public CarouselView divider;

    public ChartItemView2(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
		//**********************************设计视图**********************************
		setLayout(rootLayout = new LayoutBox(context));
        rowContainer = new LayoutBox(context);
        leftContainer = new LayoutBox(context);
        coverImage = new ImageBox(context);
        rankLabel = new TextLabel(context);
        songTitleLabel = new TextLabel(context);
        artistLabel = new TextLabel(context);
        actionIcon = new ImageBox(context);
        divider = new CarouselView(context);

        //**********************************组装视图**********************************
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(0xffffffff);
        rootLayout.addComponent(rowContainer);
        rowContainer.setId(10);
        rowContainer.setWidth(-1);
        rowContainer.setHeight(130);
        rowContainer.setBackgroundColor(0xffffffff);
        rootLayout.setMarginTop(rowContainer,10);
        rowContainer.setPadding(10);
        rowContainer.addComponent(leftContainer);
        leftContainer.setId(1);
        leftContainer.setPadding(1);
        leftContainer.setWidth(110);
        leftContainer.setHeight(-1);
        leftContainer.addComponent(coverImage);
        coverImage.setWidth(100);
        coverImage.setHeight(-1);
        coverImage.setImageResource(R.drawable.cover_placeholder);
        leftContainer.setAlignParentLeft(coverImage,true);
        // rankLabel fills the same slot as coverImage and is added after it, so the number is
        // drawn over the image.
        leftContainer.addComponent(rankLabel);
        // 0x11 is Android's Gravity.CENTER, centring the number in the slot.
        rankLabel.setGravity(0x00000011);
        rankLabel.setText("4");
        rankLabel.setWidth(-1);
        rankLabel.setHeight(-1);
        rankLabel.setBold(false);
        rankLabel.setTextColor(0xffffffff);
        rankLabel.setTextSize(17);
        leftContainer.setCenterVertical(rankLabel,true);
        rowContainer.addComponent(songTitleLabel);
        rowContainer.placeRightOf(songTitleLabel,1);
        // 8388611 is Gravity.START and the artist's 0x50 is Gravity.BOTTOM, so the title text
        // aligns to the start and the artist text to the bottom of its area.
        songTitleLabel.setGravity(8388611);
        songTitleLabel.setText("歌名");
        songTitleLabel.setBold(false);
        songTitleLabel.setTextSize(18);
        songTitleLabel.setTextColor(0xff050505);
        songTitleLabel.setSingleLine(true);
        songTitleLabel.setWidth(700);
        // Both labels are placed right of the left slot with a 20 margin; the title is marked to
        // fill the width while the artist is not, and the artist instead fills the height.
        rowContainer.setFillWidth(songTitleLabel,true);
        rowContainer.setMarginTop(songTitleLabel,5);
        rowContainer.setMarginLeft(songTitleLabel,20);
        rowContainer.addComponent(artistLabel);
        artistLabel.setGravity(0x00000050);
        artistLabel.setText("歌手名");
        artistLabel.setTextSize(12);
        artistLabel.setTextColor(0xffbdbdbd);
        artistLabel.setSingleLine(true);
        rowContainer.placeRightOf(artistLabel,1);
        artistLabel.setWidth(700);
        rowContainer.setFillWidth(artistLabel,false);
        rowContainer.setFillHeight(artistLabel,true);
        rowContainer.setMarginBottom(artistLabel,10);
        rowContainer.setMarginLeft(artistLabel,20);
        rowContainer.addComponent(actionIcon);
        actionIcon.setWidth(80);
        actionIcon.setHeight(80);
        actionIcon.setImageResource(R.drawable.action_icon);
        // Anchored to the right edge, centred vertically and 20 in from the edge; it is made
        // clickable so the listener that ChartActivity attaches can fire.
        rowContainer.setAlignParentRight(actionIcon,true);
        rowContainer.setCenterVertical(actionIcon,true);
        rowContainer.setMarginRight(actionIcon,20);
        actionIcon.setClickable(true);
        // A strip 3 high below the row content acts as the separator between rows.
        rootLayout.addComponent(divider);
        divider.setWidth(-1);
        divider.setHeight(3);
        rootLayout.placeBelow(divider,10);
        divider.setTopMargin(75);
        divider.setThickness(2);
    }
}
