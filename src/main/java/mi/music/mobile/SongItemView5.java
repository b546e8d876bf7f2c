/*
 * Lays out one chart row: a cover area with the rank number drawn over an image, the title above
 * the artist to its right, a more icon at the far right, and a thin divider beneath.
 * NewSongsActivity creates one per row and replaces the placeholder texts, the cover for the top
 * three ranks, and the more icon's click handler.
 */
package mi.music.mobile;

import android.content.Context;
import android.view.ViewGroup;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;

public class SongItemView5 extends BaseView {
	
	public LayoutBox rootLayout;
	public LayoutBox contentRow;
	public LayoutBox coverArea;
	public ImageBox coverImage;
	public TextLabel indexText;
	public TextLabel songNameText;
	public TextLabel artistText;
	public ImageBox moreIcon;
	public CarouselView divider;
	
	public SongItemView5(Context context) {
		super(context);		
	}
	
	@Override
	public void onInit() {
		
		setLayout(rootLayout = new LayoutBox(context));
		
		contentRow = new LayoutBox(context);
		coverArea = new LayoutBox(context);
		coverImage = new ImageBox(context);
		indexText = new TextLabel(context);
		songNameText = new TextLabel(context);
		artistText = new TextLabel(context);
		moreIcon = new ImageBox(context);
		divider = new CarouselView(context);
		
		// 界面与控件结构开始
		rootLayout.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setBackgroundColor(0xffffffff);
		
				rootLayout.addComponent(contentRow);
				contentRow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				contentRow.setHeight(130);
				contentRow.setBackgroundColor(0xffffffff);
				rootLayout.setTopMargin(contentRow,10);
				contentRow.setId(10);
				
						contentRow.addComponent(coverArea);
						// Id 1 is what songNameText and artistText refer to when they are placed
						// right of coverArea.
						coverArea.setId(1);
						coverArea.setWidth(110);
						coverArea.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
						
								coverArea.addComponent(coverImage);
								coverImage.setWidth(100);
								coverImage.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
								coverImage.setImageResource(R.drawable.rn_6881);
								coverArea.setAlignParentRight(coverImage,true);
								
								// indexText fills the whole coverArea and is added after
								// coverImage, so the number is drawn over the image; gravity 17 is
								// Gravity.CENTER.
								coverArea.addComponent(indexText);
								indexText.setGravity(17);
								// Placeholder text; NewSongsActivity overwrites it with the rank
								// from songIndexes.
								indexText.setText("4");
								indexText.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
								indexText.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
								indexText.setBold(false);
								indexText.setTextColor(0xffffffff);
								indexText.setTextSize(17);
								coverArea.setCenterVertical(indexText,true);
				contentRow.addComponent(songNameText);
				contentRow.setRightOf(songNameText,1);
				// 8388611 is Gravity.START, so titles begin at the edge next to the cover.
				songNameText.setGravity(8388611);
				songNameText.setText("歌名");
				songNameText.setBold(false);
				songNameText.setTextSize(18);
				songNameText.setTextColor(0xff050505);
				songNameText.setSingleLine(true);
				// The fixed width of 700 together with single-line mode keeps long titles from
				// pushing into moreIcon.
				songNameText.setWidth(700);
				contentRow.setAlignParentTop(songNameText,true);
				contentRow.setTopMargin(songNameText,5);
				contentRow.setLeftMargin(songNameText,20);
				contentRow.addComponent(artistText);
				// Gravity 80 is Gravity.BOTTOM; with bottom alignment and a 10 margin the artist
				// sits on the lower edge while the title sits at the top.
				artistText.setGravity(80);
				artistText.setText("歌手名");
				artistText.setTextSize(12);
				artistText.setTextColor(0xffbdbdbd);
				artistText.setSingleLine(true);
				contentRow.setRightOf(artistText,1);
				artistText.setWidth(700);
				contentRow.setAlignParentTop(artistText,false);
				contentRow.setAlignParentBottom(artistText,true);
				contentRow.setBottomMargin(artistText,10);
				contentRow.setLeftMargin(artistText,20);
				contentRow.addComponent(moreIcon);
				moreIcon.setWidth(80);
				moreIcon.setHeight(80);
				moreIcon.setImageResource(R.drawable.rn_6882);
				// Aligned right and centered vertically, the icon stays at the row's right edge.
				contentRow.setAlignParentRight(moreIcon,true);
				contentRow.setCenterVertical(moreIcon,true);
				contentRow.setRightMargin(moreIcon,20);
				moreIcon.setFocusable(true);
		rootLayout.addComponent(divider);
		divider.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		divider.setHeight(3);
		// Id 10 is contentRow, so the 3-high divider is drawn as a thin line below each row.
		rootLayout.setBelow(divider,10);
		divider.setCornerRadius(75);
		divider.setCardElevation(2);
		// 界面与控件结构结束
		
	}
	
}
