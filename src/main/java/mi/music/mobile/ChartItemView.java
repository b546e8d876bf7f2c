/*
 * Builds one row of the chart list in onInit: a white card holding a circular image with an index
 * label in the same block, song and singer labels placed right of that block, and a circular menu
 * image at the right, with a thin bar below the card. Components are positioned relative to each
 * other through numeric ids, so infoRow's id and cardLayout's id are what the label and bar
 * placement calls refer to. ChartPage creates one per row, then replaces the index, the labels and
 * the first three cover icons, and attaches the menu image's click handler.
 */
package mi.music.mobile;

import android.content.Context;

import framework.android.runtime.BaseView;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ImageBox;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.TextLabel;

/**
 * 网络榜项目视图 - 单个网络榜歌曲
 */
public class ChartItemView extends BaseView {
    // 组件定义
    public LayoutBox rootLayout;
    public LayoutBox cardLayout;
    public LayoutBox infoRow;
    public ImageBox coverImage;
    public TextLabel indexLabel;
    public TextLabel songNameLabel;
    public TextLabel singerLabel;
    public ImageBox pictureImage;
    public CarouselView bottomBar;

    public ChartItemView(Context context) {
        super(context);
    }

    /**
     * Each placement call on a parent (margins, setRightOf, setBelow, setCircle,
     * setCenterVertical) comes after that child's addComponent, so the parent already holds the
     * child it places.
     */
    @Override
    public void onInit() {
        // 创建根布局
        rootLayout = new LayoutBox(context);
        setLayout(rootLayout);
        cardLayout = new LayoutBox(context);
        infoRow = new LayoutBox(context);
        coverImage = new ImageBox(context);
        indexLabel = new TextLabel(context);
        songNameLabel = new TextLabel(context);
        singerLabel = new TextLabel(context);
        pictureImage = new ImageBox(context);

        // 底部分割条
        bottomBar = new CarouselView(context);

        // 配置根布局
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(0xFFFFFFFF);

        // 配置卡片布局
        rootLayout.addComponent(cardLayout);
        // Id 10 is the one rootLayout.setBelow(bottomBar, 10) names, which puts the bar under this
        // card.
        cardLayout.setId(10);
        cardLayout.setWidth(-1);
        cardLayout.setHeight(130);
        cardLayout.setBackgroundColor(0xFFFFFFFF);
        rootLayout.setMarginBottom(cardLayout, 10);
        cardLayout.setPadding(10);

        // 配置信息行布局
        cardLayout.addComponent(infoRow);
        // Id 1 is what setRightOf(songNameLabel, 1) and setRightOf(singerLabel, 1) refer to;
        // changing it means changing both calls.
        infoRow.setId(1);
        infoRow.setPadding(1);
        infoRow.setWidth(110);
        infoRow.setHeight(-1);

        // 封面图片
        infoRow.addComponent(coverImage);
        coverImage.setWidth(100);
        coverImage.setHeight(-1);
        coverImage.setImageResource(R.drawable.rn_6900);
        infoRow.setCircle(coverImage, true);

        // 序号标签
        infoRow.addComponent(indexLabel);
        // 1 | 16 combines Android's Gravity.CENTER_HORIZONTAL and Gravity.CENTER_VERTICAL values.
        indexLabel.setGravity(1 | 16);
        indexLabel.setText("4");
        indexLabel.setWidth(-1);
        indexLabel.setHeight(-1);
        indexLabel.setBold(false);
        indexLabel.setTextColor(0xFFFFFFFF);
        indexLabel.setTextSize(17);
        infoRow.setCenterVertical(indexLabel, true);

        // 歌名标签
        cardLayout.addComponent(songNameLabel);
        cardLayout.setRightOf(songNameLabel, 1);
        // 8388611 is Android's Gravity.START value.
        songNameLabel.setGravity(8388611);
        songNameLabel.setText("歌名");
        songNameLabel.setBold(false);
        songNameLabel.setTextSize(18);
        songNameLabel.setTextColor(0xFF050505);
        songNameLabel.setSingleLine(true);
        songNameLabel.setWidth(700);
        cardLayout.setFillWidth(songNameLabel, true);
        cardLayout.setMarginBottom(songNameLabel, 5);
        cardLayout.setMarginLeft(songNameLabel, 20);

        // 歌手标签
        cardLayout.addComponent(singerLabel);
        // 80 is Android's Gravity.BOTTOM value.
        singerLabel.setGravity(80);
        singerLabel.setText("歌手名");
        singerLabel.setTextSize(12);
        singerLabel.setTextColor(0xFFBDBDBD);
        singerLabel.setSingleLine(true);
        cardLayout.setRightOf(singerLabel, 1);
        singerLabel.setWidth(700);
        // Unlike songNameLabel, this label does not fill the card width and is aligned to the end
        // instead.
        cardLayout.setFillWidth(singerLabel, false);
        cardLayout.setAlignEnd(singerLabel, true);
        cardLayout.setMarginTop(singerLabel, 10);
        cardLayout.setMarginLeft(singerLabel, 20);

        // 菜单按钮
        cardLayout.addComponent(pictureImage);
        pictureImage.setWidth(80);
        pictureImage.setHeight(80);
        pictureImage.setImageResource(R.drawable.rn_6901);
        cardLayout.setCircle(pictureImage, true);
        cardLayout.setCenterVertical(pictureImage, true);
        cardLayout.setMarginRight(pictureImage, 20);
        // ChartPage makes this image clickable and opens the download and share menu from it.
        pictureImage.setFocusable(true);

        // 底部分割线
        rootLayout.addComponent(bottomBar);
        bottomBar.setWidth(-1);
        bottomBar.setHeight(3);
        rootLayout.setBelow(bottomBar, 10);
        bottomBar.setSize(75);
        bottomBar.setMaxLines(2);
    }

}
