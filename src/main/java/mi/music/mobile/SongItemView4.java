/*
 * Builds one fixed row of a song list: a cover image and an index number in a narrow panel, the
 * song name and artist beside it, a circular action icon at the end, and a thin divider
 * underneath. All views are created in onInit from the inherited context and kept in public fields
 * so a caller can change text and images afterwards. No data binding or listeners are set here, so
 * the row shows placeholder text until something else updates it.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.BoxLayout;
import framework.android.runtime.Divider;
import framework.android.runtime.TextView;
import framework.android.runtime.ImageView;
import framework.android.runtime.BaseView;

public class SongItemView4 extends BaseView {

	public BoxLayout rootLayout;
	public BoxLayout itemLayout;
	public BoxLayout coverPanel;
	public ImageView coverImage;
	public TextView indexText;
	public TextView songNameText;
	public TextView artistText;
	public ImageView actionImage;
	public Divider divider;

	/**
	 * Only passes the context up; the views are built later in onInit, so every field is null
	 * until then.
	 */
	public SongItemView4(Context context) {
		super(context);
	}

	@Override
	public void onInit() {
		// Uses the context field inherited from BaseView, the one given to the constructor, for
		// the root and every child view.
		setLayout(rootLayout = new BoxLayout(context));

		itemLayout = new BoxLayout(context);
		coverPanel = new BoxLayout(context);
		coverImage = new ImageView(context);
		indexText = new TextView(context);
		songNameText = new TextView(context);
		artistText = new TextView(context);
		actionImage = new ImageView(context);
		divider = new Divider(context);
		rootLayout.setWidth(-1);
		rootLayout.setHeight(-1);
		rootLayout.setBackgroundColor(-1);
		rootLayout.addComponent(itemLayout);
		itemLayout.setWidth(-1);
		itemLayout.setHeight(130);
		itemLayout.setBackgroundColor(-1);
		rootLayout.setMarginStart(itemLayout, 10);
		itemLayout.setPadding(10);
		itemLayout.addComponent(coverPanel);
		coverPanel.setPadding(1);
		coverPanel.setWidth(110);
		coverPanel.setHeight(-1);
		// The cover panel is 110 wide with padding 1 and holds both the 100-wide cover image and
		// the index text.
		coverPanel.addComponent(coverImage);
		coverImage.setWidth(100);
		coverImage.setHeight(-1);
		coverImage.setImageResource(R.drawable.cover_image);
		coverPanel.setFill(coverImage, true);
		coverPanel.addComponent(indexText);
		indexText.setGravity(17);
		// The index starts as 4, and the name and artist start as placeholder words (歌名 song name,
		// 歌手名 singer name); a caller must overwrite all three for each row.
		indexText.setText("4");
		indexText.setWidth(-1);
		indexText.setHeight(-1);
		indexText.setBold(false);
		indexText.setTextColor(-1);
		indexText.setTextSize(17);
		coverPanel.setFillWidth(indexText, true);
		// Name and artist both get weight 1 and width 700; they differ in alignment flags
		// (align-top on the name, expand on the artist) and in text size and colour.
		itemLayout.addComponent(songNameText);
		itemLayout.setWeight(songNameText, 1);
		songNameText.setGravity(8388611);
		songNameText.setText("歌名");
		songNameText.setBold(false);
		songNameText.setTextSize(18);
		songNameText.setTextColor(-16448251);
		// Name and artist are both single-line, so long values stay on one line within the
		// 130-high item row.
		songNameText.setSingleLine(true);
		songNameText.setWidth(700);
		itemLayout.setAlignTop(songNameText, true);
		itemLayout.setMarginStart(songNameText, 5);
		itemLayout.setMarginLeft(songNameText, 20);
		itemLayout.addComponent(artistText);
		artistText.setGravity(80);
		artistText.setText("歌手名");
		artistText.setTextSize(12);
		artistText.setTextColor(-4342339);
		artistText.setSingleLine(true);
		itemLayout.setWeight(artistText, 1);
		artistText.setWidth(700);
		itemLayout.setAlignTop(artistText, false);
		itemLayout.setExpand(artistText, true);
		itemLayout.setMarginEnd(artistText, 10);
		itemLayout.setMarginLeft(artistText, 20);
		// The action icon is 80 by 80 and drawn as a circle; this class attaches no click handling
		// to it.
		itemLayout.addComponent(actionImage);
		actionImage.setWidth(80);
		actionImage.setHeight(80);
		actionImage.setImageResource(R.drawable.action_image);
		itemLayout.setFill(actionImage, true);
		itemLayout.setFillWidth(actionImage, true);
		itemLayout.setMarginRight(actionImage, 20);
		actionImage.setCircle(true);
		// The divider is added to rootLayout after itemLayout, so it follows the item, with a
		// bottom margin of 10.
		rootLayout.addComponent(divider);
		divider.setWidth(-1);
		divider.setHeight(3);
		rootLayout.setMarginBottom(divider, 10);
		divider.setCorner(75);
		divider.setSpacing(2);
	}

	

}
