/*
 * Builds one chart row as a tree of framework views: a root box holding an info column with a thin
 * divider card below it. Inside the info column sit a rank column (a badge image with a number
 * centered over it), title and artist labels to its right, and a tappable more icon at the right
 * edge. onInit creates every child, and the relative placement works only because view ids are set
 * on the anchor boxes that the rules refer to. MusicChartActivity fills the public fields per row
 * and attaches the more icon's click handler.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;

/**
 * The fields are public, and MusicChartActivity.createSongRow uses them to set each row's rank
 * image, rank text, title, artist and more-icon listener.
 */
public class ChartRowView extends BaseView
{
  public LayoutBox rowRoot;
  public LayoutBox infoColumn;
  public LayoutBox rankColumn;
  public ImageBox rankImage;
  public TextLabel rankText;
  public TextLabel titleText;
  public TextLabel artistText;
  public ImageBox moreIcon;
  public CarouselView divider;

  public ChartRowView(Context context)
  {
    super(context);
  }

  @Override
  public void onInit()
  {
    this.rowRoot = new LayoutBox(this.context);
    setLayout(this.rowRoot);

    this.infoColumn = new LayoutBox(this.context);
    this.rankColumn = new LayoutBox(this.context);
    this.rankImage = new ImageBox(this.context);
    this.rankText = new TextLabel(this.context);
    this.titleText = new TextLabel(this.context);
    this.artistText = new TextLabel(this.context);
    this.moreIcon = new ImageBox(this.context);
    this.divider = new CarouselView(this.context);

    this.rowRoot.setWidth(-1);
    this.rowRoot.setHeight(-1);
    this.rowRoot.setBackgroundColor(-1);
    this.rowRoot.addComponent(this.infoColumn);

    this.infoColumn.setWidth(-1);
    this.infoColumn.setHeight(130);
    this.infoColumn.setBackgroundColor(-1);
    this.rowRoot.setMarginTop(this.infoColumn, 10);
    // Id 10 is what the divider's below(…, 10) refers to, so the divider sits under this column;
    // changing one means changing the other.
    this.infoColumn.setViewId(10);
    this.infoColumn.addComponent(this.rankColumn);

    // Id 1 is the anchor for rightOf(…, 1) on titleText and artistText, which places both labels
    // to the right of the rank column.
    this.rankColumn.setViewId(1);
    this.rankColumn.setWidth(110);
    this.rankColumn.setHeight(-1);
    this.rankColumn.addComponent(this.rankImage);

    this.rankImage.setWidth(100);
    this.rankImage.setHeight(-1);
    this.rankImage.setImageResource(R.drawable.rank_badge);
    this.rankColumn.alignParentRight(this.rankImage, true);
    // rankText is added after the badge, fills the same 110-wide column and is centered in it, so
    // the rank number lies over the area of the right-aligned badge.
    this.rankColumn.addComponent(this.rankText);

    this.rankText.setGravity(17);
    this.rankText.setText("4");
    this.rankText.setWidth(-1);
    this.rankText.setHeight(-1);
    this.rankText.setBold(false);
    this.rankText.setTextColor(-1);
    this.rankText.setTextSize(17);
    this.rankColumn.centerInParent(this.rankText, true);
    this.infoColumn.addComponent(this.titleText);

    this.infoColumn.rightOf(this.titleText, 1);
    this.titleText.setGravity(8388611);
    this.titleText.setText("歌名");
    this.titleText.setBold(false);
    this.titleText.setTextSize(18);
    this.titleText.setTextColor(-16448251);
    this.titleText.setSingleLine(true);
    this.titleText.setWidth(700);
    // The title is pinned to the column's top with a top margin of 5, and the artist to its bottom
    // with a bottom margin of 10, so the two form separate lines within the 130-high column.
    this.infoColumn.alignParentTop(this.titleText, true);
    this.infoColumn.setMarginTop(this.titleText, 5);
    this.infoColumn.setMarginLeft(this.titleText, 20);
    this.infoColumn.addComponent(this.artistText);

    this.artistText.setGravity(80);
    this.artistText.setText("歌手名");
    this.artistText.setTextSize(12);
    this.artistText.setTextColor(-4342339);
    this.artistText.setSingleLine(true);
    this.infoColumn.rightOf(this.artistText, 1);
    this.artistText.setWidth(700);
    // Top alignment is turned off before bottom alignment is turned on, which leaves the artist
    // label anchored only to the bottom edge.
    this.infoColumn.alignParentTop(this.artistText, false);
    this.infoColumn.alignParentBottom(this.artistText, true);
    this.infoColumn.setMarginBottom(this.artistText, 10);
    this.infoColumn.setMarginLeft(this.artistText, 20);
    this.infoColumn.addComponent(this.moreIcon);

    this.moreIcon.setWidth(80);
    this.moreIcon.setHeight(80);
    this.moreIcon.setImageResource(R.drawable.row_more);
    this.infoColumn.alignParentRight(this.moreIcon, true);
    this.infoColumn.centerInParent(this.moreIcon, true);
    this.infoColumn.setMarginRight(this.moreIcon, 20);
    // Only the click effect is set here; createSongRow makes the icon clickable and attaches the
    // menu handler.
    this.moreIcon.setClickEffect(true);
    this.rowRoot.addComponent(this.divider);

    this.divider.setWidth(-1);
    this.divider.setHeight(3);
    this.rowRoot.below(this.divider, 10);
    this.divider.setRadius(75);
    this.divider.setCardElevation(2);
  }
}
