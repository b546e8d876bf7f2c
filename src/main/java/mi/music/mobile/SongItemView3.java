/*
 * Defines one result row: a row 130 high with a left column where the row number overlays a rank
 * image, the title at the top and artist at the bottom to its right, a more icon on the right, and
 * a thin divider underneath. The child views are public fields so MusicSearchPage.createSongRow
 * can set the text, replace the rank image and attach the menu click.
 */
package mi.music.mobile;

import android.content.Context;
import android.view.Gravity;

import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;

public class SongItemView3 extends BaseView {
    public LayoutBox rootLayout;
    public LayoutBox infoRow;
    public LayoutBox coverColumn;
    public ImageBox coverImage;
    public TextLabel indexText;
    public TextLabel titleText;
    public TextLabel artistText;
    public ImageBox moreIcon;
    public CarouselView divider;

    public SongItemView3(Context context) {
        super(context);
    }

    /**
     * Layout relies on component ids: 10 on the info row and 1 on the cover column.
     */
    @Override
    public void onInit() {
        rootLayout = new LayoutBox(this.context);
        setLayout(rootLayout);
        infoRow = new LayoutBox(this.context);
        coverColumn = new LayoutBox(this.context);
        coverImage = new ImageBox(this.context);
        indexText = new TextLabel(this.context);
        titleText = new TextLabel(this.context);
        artistText = new TextLabel(this.context);
        moreIcon = new ImageBox(this.context);
        divider = new CarouselView(this.context);
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(-1);
        rootLayout.addComponent(infoRow);
        infoRow.setId(10);
        infoRow.setWidth(-1);
        infoRow.setHeight(130);
        infoRow.setBackgroundColor(-1);
        rootLayout.setMarginTop(infoRow, 10);
        // Id 10 is what setBelow(divider, 10) refers to, so the divider sits under the info row.
        infoRow.setComponentId(10);
        infoRow.addComponent(coverColumn);
        coverColumn.setId(1);
        // Id 1 is what setRightOf(..., 1) refers to, placing the title and artist to the right of
        // this column.
        coverColumn.setComponentId(1);
        coverColumn.setWidth(110);
        coverColumn.setHeight(-1);
        coverColumn.addComponent(coverImage);
        coverImage.setWidth(100);
        coverImage.setHeight(-1);
        // Default rank image, replaced by createSongRow only for the first three positions.
        coverImage.setImageResource(R.drawable.ic_rank_default);
        coverColumn.setAlignParentRight(coverImage, true);
        // The number is added to the same column as the image and centered vertically, so it is
        // drawn over the image.
        coverColumn.addComponent(indexText);
        indexText.setGravity(17);
        // Placeholder; createSongRow sets the real number, title and artist.
        indexText.setText("4");
        indexText.setWidth(-1);
        indexText.setHeight(-1);
        indexText.setBold(false);
        indexText.setTextColor(-1);
        indexText.setTextSize(17);
        coverColumn.setCenterVertical(indexText, true);
        infoRow.addComponent(titleText);
        infoRow.setRightOf(titleText, 1);
        titleText.setGravity(Gravity.START);
        titleText.setText("歌名");
        titleText.setBold(false);
        titleText.setTextSize(18);
        titleText.setTextColor(-16448251);
        titleText.setSingleLine(true);
        // Title and artist share a fixed width and single-line mode; the title is pinned to the
        // top and the artist to the bottom of the row.
        titleText.setWidth(700);
        infoRow.setAlignParentTop(titleText, true);
        infoRow.setMarginTop(titleText, 5);
        infoRow.setMarginLeft(titleText, 20);
        infoRow.addComponent(artistText);
        artistText.setGravity(Gravity.BOTTOM);
        artistText.setText("歌手名");
        artistText.setTextSize(12);
        artistText.setTextColor(-4342339);
        artistText.setSingleLine(true);
        infoRow.setRightOf(artistText, 1);
        artistText.setWidth(700);
        infoRow.setAlignParentTop(artistText, false);
        infoRow.setAlignParentBottom(artistText, true);
        infoRow.setMarginBottom(artistText, 10);
        infoRow.setMarginLeft(artistText, 20);
        infoRow.addComponent(moreIcon);
        moreIcon.setWidth(80);
        moreIcon.setHeight(80);
        moreIcon.setImageResource(R.drawable.ic_more);
        infoRow.setAlignParentRight(moreIcon, true);
        infoRow.setCenterVertical(moreIcon, true);
        infoRow.setMarginRight(moreIcon, 20);
        // The more icon gets its click handler in createSongRow.
        moreIcon.setRippleEnabled(true);
        rootLayout.addComponent(divider);
        divider.setWidth(-1);
        divider.setHeight(3);
        rootLayout.setBelow(divider, 10);
        divider.setCornerRadius(75);
        divider.setStrokeWidth(2);
    }
}
