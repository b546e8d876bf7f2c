/*
 * Wires one downloader to onChartLoaded in onStart, clears all state and requests the first chart
 * page; each response appends songs and, while fewer than 40 are held, requests the next numbered
 * page. songNames, singerNames, songIds, songIndexes and pictureUrls share one index order, so
 * entry i of each describes the same row. songList builds rows on demand through createItemView, a
 * row click hands the song to PlayerActivity2 through its static fields, and a change event from
 * playerView runs resetChart, which repeats the onStart reset and first request.
 */
package mi.music.mobile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import addon.ui.widget.AppConfig;
import addon.ui.widget.BannerView;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.ListDialog;
import addon.ui.widget.ProgressDialog;
import addon.ui.widget.ToastHelper;

import framework.android.runtime.ActionItem;
import framework.android.runtime.BaseView;
import framework.android.runtime.BasePage;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ChartListView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.FileHelper;
import framework.android.runtime.ImageBox;
import framework.android.runtime.ItemClickListener;
import framework.android.runtime.JsonArrayHelper;
import framework.android.runtime.JsonHelper;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.PathUtils;
import framework.android.runtime.ShareHelper;
import framework.android.runtime.TextLabel;

import support.data.helper.ListHelper;

import lib.util.text.NumberUtils;
import lib.util.text.StringUtils;
import lib.util.text.TextCodec;

/**
 * Chart page. It reads the active source section from the config file and requests chart pages one
 * after another. The results fill parallel lists that back songList, and each song is also written
 * to a playlist file that PlayerActivity2 reads.
 */
public class ChartPage extends BasePage {
    // 页面组件
    public LayoutBox rootLayout;
    public LayoutBox contentLayout;
    public TextLabel titleLabel;
    public LayoutBox coverRow;
    public ImageBox coverImage;
    public LayoutBox secondRow;
    public ImageBox pictureImage;
    public CarouselView playAllButton;
    public LayoutBox playerRow;
    public BannerView playerView;
    public ChartListView songList;

    // 榜单数据
    public ArrayList<Object> songNames = new ArrayList<>();
    public ArrayList<Object> singerNames = new ArrayList<>();
    public ArrayList<Object> songIds = new ArrayList<>();
    public ArrayList<Object> songIndexes = new ArrayList<>();
    public ArrayList<Object> pictureUrls = new ArrayList<>();
    public ArrayList<Object> tempList = new ArrayList<>();

    // 下载器
    public DownloadManager downloader = new DownloadManager();

    /**
     * Running total across all loaded pages. onChartLoaded increments it before using it, so
     * songIndexes holds 1-based ranks while playlist file names use songCount - 1: with 20 songs
     * from page 1, the first song of page 2 gets rank 21 and file name 20.
     */
    public int songCount = 0;
    /**
     * Field initializers read the config file at construction. This value is the text after 采集音乐="
     * up to the next quote, and names the <section>...</section> block that configText extracts;
     * every key below is looked up only inside that block.
     */
    public String configSection = StringUtils.between(FileHelper.readText(
        PathUtils.getRootPath() + "/.blueberry/music/配置文件", "UTF-8"), "采集音乐=\"", "\"", false);
    public String configText = StringUtils.between(FileHelper.readText(
        PathUtils.getRootPath() + "/.blueberry/music/配置文件", "UTF-8"), "<" + configSection + ">", "</" + configSection + ">", false);
    /**
     * Prefix joined with a song id and ".mp3" to build the download, share and playlist links.
     */
    public String baseUrl = StringUtils.between(configText, "音乐播放=\"", "\"", false);
    /**
     * Each page URL is listHeader + that page's 网络榜参数N value + listFooter.
     */
    public String listHeader = StringUtils.between(configText, "歌单参数头=\"", "\"", false);
    public String listFooter = StringUtils.between(configText, "歌单参数尾=\"", "\"", false);
    /**
     * Value of 网络榜参数1, used for the first request; later pages read 网络榜参数2, 网络榜参数3 and so on by
     * pageIndex.
     */
    public String chartParamFirst = StringUtils.between(configText, "网络榜参数1=\"", "\"", false);
    /**
     * Response path: the top object's member listObjectKey holds the array listArrayKey, whose
     * elements are the songs.
     */
    public String listObjectKey = StringUtils.between(configText, "歌单对象=\"", "\"", false);
    public String listArrayKey = StringUtils.between(configText, "歌单数组=\"", "\"", false);
    /**
     * Inside each song, artistObjectKey names an array whose first element supplies the singer
     * through artistParamKey; pictureObjectKey names an object whose pictureParamKey member is the
     * picture URL.
     */
    public String artistObjectKey = StringUtils.between(configText, "歌手对象=\"", "\"", false);
    public String pictureObjectKey = StringUtils.between(configText, "图片对象=\"", "\"", false);
    public String artistParamKey = StringUtils.between(configText, "歌手参数=\"", "\"", false);
    /**
     * titleParamKey gives the song name and linkParamKey the id used in every link.
     */
    public String titleParamKey = StringUtils.between(configText, "标题参数=\"", "\"", false);
    public String linkParamKey = StringUtils.between(configText, "链接参数=\"", "\"", false);
    public String pictureParamKey = StringUtils.between(configText, "图片参数=\"", "\"", false);
    public String currentUrl = "";
    /**
     * Number N of the last requested 网络榜参数N key; 1 means chartParamFirst.
     */
    public int pageIndex = 1;

