/*
 * Shows a recommended song chart loaded page by page from a web JSON API whose URL parts and JSON
 * keys come from a configuration file on external storage. Field initializers read that file when
 * the page object is created, onInit builds the red header and the white list card, and onReady
 * wires the callbacks and requests the first page. Each response passes through parseChartResponse
 * into parallel lists indexed by row and into one text file per song, and buildSongMenu and
 * openPlayer read both back by the same row index. Pull-to-refresh goes through resetChart, which
 * clears that shared state and restarts paging.
 */
package mi.music.mobile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import addon.ui.widget.SongListView;
import addon.ui.widget.AppConfig;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.ListDialog;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressDialog;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BasePage;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.JsonHelper;
import framework.android.runtime.JsonArrayHelper;
import framework.android.runtime.BaseView;
import framework.android.runtime.ItemClickListener;
import framework.android.runtime.ChartListView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.PathUtils;
import framework.android.runtime.FileHelper;

import support.data.helper.ListHelper;

import lib.util.text.TextCodec;
import lib.util.text.StringUtils;
import lib.util.text.NumberUtils;

public class RecommendChartActivity extends BasePage {
    public LayoutBox rootLayout;
    public LayoutBox chartContainer;
    public TextLabel chartTitle;
    public LayoutBox firstItemLayout;
    public ImageBox firstItemImage;
    public LayoutBox secondItemLayout;
    public ImageBox secondItemImage;
    public CarouselView contentPanel;
    public LayoutBox listLayout;
    public SongListView refreshView;
    public ChartListView chartList;

    /**
     * titles, songIds, artists, pictures and ranks each get exactly one entry per parsed song, in
     * the same order, so one index names the same song in every list and matches the row index the
     * list view passes in.
     */
    public ArrayList<Object> titles = new ArrayList<Object>();
    public ArrayList<Object> artists = new ArrayList<Object>();
    public ArrayList<Object> songIds = new ArrayList<Object>();
    public ArrayList<Object> ranks = new ArrayList<Object>();
    public ArrayList<Object> pictures = new ArrayList<Object>();
    public ArrayList<Object> extraList = new ArrayList<Object>();

    /**
     * Shared by the first request and every follow-up page request; its one response listener is
     * set in onReady, so every page lands in parseChartResponse.
     */
    public DownloadManager downloader = new DownloadManager();
    /**
     * Counts songs parsed since the last reset; it gives each song its 1-based rank and, minus
     * one, the 0-based name of its song file.
     */
    public int loadedCount = 0;

    /**
     * Field initializers run in declaration order, so configTag must stay above configText, and
     * configText above every field cut out of it. configTag is the quoted value of 采集音乐 in the
     * file, and configText is the body between <configTag> and </configTag>; for a tag value T
     * that is the text inside the <T>...</T> block.
     */
    public String configTag = StringUtils.between(
            FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"),
            "采集音乐=\"", "\"", false
    );

    public String configText = StringUtils.between(
            FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"),
            "<" + configTag + ">", "</" + configTag + ">", false
    );

    /**
     * Each remaining field takes one quoted value out of that block; mp3BaseUrl is joined with a
     * song id and ".mp3" to form every audio link used by this page.
     */
    public String mp3BaseUrl = StringUtils.between(
            configText, "音乐播放=\"", "\"", false
    );

    /**
     * A chart URL is listHeader + a page parameter + listTail: with a header "H", 推荐榜参数1 "P1" and
     * a tail "T", the first request goes to "HP1T".
     */
    public String listHeader = StringUtils.between(
            configText, "歌单参数头=\"", "\"", false
    );

    public String listTail = StringUtils.between(
            configText, "歌单参数尾=\"", "\"", false
    );

    public String chartParam1 = StringUtils.between(
            configText, "推荐榜参数1=\"", "\"", false
    );

    /**
     * songObjectKey names the object under the response root and songArrayKey the song array
     * inside it; the title, link, artist and picture keys below are looked up on each song
     * element.
     */
    public String songObjectKey = StringUtils.between(
            configText, "歌单对象=\"", "\"", false
    );

    public String songArrayKey = StringUtils.between(
            configText, "歌单数组=\"", "\"", false
    );

    public String artistObjectKey = StringUtils.between(
            configText, "歌手对象=\"", "\"", false
    );

    public String pictureObjectKey = StringUtils.between(
            configText, "图片对象=\"", "\"", false
    );

