/*
 * Builds one song row with the same structure as SongItemView, but with the song_row drawables.
 * The info strip of height 130 holds a rank badge (a number label over an image) at the left, name
 * and artist labels to its right, and a play icon at the right edge. A thin rounded divider lies
 * under the strip. All fields are assigned only in onInit and are public, so callers can set the
 * real texts and images once onInit has run.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.BaseView;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ImageBox;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.TextLabel;

public class SongRowView extends BaseView {

    public LayoutBox rootLayout;
    public LayoutBox infoLayout;
    public LayoutBox coverLayout;
    public ImageBox coverImage;
    public TextLabel rankLabel;
    public TextLabel nameLabel;
    public TextLabel artistLabel;
    public ImageBox playIcon;
    public CarouselView divider;

    public SongRowView(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        // The root is set as the view's layout before the children exist; each child is then added
        // through its parent.
        setLayout(rootLayout = new LayoutBox(context));
        infoLayout = new LayoutBox(context);
        coverLayout = new LayoutBox(context);
        coverImage = new ImageBox(context);
        rankLabel = new TextLabel(context);
        nameLabel = new TextLabel(context);
        artistLabel = new TextLabel(context);
        playIcon = new ImageBox(context);
        divider = new CarouselView(context);
        
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(-1);
        {//rootLayout
            rootLayout.addComponent(infoLayout);
            infoLayout.setWidth(-1);
            infoLayout.setHeight(130);
            infoLayout.setBackgroundColor(-1);
            // The top margin is applied by rootLayout to its child infoLayout, because margin and
            // placement rules take the child as an argument.
            rootLayout.setMarginTop(infoLayout, 10);
            {//infoLayout
                // Id 10 is the target of setBelow(divider, 10) further down, which places the
                // divider under this strip.
                infoLayout.setId(10);
                infoLayout.addComponent(coverLayout);
                // Id 1 is referenced by both setToRightOf calls below; the labels' horizontal
                // position depends on it.
                coverLayout.setId(1);
                coverLayout.setWidth(110);
                coverLayout.setHeight(-1);
                {//coverLayout
                    coverLayout.addComponent(coverImage);
                    // A badge 100 wide, right-aligned in a container 110 wide, leaves 10 of space
                    // to its left.
                    coverImage.setWidth(100);
                    coverImage.setHeight(-1);
                    coverImage.setImage(R.drawable.song_row_rank_bg);
                    coverLayout.setAlignParentRight(coverImage, true);
                    // The label fills the whole coverLayout, so the rank number overlays the badge
                    // image that was added before it.
                    coverLayout.addComponent(rankLabel);
                    rankLabel.setGravity(17);
                    rankLabel.setText("4");
                    rankLabel.setWidth(-1);
                    rankLabel.setHeight(-1);
                    rankLabel.setBold(false);
                    rankLabel.setTextColor(-1);
                    rankLabel.setTextSize(17);
                    coverLayout.setCenterInParent(rankLabel, true);
                }
                infoLayout.addComponent(nameLabel);
                infoLayout.setToRightOf(nameLabel, 1);
                nameLabel.setGravity(8388611);
                nameLabel.setText("歌名");
                nameLabel.setBold(false);
                nameLabel.setTextSize(18);
                nameLabel.setTextColor(-16448251);
                nameLabel.setSingleLine(true);
                // Each label has a fixed width of 700 and single-line text, so a long title stays
                // on one row within that width.
                nameLabel.setWidth(700);
                infoLayout.setAlignParentTop(nameLabel, true);
                infoLayout.setMarginTop(nameLabel, 5);
                infoLayout.setMarginLeft(nameLabel, 20);
                infoLayout.addComponent(artistLabel);
                artistLabel.setGravity(80);
                artistLabel.setText("歌手名");
                artistLabel.setTextSize(12);
                artistLabel.setTextColor(-4342339);
                artistLabel.setSingleLine(true);
                infoLayout.setToRightOf(artistLabel, 1);
                artistLabel.setWidth(700);
                // Top alignment is cleared and bottom alignment is set, so the artist label hugs
                // the strip's bottom with a margin of 10, below the name, which is 5 from the top.
                infoLayout.setAlignParentTop(artistLabel, false);
                infoLayout.setAlignParentBottom(artistLabel, true);
                infoLayout.setMarginBottom(artistLabel, 10);
                infoLayout.setMarginLeft(artistLabel, 20);
                infoLayout.addComponent(playIcon);
                playIcon.setWidth(80);
                playIcon.setHeight(80);
                playIcon.setImage(R.drawable.song_row_play_icon);
                infoLayout.setAlignParentRight(playIcon, true);
                // Centring an 80-high icon in the 130-high strip gives 25 of space above and
                // below; the right margin keeps 20 between it and the edge.
                infoLayout.setCenterInParent(playIcon, true);
                infoLayout.setMarginRight(playIcon, 20);
                playIcon.setVisible(true);
            }
            rootLayout.addComponent(divider);
            divider.setWidth(-1);
            divider.setHeight(3);
            // The divider hangs under id 10, the info strip, which starts 10 down and is 130 high,
            // so the 3-high line starts at 140 plus its own margin.
            rootLayout.setBelow(divider, 10);
            divider.setCornerRadius(75);
            divider.setElevation(2);
        }
    }
}