    // 排名图标
    public int rankIcon0 = R.drawable.rn_6832;
    public int rankIcon1 = R.drawable.rn_6833;
    public int rankIcon2 = R.drawable.rn_6834;

    /**
     * Builds a red header with a centred title and one icon on each side, then a white elevated
     * card holding playerView and, inside it, songList.
     */
    @Override
    public void onInit() {
        // 创建根布局
        rootLayout = new LayoutBox(this);
        setLayout(rootLayout);

        // 创建内容布局
        contentLayout = new LayoutBox(this);
        titleLabel = new TextLabel(this);
        coverRow = new LayoutBox(this);
        coverImage = new ImageBox(this);
        secondRow = new LayoutBox(this);
        pictureImage = new ImageBox(this);

        // 创建列表卡片
        playAllButton = new CarouselView(this);

        // 创建列表区域
        playerRow = new LayoutBox(this);
        playerView = new BannerView(this);
        songList = new ChartListView(this);

        // 配置根布局
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(0xFFF92222);

        // 配置内容布局
        rootLayout.addComponent(contentLayout);
        contentLayout.setWidth(-1);
        contentLayout.setHeight(250);
        contentLayout.setPadding(10);

        // 标题标签
        contentLayout.addComponent(titleLabel);
        titleLabel.setText("网络榜");
        titleLabel.setTextSize(20);
        titleLabel.setBold(true);
        titleLabel.setTextColor(0xFFFFFFFF);
        contentLayout.setCenterVertical(titleLabel, true);
        titleLabel.setPadding(55);

        // 封面行
        contentLayout.addComponent(coverRow);
        coverRow.setWidth(100);
        coverRow.setHeight(-1);
        contentLayout.setLeftOf(coverRow, 55);
        coverRow.addComponent(coverImage);
        coverImage.setWidth(80);
        coverImage.setHeight(80);
        coverRow.setLeftOf(coverImage, 0);
        coverImage.setImageResource(R.drawable.rn_6873);
        coverRow.setCenterVertical(coverImage, true);

        // 图片行
        contentLayout.addComponent(secondRow);
        secondRow.setWidth(100);
        secondRow.setHeight(-1);
        contentLayout.setRightOf(secondRow, 55);
        secondRow.addComponent(pictureImage);
        pictureImage.setWidth(80);
        pictureImage.setHeight(80);
        pictureImage.setImageResource(R.drawable.rn_6874);
        secondRow.setCenterVertical(pictureImage, true);

        // 列表卡片
        rootLayout.addComponent(playAllButton);
        playAllButton.setWidth(-1);
        playAllButton.setHeight(-1);
        playAllButton.setBackgroundColor(0xFFFFFFFF);
        rootLayout.setBelow(playAllButton, 10);
        playAllButton.setSize(45);
        playAllButton.setMaxLines(4);
        // The negative top margin pulls the card up by 80 into the area of the 250-high header.
        rootLayout.setMarginTop(playAllButton, -80);
        playAllButton.setElevation(30);

        // 列表区域
        playAllButton.addComponent(playerRow);
        playerRow.setWidth(-1);
        playerRow.setHeight(-1);

        // 列表外层视图
        playerRow.addComponent(playerView);
        playerView.setWidth(-1);
        playerView.setHeight(-1);
        playerView.setDividerVisible(true);
        playerView.setScrollEnabled(false);
        playerRow.setMarginTop(playerView, 80);

        // 歌曲列表
        playerView.addComponent(songList);
        songList.setWidth(-1);
        songList.setHeight(-1);
        songList.setScrollBarVisible(false);
        songList.setOverScrollEnabled(false);
        songList.setBackgroundColor(0xFFFFFFFF);
        // Rows are separated by ChartItemView's own margin and bottom bar rather than by list
        // dividers.
        songList.setDividerHeight(0);
        songList.setDividerColor(0xFFFFFFFF);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置下载器监听器
        downloader.setOnResponseListener(new DownloadManager.OnResponseListener() {
            @Override
            public void dispatch(final String argContent, final byte[] argBytes, final String argMessage) {
                ChartPage.this.onChartLoaded(argContent, argBytes, argMessage);
            }
        });

        // 设置列表项创建监听器
        songList.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
            @Override
            public BaseView dispatch(int argIndex, BaseView argPreviousView) {
                return ChartPage.this.createItemView(argIndex, argPreviousView);
            }
        });

        // 设置列表项点击监听器
        songList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem argActionItem, int argIndex) {
                ChartPage.this.openChartPlaylist(argActionItem, argIndex);
            }
        });
        songList.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
            @Override
            public BaseView dispatch(int argIndex, BaseView argPreviousView) {
                return ChartPage.this.createItemView(argIndex, argPreviousView);
            }
        });
        songList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem argActionItem, int argIndex) {
                ChartPage.this.openChartPlaylist(argActionItem, argIndex);
            }
        });

        // 设置重新加载监听器
        playerView.setOnChangeListener(new BannerView.OnChangeListener() {
            @Override
            public void dispatch() {
                ChartPage.this.resetChart();
            }
        });

        // 设置状态栏和导航栏
        ShareHelper.setTitleVisible(this, false);
        ShareHelper.setNavVisible(this, false);
        ShareHelper.setStatusBarColor(this, 0xFFF92222);
        ShareHelper.setNavBarColor(this, 0xFFFFFFFF);
        // 48 is Android's WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING.
        getWindow().setSoftInputMode(48);

        // 清空数据
        ListHelper.clear(songNames);
        ListHelper.clear(singerNames);
        ListHelper.clear(songIds);
        ListHelper.clear(songIndexes);
        ListHelper.clear(pictureUrls);
        ListHelper.clear(tempList);
        songCount = 0;
        songList.setItemCount(0);
        // A second start pages from 网络榜参数2 again, as resetChart does.
        pageIndex = 1;

        // 发送网络请求
        currentUrl = listHeader + chartParamFirst + listFooter;
        downloader.fetchAsync(currentUrl, null, 6000, "UTF-8");
    }

    /**
     * 网络榜加载完成回调
     */
    private void onChartLoaded(final String argContent, final byte[] argBytes, final String argMessage) {
        playerView.clear();

        // 解析JSON
        JSONObject json = JsonHelper.parse(argContent);
        // songArray is read through listObjectKey then listArrayKey; its length decides both how
        // many songs this page adds and whether the chain continues.
        JSONArray songArray = JsonHelper.getJsonArray(JsonHelper.getJsonObject(json, listObjectKey), listArrayKey);
        JSONObject songDetail = new JSONObject();
        JSONArray artistArray = new JSONArray();
        JSONObject artistObj = new JSONObject();
        JSONObject pictureObj = new JSONObject();

        // 遍历数组里的每个数据
        for (int i = 0; i < JsonArrayHelper.length(songArray); i++) {
            // Each element is cast to JSONObject, so a song entry must be an object.
            songDetail = (JSONObject) JsonArrayHelper.get(songArray, i);
            // Incremented first, so the first song overall gets rank 1 and file name 0.
            songCount++;
            ListHelper.add(songNames, JsonHelper.getString(songDetail, titleParamKey));
            ListHelper.add(songIds, JsonHelper.getString(songDetail, linkParamKey));
            artistArray = JsonHelper.getJsonArray(songDetail, artistObjectKey);
            // Only the first artist of each song is kept; songs with several artists show just
            // that one.
            artistObj = JsonArrayHelper.getJsonObject(artistArray, 0);
            ListHelper.add(singerNames, JsonHelper.getString(artistObj, artistParamKey));
            pictureObj = JsonHelper.getJsonObject(songDetail, pictureObjectKey);
            ListHelper.add(pictureUrls, JsonHelper.getString(pictureObj, pictureParamKey));
            // The rank goes in as an Integer, which createItemView formats for the index label.
            ListHelper.add(songIndexes, songCount);
            // 保存播放列表，文件名为歌曲在整个列表中的位置
            FileHelper.writeText(PathUtils.getRootPath() + "/.blueberry/music/播放列表/网络榜音乐/" + (songCount - 1),
                    "歌名=\"" + JsonHelper.getString(songDetail, titleParamKey) + "\"\n"
                    + "歌手=\"" + JsonHelper.getString(artistObj, artistParamKey) + "\"\n"
                    + "图片=\"" + JsonHelper.getString(pictureObj, pictureParamKey) + "\"\n"
                    + "链接=\"" + baseUrl + JsonHelper.getString(songDetail, linkParamKey) + ".mp3\""
                    + "\n" + "视频=\"" + "http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(songDetail, linkParamKey) + "&type=mp4" + "\""
            );
        }

        // 不足40首时加载下一页
        songList.setItemCount(ListHelper.size(songNames));
        // Together the first two tests amount to fewer than 40 songs. Each response starts at most
        // one more request, so the pages load in a chain. With 20 songs per page, pages 1 and 2
        // load and the chain stops at 40. A failed or empty page also ends the chain.
        if (ListHelper.size(songNames) <= 40 && ListHelper.size(songNames) != 40 && JsonArrayHelper.length(songArray) > 0) {
            // pageIndex advances only when another request is sent, so it names the last page
            // asked for.
            pageIndex = pageIndex + 1;
            // For example, after the first page pageIndex is 2 and the key read is 网络榜参数2.
            String nextParam = StringUtils.between(configText, "网络榜参数" + NumberUtils.toText(pageIndex) + "=\"", "\"", false);
            currentUrl = listHeader + nextParam + listFooter;
            // The response re-enters onChartLoaded, which appends to the same lists.
            downloader.fetchAsync(currentUrl, null, 6000, "UTF-8");
        }
    }

    /**
     * 创建列表项视图
     */
    private BaseView createItemView(final int argIndex, BaseView argPreviousView) {
        // itemIndex is captured by the menu callbacks, which run after this method returns and
        // read the lists at that time.
        final int itemIndex = argIndex;
        // The save folder is read from the 音乐保存路径 file for every row built and joined under the
        // root path.
        String saveDir = FileHelper.readText(PathUtils.getRootPath() + "/.blueberry/music/音乐保存路径", "UTF-8");
        ChartItemView itemView = new ChartItemView(this);
        AppConfig.setSortOrder(0);
        AppConfig.setType(ConfigKeys.DOWNLOAD_MODE);
        // Each row owns its menu and progress dialogs; the click handlers below close over them.
        final ListDialog listDialog = new ListDialog();
        final ProgressDialog progressDialog = new ProgressDialog();
        // The row's own downloader: another row's download cannot replace its listeners.
        final DownloadManager downloader = new DownloadManager();
        // Item positions 0, 1 and 2 are the case labels of the selection switch below.
        listDialog.setItems(new String[]{"下载音乐", "下载无损", "分享音乐"});
        itemView.pictureImage.setClickable(true);
        // Clicking the menu image shows the dialog on the UI thread, titled with this row's song
        // name.
        itemView.pictureImage.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listDialog.setTitle(TextCodec.format(ListHelper.get(songNames, itemIndex)));
                        listDialog.show();
                        // The select listener is set again on every click, after show.
                        listDialog.setOnSelectListener(new ListDialog.OnSelectListener() {
                            @Override
                            public boolean dispatch(int argIndex, final String argItem) {
                                listDialog.dismiss();

                                switch (argIndex) {
                                    case 0:
                                        // The file goes to root/saveDir/song name.mp3, with the
                                        // name passed through toFileName so slashes in titles do
                                        // not add folder levels.
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.show();
                                        // 普通音质下载
                                        downloader.downloadAsync(baseUrl + TextCodec.format(ListHelper.get(songIds, itemIndex)) + ".mp3",
                                            PathUtils.getRootPath() + "/" + saveDir + "/" + toFileName(ListHelper.get(songNames, itemIndex)) + ".mp3",
                                            null, 6000, "UTF-8");
                                        break;
                                    case 1:
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.show();
                                        // 与普通下载使用相同地址
                                        downloader.downloadAsync(baseUrl + TextCodec.format(ListHelper.get(songIds, itemIndex)) + ".mp3",
                                            PathUtils.getRootPath() + "/" + saveDir + "/" + toFileName(ListHelper.get(songNames, itemIndex)) + ".mp3",
                                            null, 6000, "UTF-8");
                                        break;
                                    case 2:
                                        // Shares plain text of the form name(link.mp3), where link
                                        // is baseUrl plus the song id.
                                        ShareHelper.share(PlaceholderView.homeActivity, TextCodec.format(ListHelper.get(songNames, itemIndex)) + "(" +
                                            baseUrl + TextCodec.format(ListHelper.get(songIds, itemIndex)) + ".mp3)", null);
                                        break;
                                }
                                // 下载进度监听器
                                downloader.setOnProgressListener(new DownloadManager.OnProgressListener() {
                                    // The progress and finish listeners are set again on every
                                    // selection, including the share case.
                                    @Override
                                    public void dispatch(final double argProgress) {
                                        // Forwards the downloader's progress value unchanged to
                                        // the dialog.
                                        progressDialog.setProgress(argProgress);
                                    }
                                });
                                // On finish the dialog switches to style 1 with a done message and
                                // closes, and a toast shows for 2000.
                                downloader.setOnFinishListener(new DownloadManager.OnFinishListener() {
                                    @Override
                                    public void dispatch(final String argMessage) {
                                        progressDialog.setStyle(1);
                                        progressDialog.setMessage("下载完成");
                                        progressDialog.dismiss();
                                        ToastHelper.show("下载完成", 2000);
                                    }
                                });

                                return false;
                            }
                        });
                    }
                });
            }
        });

        // 根据索引设置排名图标
        switch (argIndex) {
            case 0:
                itemView.coverImage.setImageResource(rankIcon0);
                break;
            case 1:
                itemView.coverImage.setImageResource(rankIcon1);
                break;
            case 2:
                itemView.coverImage.setImageResource(rankIcon2);
                break;
        }

        // 设置歌曲信息
        itemView.indexLabel.setText(TextCodec.format(ListHelper.get(songIndexes, argIndex)));
        // These casts rely on onChartLoaded having stored the values returned by
        // JsonHelper.getString.
        itemView.songNameLabel.setText((String) ListHelper.get(songNames, argIndex));
        itemView.singerLabel.setText((String) ListHelper.get(singerNames, argIndex));

        return itemView;
    }

    /**
     * 歌名转为文件名，路径分隔符替换为下划线
     */
    private static String toFileName(Object argName) {
        // Example: A/B\C becomes A_B_C; other characters pass through unchanged.
        return String.valueOf(TextCodec.format(argName)).replace('/', '_').replace('\\', '_');
    }

    /**
     * 打开网络榜播放列表
     */
    private void openChartPlaylist(ActionItem argActionItem, int argIndex) {
        // Hands the selection to PlayerActivity2 through its static fields, which must be set
        // before the activity starts. argIndex 0 reads file 0, the first song written by
        // onChartLoaded.
        PlayerActivity2.hasPendingSong = true;
        // Folder name under 播放列表 where onChartLoaded wrote this chart's song files.
        PlayerActivity2.playlistName = "网络榜音乐";
        PlayerActivity2.songIndex = argIndex;
        // currentSongInfo gets the whole text of the chosen file: its 歌名, 歌手, 图片, 链接 and 视频 lines.
        PlayerActivity2.currentSongInfo = FileHelper.readText(
            PathUtils.getRootPath() + "/.blueberry/music/播放列表/网络榜音乐/" + NumberUtils.toText(argIndex), "UTF-8");
        ShareHelper.newActivity(this, PlayerActivity2.class);
    }

    /**
     * 重置榜单
     */
    private void resetChart() {
        // 清空数据
        ListHelper.clear(songNames);
        ListHelper.clear(singerNames);
        ListHelper.clear(songIds);
        ListHelper.clear(songIndexes);
        ListHelper.clear(pictureUrls);
        ListHelper.clear(tempList);
        songCount = 0;
        songList.setItemCount(0);
        pageIndex = 1;

        // 重新加载
        currentUrl = listHeader + chartParamFirst + listFooter;
        downloader.fetchAsync(currentUrl, null, 6000, "UTF-8");
    }

    /**
     * super is not called, so Back starts the home page in place of the default back handling.
     */
    @Override
    public void onBackPressed() {
        // 返回播放器页面
        ShareHelper.newActivity(this, PlayerActivity2.class);
    }
}