    public String artistParam = StringUtils.between(
            configText, "歌手参数=\"", "\"", false
    );

    public String titleParam = StringUtils.between(
            configText, "标题参数=\"", "\"", false
    );

    public String linkParam = StringUtils.between(
            configText, "链接参数=\"", "\"", false
    );

    public String pictureParam = StringUtils.between(
            configText, "图片参数=\"", "\"", false
    );

    /**
     * currentUrl is the URL last requested; pageIndex is the N of the 推荐榜参数N key last used,
     * starting from 1.
     */
    public String currentUrl = "";
    public int pageIndex = 1;

    /**
     * Cover images for the first three rows only; other rows keep the row view's own cover.
     */
    public int rankIconFirst = R.drawable.ic_rank_first;
    public int rankIconSecond = R.drawable.ic_rank_second;
    public int rankIconThird = R.drawable.ic_rank_third;

    @Override
    public void onInit() {
        rootLayout = new LayoutBox(this);
        setLayout(rootLayout);

        chartContainer = new LayoutBox(this);
        chartTitle = new TextLabel(this);
        firstItemLayout = new LayoutBox(this);
        firstItemImage = new ImageBox(this);
        secondItemLayout = new LayoutBox(this);
        secondItemImage = new ImageBox(this);
        contentPanel = new CarouselView(this);
        listLayout = new LayoutBox(this);
        refreshView = new SongListView(this);
        chartList = new ChartListView(this);

        // 根布局
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(0xFFF92222);
        // chartContainer is added to rootLayout before contentPanel, so the header is laid out
        // first and the card comes after it.
        rootLayout.addComponent(chartContainer);

        // 榜单容器
        chartContainer.setWidth(-1);
        chartContainer.setHeight(250);
        chartContainer.setMarginTop(10);
        chartContainer.addComponent(chartTitle);

        // 榜单标题
        chartTitle.setText("推荐榜");
        chartTitle.setTextSize(20);
        chartTitle.setBold(true);
        chartTitle.setTextColor(0xFFFFFFFF);
        // Centering is applied through the parent, so the label must already be added to
        // chartContainer, as it is above.
        chartContainer.setCenterHorizontal(chartTitle, true);
        chartTitle.setMarginTop(55);

        // 左侧图标容器
        chartContainer.addComponent(firstItemLayout);
        firstItemLayout.setWidth(100);
        firstItemLayout.setHeight(-1);
        // The two icon boxes sit 55 in from opposite edges of the header, mirroring each other
        // around the centred title.
        chartContainer.setAlignLeft(firstItemLayout, 55);
        firstItemLayout.addComponent(firstItemImage);

        // 左侧图标
        firstItemImage.setWidth(80);
        firstItemImage.setHeight(80);
        firstItemLayout.setAlignLeft(firstItemImage, 0);
        firstItemImage.setImageResource(R.drawable.ic_header_left);
        firstItemLayout.setCenterHorizontal(firstItemImage, true);

        // 右侧图标容器
        chartContainer.addComponent(secondItemLayout);
        secondItemLayout.setWidth(100);
        secondItemLayout.setHeight(-1);
        chartContainer.setAlignRight(secondItemLayout, 55);
        secondItemLayout.addComponent(secondItemImage);

        // 右侧图标
        secondItemImage.setWidth(80);
        secondItemImage.setHeight(80);
        secondItemImage.setImageResource(R.drawable.ic_header_right);
        secondItemLayout.setCenterHorizontal(secondItemImage, true);

        // 内容区域
        rootLayout.addComponent(contentPanel);
        contentPanel.setWidth(-1);
        contentPanel.setHeight(-1);
        // As an ARGB int, -1 is 0xFFFFFFFF, so the card is opaque white, the same value later used
        // for the navigation bar.
        contentPanel.setBackgroundColor(-1);
        rootLayout.setAlignBottom(contentPanel, 10);

        contentPanel.setCornerRadius(45);
        contentPanel.setCardElevation(4);

        // The card's -80 top margin is offset inside it by the refresh view's top margin of 80 set
        // below.
        rootLayout.setChildMarginTop(contentPanel, -80);
        contentPanel.setContentPadding(30);
        contentPanel.addComponent(listLayout);

        // 列表容器
        listLayout.setWidth(-1);
        listLayout.setHeight(-1);
        listLayout.addComponent(refreshView);

        // 刷新控件
        refreshView.setWidth(-1);
        refreshView.setHeight(-1);
        // Only pull-to-refresh is offered; further pages are fetched automatically by
        // parseChartResponse, not by scrolling.
        refreshView.setRefreshEnabled(true);
        refreshView.setLoadMoreEnabled(false);
        listLayout.setChildMarginTop(refreshView, 80);
        refreshView.addComponent(chartList);

        // 列表视图
        chartList.setWidth(-1);
        chartList.setHeight(-1);
        chartList.setDividerEnabled(false);
        chartList.setScrollBarEnabled(false);
        chartList.setBackgroundColor(-1);
        chartList.setDividerHeight(0);
        chartList.setDividerColor(0xFFFFFFFF);
    }

