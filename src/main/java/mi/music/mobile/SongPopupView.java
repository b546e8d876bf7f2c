/*
 * One row of the chart list: a rank badge with a number drawn over it, a bold title and a grey
 * artist line beside it, a circular action icon at the right end and a thin divider under the row.
 * Its fields are public so the list code can fill the texts and badge and attach the icon's click
 * handler after construction.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.LayoutPanel;
import framework.android.runtime.CardPanel;
import framework.android.runtime.TextComponent;
import framework.android.runtime.ImageComponent;
import framework.android.runtime.CustomComponent;

public class SongPopupView extends CustomComponent {

	public LayoutPanel rootLayout;
	public LayoutPanel infoLayout;
	public LayoutPanel coverRow;
	public ImageComponent coverImage;
	public TextComponent indexText;
	public TextComponent songNameText;
	public TextComponent artistText;
	public ImageComponent actionIcon;
	public CardPanel divider;

	public SongPopupView(Context ctx) {
		super(ctx);
	}

	@Override
	public void onInit() {
		// createSongRow reads these fields right after construction. onInit must therefore have
		// run by the time the constructor returns.
		setLayout(rootLayout = new LayoutPanel(context));
		infoLayout = new LayoutPanel(context);
		coverRow = new LayoutPanel(context);
		coverImage = new ImageComponent(context);
		indexText = new TextComponent(context);
		songNameText = new TextComponent(context);
		artistText = new TextComponent(context);
		actionIcon = new ImageComponent(context);
		divider = new CardPanel(context);
		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setBackgroundColor(0xffffffff);
		rootLayout.addComponent(infoLayout);
		infoLayout.setWidth(-1);
		infoLayout.setHeight(130);
		infoLayout.setBackgroundColor(0xffffffff);
		rootLayout.setMarginRight(infoLayout, 10);
		infoLayout.setPadding(10);
		infoLayout.addComponent(coverRow);
		coverRow.setPadding(1);
		coverRow.setWidth(110);
		coverRow.setId(1);
		coverRow.setHeight(-1);
		coverRow.addComponent(coverImage);
		coverImage.setWidth(100);
		coverImage.setHeight(-1);
		coverImage.setImageResource(R.drawable.rank_badge);
		coverRow.setCenterHorizontal(coverImage, true);
		// `indexText` is added after `coverImage` in the same cell and fills it, so the number
		// sits on top of the badge; gravity 17 is Android's `Gravity.CENTER`.
		coverRow.addComponent(indexText);
		indexText.setGravity(17);
		// These placeholder texts are overwritten for every row by createSongRow.
		indexText.setText("4");
		indexText.setWidth(-1);
		indexText.setHeight(-1);
		indexText.setSingleLine(false);
		indexText.setTextColor(0xffffffff);
		indexText.setTextSize(17);
		coverRow.setCenterVertical(indexText, true);
		infoLayout.addComponent(songNameText);
		infoLayout.setRightOf(songNameText, 1);
		// 8388611 is Android's `Gravity.START`; the title fills the row height, between the badge
		// and the icon.
		songNameText.setGravity(8388611);
		songNameText.setText("歌名");
		songNameText.setSingleLine(false);
		songNameText.setTextSize(18);
		songNameText.setTextColor(0xff050505);
		songNameText.setBold(true);
		songNameText.setWidth(700);
		infoLayout.setFillParent(songNameText, true);
		infoLayout.setMarginRight(songNameText, 5);
		infoLayout.setMarginLeft(songNameText, 20);
		infoLayout.addComponent(artistText);
		// 80 is Android's `Gravity.BOTTOM`; with the 10 bottom margin, the artist line sits near
		// the bottom of the row, under the title.
		artistText.setGravity(80);
		artistText.setText("歌手名");
		artistText.setTextSize(12);
		artistText.setTextColor(0xffbdbdbd);
		artistText.setBold(true);
		infoLayout.setRightOf(artistText, 1);
		artistText.setWidth(700);
		infoLayout.setFillParent(artistText, false);
		infoLayout.setFillWidth(artistText, true);
		infoLayout.setMarginBottom(artistText, 10);
		infoLayout.setMarginLeft(artistText, 20);
		infoLayout.addComponent(actionIcon);
		actionIcon.setWidth(80);
		actionIcon.setHeight(80);
		actionIcon.setImageResource(R.drawable.more_icon);
		// The icon is pinned to the right edge and centred vertically, with a 20 end margin.
		infoLayout.setAlignParentRight(actionIcon, true);
		infoLayout.setCenterVertical(actionIcon, true);
		infoLayout.setMarginEnd(actionIcon, 20);
		actionIcon.setCircle(true);
		// A 3-high strip placed 10 below the row content acts as the separator between rows.
		rootLayout.addComponent(divider);
		divider.setWidth(-1);
		divider.setHeight(3);
		rootLayout.setMarginTop(divider, 10);
		divider.setItemHeight(75);
		divider.setItemSpacing(2);
	}
}