    @Override
    public void onReady() {
        // 绑定网络请求回调
        downloader.setOnResponseListener(new DownloadManager.OnResponseListener() {
            @Override
            public void dispatch(String content, byte[] data, String code) {
                parseChartResponse(content, data, code);
            }
        });

        // 绑定列表项视图回调
        chartList.setItemViewFactory(new ChartListView.ItemViewFactory() {
            @Override
            public BaseView dispatch(int index, BaseView convertView) {
                return buildSongMenu(index, convertView);
            }
        });

        // 绑定列表点击回调
        chartList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem item, int index) {
                openPlayer(item, index);
            }
        });

        // 绑定列表项视图回调
        chartList.setItemViewFactory(new ChartListView.ItemViewFactory() {
            @Override
            public BaseView dispatch(int index, BaseView convertView) {
                return buildSongMenu(index, convertView);
            }
        });

        // 绑定列表点击回调
        chartList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem item, int index) {
                openPlayer(item, index);
            }
        });

        // 绑定下拉刷新回调
        refreshView.setOnRefreshListener(new SongListView.OnRefreshListener() {
            @Override
            public void dispatch() {
                resetChart();
            }
        });

        ShareHelper.setFullScreen(this, false);
        ShareHelper.setLightStatusBar(this, false);
        // The status bar gets the same 0xFFF92222 as the root background, so the header color runs
        // up to the top of the screen.
        ShareHelper.setStatusBarColor(this, 0xFFF92222);
        ShareHelper.setNavigationBarColor(this, 0xFFFFFFFF);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // The lists are emptied and the item count set to 0 before the request, so the list stays
        // empty until the first page is parsed; pageIndex needs no reset here because its
        // initializer is already 1.
        ListHelper.clear(titles);
        ListHelper.clear(artists);
        ListHelper.clear(songIds);
        ListHelper.clear(ranks);
        ListHelper.clear(pictures);
        ListHelper.clear(extraList);

        loadedCount = 0;
        chartList.setItemCount(0);

        // The first page always uses 推荐榜参数1, held in chartParam1.
        currentUrl = listHeader + chartParam1 + listTail;
        downloader.getAsync(currentUrl, null, 6000, "UTF-8");
    }

    private void parseChartResponse(String content, byte[] data, String code) {
        // The refresh indicator is stopped before parsing, so it ends even when the page yields no
        // songs.
        refreshView.finishRefresh();

        // Only the text body is parsed; the byte array and code arguments are not read.
        JSONObject response = JsonHelper.parseObject(content);
        JSONObject jsonObject = JsonHelper.getObject(response, songObjectKey);
        JSONArray jsonArray = JsonHelper.getArray(jsonObject, songArrayKey);
        JSONObject tempObject = new JSONObject();
        JSONObject artistObject = new JSONObject();
        JSONObject pictureObject = new JSONObject();

        for (int i = 0; i < JsonArrayHelper.length(jsonArray); i++) {
            tempObject = (JSONObject) JsonArrayHelper.get(jsonArray, i);
            // Incremented before use, so the first song of the first page gets rank 1 and song
            // file "0", matching its row index 0.
            loadedCount++;

            ListHelper.add(titles, JsonHelper.getString(tempObject, titleParam));
            ListHelper.add(songIds, JsonHelper.getString(tempObject, linkParam));

            // Only the first element of the song's artist array is used, so a song with several
            // artists shows and saves one name.
            artistObject = JsonArrayHelper.getObject(JsonHelper.getArray(tempObject, artistObjectKey), 0);
            ListHelper.add(artists, JsonHelper.getString(artistObject, artistParam));

            pictureObject = JsonHelper.getObject(tempObject, pictureObjectKey);
            ListHelper.add(pictures, JsonHelper.getString(pictureObject, pictureParam));

            // ranks stores the count as a number; buildSongMenu turns it into text when showing
            // the row.
            ListHelper.add(ranks, loadedCount);

            // Each song is stored as key="value" lines (歌名, 歌手, 图片, 链接, 视频). openPlayer reads one
            // of these files back and hands its text to PlayerActivity2.
            FileHelper.writeText(
                    PathUtils.getStoragePath() + "/.blueberry/music/播放列表/推荐榜音乐/" + String.valueOf(loadedCount - 1),
                    "歌名=\"" + JsonHelper.getString(tempObject, titleParam) + "\"\n歌手=\"" + JsonHelper.getString(artistObject, artistParam)
                            + "\"\n图片=\"" + JsonHelper.getString(pictureObject, pictureParam) + "\"\n链接=\"" + mp3BaseUrl + JsonHelper.getString(tempObject, linkParam)
                            + ".mp3\"\n视频=\"http://music.163.com/api/mv/detail?id=" + JsonHelper.getString(tempObject, linkParam) + "&type=mp4\""
            );
        }

        // The item count is set once after the loop, so the rows for the whole page appear
        // together.
        chartList.setItemCount(ListHelper.size(titles));

        // Paging stops once at least 30 titles have been collected. For example, with 10 songs per
        // page, pages 1 and 2 give 10 and 20, so 推荐榜参数2 and 推荐榜参数3 are requested. At 30 the
        // condition fails and no further request is made. A page that jumps past 30, such as 20 +
        // 20 = 40, also stops paging. So does a failed or empty page.
        if (ListHelper.size(titles) <= 30) {
            if (ListHelper.size(titles) != 30 && JsonArrayHelper.length(jsonArray) > 0) {
                // pageIndex is raised before its key is read: after page 1 it becomes 2 and the
                // next URL uses 推荐榜参数2, after page 2 it uses 推荐榜参数3.
                pageIndex++;
                String nextParam = StringUtils.between(
                        configText, "推荐榜参数" + NumberUtils.toText(pageIndex) + "=\"", "\"", false
                );
                currentUrl = listHeader + nextParam + listTail;
                downloader.getAsync(currentUrl, null, 6000, "UTF-8");
            }
        }
    }

    private BaseView buildSongMenu(int index, BaseView convertView) {
        // Read again for every row built, so a change to that file applies to rows built
        // afterwards.
        final String savePath = FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");
        // A new row view is made on every call and convertView is not reused, so no earlier row's
        // cover or labels can carry over.
        final SongItemView itemView = new SongItemView(this);

        // Theme and style are set globally before the dialogs for this row are created.
        AppConfig.setTheme(0);
        AppConfig.setStyle(ConfigKeys.DEFAULT);

        final ListDialog dialog = new ListDialog();
        final ProgressDialog progressDialog = new ProgressDialog();
        // The row's own downloader: another row's download cannot replace its listeners.
        final DownloadManager downloader = new DownloadManager();

        // The three menu items map in order to cases 0, 1 and 2 of the switch below.
        dialog.setItems(new String[]{"下载音乐", "下载无损", "分享音乐"});

        itemView.playIcon.setClickable(true);
        itemView.playIcon.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                // The dialog is shown on the UI thread, and its title is read at tap time from the
                // lists as they are then.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setTitle(TextCodec.stringify(ListHelper.get(titles, index)));
                        dialog.show();
                        dialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                            @Override
                            public boolean dispatch(int idx, String text) {
                                dialog.dismiss();
                                switch (idx) {
                                    case 0: {
                                        // With storage path "/s", save folder "Music" and title
                                        // "Song", the target is "/s/Music/Song.mp3"; the URL is
                                        // mp3BaseUrl + song id + ".mp3".
                                        String targetPath = songFilePath(PathUtils.getStoragePath() + "/" + savePath, TextCodec.stringify(ListHelper.get(titles, index)));
                                        // A null path means the title would leave the save folder
                                        // or could not be resolved; then no progress dialog and no
                                        // download.
                                        if (targetPath == null) {
                                            break;
                                        }
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.show();
                                        downloader.downloadAsync(
                                                mp3BaseUrl + TextCodec.stringify(ListHelper.get(songIds, index)) + ".mp3",
                                                targetPath,
                                                null, 6000, "UTF-8"
                                        );
                                        break;
                                    }
                                    case 1: {
                                        String targetPath = songFilePath(PathUtils.getStoragePath() + "/" + savePath, TextCodec.stringify(ListHelper.get(titles, index)));
                                        if (targetPath == null) {
                                            break;
                                        }
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.show();
                                        downloader.downloadAsync(
                                                mp3BaseUrl + TextCodec.stringify(ListHelper.get(songIds, index)) + ".mp3",
                                                targetPath,
                                                null, 6000, "UTF-8"
                                        );
                                        break;
                                    }
                                    case 2:
                                        // Shares text of the form title(url): for title "Song" and
                                        // id 42 it is "Song(" + mp3BaseUrl + "42.mp3)".
                                        ShareHelper.shareText(
                                                PlaceholderView.homeActivity,
                                                TextCodec.stringify(ListHelper.get(titles, index)) + "(" + mp3BaseUrl + TextCodec.stringify(ListHelper.get(songIds, index)) + ".mp3)",
                                                null
                                        );
                                        break;
                                }
                                // These are registered after any menu choice, including share.
                                downloader.setOnProgressListener(new DownloadManager.OnProgressListener() {
                                    @Override
                                    public void dispatch(double progress) {
                                        progressDialog.setProgress(progress);
                                    }
                                });
                                downloader.setOnCompleteListener(new DownloadManager.OnCompleteListener() {
                                    @Override
                                    public void dispatch(String path) {
                                        progressDialog.setStatus(1);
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

        // Only rows 0, 1 and 2 get the rank drawables.
        switch (index) {
            case 0:
                itemView.coverImage.setImageResource(rankIconFirst);
                break;
            case 1:
                itemView.coverImage.setImageResource(rankIconSecond);
                break;
            case 2:
                itemView.coverImage.setImageResource(rankIconThird);
                break;
        }

        itemView.rankLabel.setText(TextCodec.stringify(ListHelper.get(ranks, index)));
        itemView.nameLabel.setText((String) ListHelper.get(titles, index));
        itemView.artistLabel.setText((String) ListHelper.get(artists, index));

        return itemView;
    }

    /**
     * Returns folder/title.mp3 as given, not in canonical form, only when its canonical path lies
     * strictly inside the canonical folder; otherwise, or on an IOException, it returns null. A
     * title like "../x" resolves outside and yields null.
     */
    private String songFilePath(String folder, String title) {
        String path = folder + "/" + title + ".mp3";
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a sibling such as "/s/Music2" does not pass as
            // inside "/s/Music" just by sharing the prefix.
            if (target.startsWith(base + File.separator)) {
                return path;
            }
        } catch (IOException e) {
            return null;
        }
        // Reached when the resolved target is outside the folder or equals the folder itself.
        return null;
    }

    /**
     * PlayerActivity2 reads these static fields, so all of them must be set before the activity is
     * started.
     */
    private void openPlayer(ActionItem item, int index) {
        PlayerActivity2.hasPendingSong = true;
        PlayerActivity2.playlistName = "推荐榜音乐";
        PlayerActivity2.songIndex = index;
        // The row index is the name of the song file written by parseChartResponse for that row,
        // so row 0 reads file "0".
        PlayerActivity2.currentSongInfo = FileHelper.readText(
                PathUtils.getStoragePath() + "/.blueberry/music/播放列表/推荐榜音乐/" + NumberUtils.toText(index),
                "UTF-8"
        );
        ShareHelper.newActivity(this, PlayerActivity2.class);
    }

    private void resetChart() {
        ListHelper.clear(titles);
        ListHelper.clear(artists);
        ListHelper.clear(songIds);
        ListHelper.clear(ranks);
        ListHelper.clear(pictures);
        ListHelper.clear(extraList);

        loadedCount = 0;
        chartList.setItemCount(0);
        // pageIndex goes back to 1 so paging after a refresh starts again at 推荐榜参数2; song files
        // are rewritten under the same index names as pages reload.
        pageIndex = 1;

        currentUrl = listHeader + chartParam1 + listTail;
        downloader.getAsync(currentUrl, null, 6000, "UTF-8");
    }

    /**
     * super is not called, so back opens the home page instead of closing this page.
     */
    @Override
    public void onBackPressed() {
        // Starts PlayerActivity2 without setting its static fields, so they keep the values
        // openPlayer last assigned.
        ShareHelper.newActivity(this, PlayerActivity2.class);
    }
}
