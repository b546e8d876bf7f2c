/*
 * Shows a music search page whose source comes from a configuration file on storage: the
 * constructor picks the configured collection source and the JSON keys to use, and onInit builds a
 * search bar above a result list. Pressing search sends the URL-encoded keyword to the configured
 * endpoint, and onSearchResponse parses the reply into parallel lists and writes each hit to a
 * numbered file in the search playlist folder. The list factory builds a row per position from
 * those lists and gives it a menu to download or share the song. Selecting a row puts that
 * playlist file into PlayerActivity2's static fields and leaves the page.
 */
package mi.music.mobile;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.view.WindowManager;

import addon.ui.widget.BannerView;
import addon.ui.widget.AppConfig;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.ListDialog;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressDialog;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BasePage;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.TextInput;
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

/**
 * 音乐搜索
 */
public class MusicSearchPage extends BasePage {
    public LayoutBox rootLayout;
    public LayoutBox searchBarLayout;
    public ScrollGroup logoPanel;
    public ImageBox logoImage;
    public CarouselView bannerPanel;
    public ScrollGroup controlRow;
    public ScrollGroup iconGroup;
    public ImageBox iconImage;
    public ScrollGroup searchInputContainer;
    public TextInput keywordInput;
    public ScrollGroup searchButtonPanel;
    public TextLabel searchButton;
    public BannerView resultScroll;
    public ChartListView resultList;

    /**
     * Parallel lists: the same index in songNames, artistNames, songIds, itemIndexes and imageUrls
     * describes one result, because onSearchResponse appends to each of them once per item.
     */
    public ArrayList<Object> songNames;
    public ArrayList<Object> artistNames;
    public ArrayList<Object> songIds;
    public ArrayList<Object> itemIndexes;
    public ArrayList<Object> imageUrls;
    public ArrayList<Object> pendingItems;
    /**
     * Page-level client used only for the search request; its response listener is attached in
     * onPageReady.
     */
    public DownloadManager httpClient;
    /**
     * Running count of results appended since the last search, reset to 0 in startSearch, and used
     * as the 1-based number shown on each row.
     */
    public int resultCount;
    /**
     * Name of the configuration element that holds the active source's settings, read from the
     * 采集音乐 attribute.
     */
    public String collectTag;
    /**
     * Text between <collectTag> and </collectTag>; every attribute below is extracted from this
     * block, so it must be read first.
     */
    public String configXml;
    /**
     * Prefix for a song's audio link; a song id plus ".mp3" is appended to build play, download
     * and share URLs.
     */
    public String musicPlayUrl;
    /**
     * Search URL prefix; the encoded keyword is appended directly to it, so it must end where the
     * keyword belongs.
     */
    public String collectParamAttr;
    /**
     * Key of the reply object that holds the result array; collectArrayAttr then names the array
     * inside it.
     */
    public String collectObjectAttr;
    public String collectArrayAttr;
    /**
     * Keys read from each result item: the artist array, the image object, and the artist name,
     * title, id and image URL fields inside them.
     */
    public String singerObjectAttr;
    public String imageObjectAttr;
    public String singerParamAttr;
    public String titleParamAttr;
    public String linkParamAttr;
    public String imageParamAttr;
    public String searchUrl;
    /**
     * Drawable ids for the rank images on the first three rows.
     */
    public int optionIconFirst;
    public int optionIconSecond;
    public int optionIconThird;

    /**
     * Each attribute is taken as the text between name=" and the next quote. For example, if the
     * file holds 采集音乐="X" and <X>标题参数="name"</X>, collectTag is X and titleParamAttr is name.
     */
    public MusicSearchPage() {
        songNames = new ArrayList<>();
        artistNames = new ArrayList<>();
        songIds = new ArrayList<>();
        itemIndexes = new ArrayList<>();
        imageUrls = new ArrayList<>();
        pendingItems = new ArrayList<>();
        httpClient = new DownloadManager();
        resultCount = 0;
        // 读取配置文件中当前采集源的各项参数
        collectTag = StringUtils.substringBetween(
                FileHelper.readText(
                        PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"),
                "采集音乐=\"", "\"", false);
        // Reads the same file a second time and takes the block named by collectTag, so collectTag
        // must be set before this line.
        configXml = StringUtils.substringBetween(
                FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/配置文件", "UTF-8"),
                "<" + collectTag + ">", "</" + collectTag + ">", false);
        musicPlayUrl = StringUtils.substringBetween(configXml, "音乐播放=\"", "\"", false);
        collectParamAttr = StringUtils.substringBetween(configXml, "采集参数=\"", "\"", false);
        collectObjectAttr = StringUtils.substringBetween(configXml, "采集对象=\"", "\"", false);
        collectArrayAttr = StringUtils.substringBetween(configXml, "采集数组=\"", "\"", false);
        singerObjectAttr = StringUtils.substringBetween(configXml, "歌手对象=\"", "\"", false);
        imageObjectAttr = StringUtils.substringBetween(configXml, "图片对象=\"", "\"", false);
        singerParamAttr = StringUtils.substringBetween(configXml, "歌手参数=\"", "\"", false);
        titleParamAttr = StringUtils.substringBetween(configXml, "标题参数=\"", "\"", false);
        linkParamAttr = StringUtils.substringBetween(configXml, "链接参数=\"", "\"", false);
        imageParamAttr = StringUtils.substringBetween(configXml, "图片参数=\"", "\"", false);
        // Stays empty until the first search builds it.
        searchUrl = "";
        optionIconFirst = R.drawable.ic_rank_first;
        optionIconSecond = R.drawable.ic_rank_second;
        optionIconThird = R.drawable.ic_rank_third;
    }

    /**
     * Builds the view tree: a top bar with a back image, a rounded field holding a search icon and
     * the keyword input, and a search button, then a scroll container holding the result list.
     * Positions rely on component ids: 10 on the bar and 1 on the button panel.
     */
    @Override
    public void onInit() {
        rootLayout = new LayoutBox(this);
        setLayout(rootLayout);
        searchBarLayout = new LayoutBox(this);
        logoPanel = new ScrollGroup(this);
        logoImage = new ImageBox(this);
        bannerPanel = new CarouselView(this);
        controlRow = new ScrollGroup(this);
        iconGroup = new ScrollGroup(this);
        iconImage = new ImageBox(this);
        searchInputContainer = new ScrollGroup(this);
        keywordInput = new TextInput(this);
        searchButtonPanel = new ScrollGroup(this);
        searchButton = new TextLabel(this);
        resultScroll = new BannerView(this);
        resultList = new ChartListView(this);
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(-1);
        rootLayout.addComponent(searchBarLayout);
        searchBarLayout.setWidth(-1);
        searchBarLayout.setHeight(250);
        // Id 10 is what setBelow(resultScroll, 10) refers to, so the results sit under the bar.
        searchBarLayout.setComponentId(10);
        searchBarLayout.addComponent(logoPanel);
        logoPanel.setWidth(130);
        logoPanel.setHeight(-1);
        logoPanel.setGravity(17);
        logoPanel.addComponent(logoImage);
        logoImage.setWidth(80);
        logoImage.setHeight(80);
        logoImage.setImageResource(R.drawable.ic_back);
        searchBarLayout.addComponent(bannerPanel);
        bannerPanel.setWidth(730);
        bannerPanel.setHeight(100);
        searchBarLayout.setCenterVertical(bannerPanel, true);
        // Id 1 is the search button panel's id, set further down, so the search field is placed to
        // its left.
        searchBarLayout.setLeftOf(bannerPanel, 1);
        bannerPanel.setCornerRadius(75);
        bannerPanel.addComponent(controlRow);
        controlRow.setWidth(-1);
        controlRow.setHeight(-1);
        controlRow.setGravity(16);
        controlRow.addComponent(iconGroup);
        iconGroup.setWidth(120);
        iconGroup.setHeight(-1);
        iconGroup.setGravity(17);
        iconGroup.addComponent(iconImage);
        iconImage.setWidth(60);
        iconImage.setHeight(60);
        iconImage.setImageResource(R.drawable.ic_search);
        controlRow.addComponent(searchInputContainer);
        searchInputContainer.setGravity(17);
        searchInputContainer.setWidth(-1);
        searchInputContainer.setHeight(-1);
        searchInputContainer.addComponent(keywordInput);
        keywordInput.setWidth(-1);
        keywordInput.setHeight(120);
        keywordInput.setInputType(1);
        keywordInput.setFocusable(true);
        keywordInput.setGravity(16);
        searchInputContainer.setMargin(keywordInput, 0);
        searchInputContainer.setLayoutGravity(keywordInput, 16);
        keywordInput.setBackgroundStyle(0);
        keywordInput.setHint("请输入关键词……");
        keywordInput.setHintColor(-2434599);
        keywordInput.setCursorVisible(true);
        keywordInput.setBackgroundColor(16777215);
        keywordInput.setSingleLine(true);
        keywordInput.setImeOptions(2);
        searchBarLayout.addComponent(searchButtonPanel);
        searchButtonPanel.setWidth(220);
        searchButtonPanel.setHeight(-1);
        // The button panel is pinned to the bar's right edge, and the search field is laid out
        // against it.
        searchBarLayout.setAlignParentRight(searchButtonPanel, true);
        searchButtonPanel.setComponentId(1);
        searchButtonPanel.setGravity(17);
        searchButtonPanel.addComponent(searchButton);
        searchButton.setGravity(17);
        searchButton.setText("搜索");
        searchButton.setBold(true);
        searchButton.setTextSize(20);
        rootLayout.addComponent(resultScroll);
        resultScroll.setWidth(-1);
        resultScroll.setHeight(-1);
        rootLayout.setBelow(resultScroll, 10);
        resultScroll.setHorizontalScrollBarEnabled(false);
        resultScroll.setVerticalScrollBarEnabled(false);
        resultScroll.addComponent(resultList);
        resultList.setWidth(-1);
        resultList.setHeight(-1);
        resultList.setScrollBarEnabled(false);
        resultList.setOverScrollEnabled(false);
        resultList.setBackgroundColor(-1);
        resultList.setDividerHeight(0);
        resultList.setDividerColor(-1);
    }

    /**
     * Wires listeners once the views from onInit exist; every listener only forwards to a private
     * method of this page.
     */
    @Override
    public void onPageReady() {
        // 按钮点击事件 (调用private方法)
        searchButton.setClickable(true);
        searchButton.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                 MusicSearchPage.this.startSearch();
            }
        });

        // HTTP 回调
        httpClient.setOnResponseListener(new DownloadManager.OnResponseListener() {
            @Override
            public void dispatch(String content, byte[] data, String error) {
                 MusicSearchPage.this.onSearchResponse(content, data, error);
            }
        });

        // 列表适配器
        resultList.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
            @Override
            public BaseView dispatch(int position, BaseView convertView) {
                return MusicSearchPage.this.createSongRow(position, convertView);
            }
        });
        resultList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem view, int position) {
                 MusicSearchPage.this.onSearchItemSelected(view, position);
            }
        });

        // Registers the same row factory and click handler again; both registrations call
        // createSongRow and onSearchItemSelected, so rows and clicks behave the same whichever one
        // applies.
        resultList.setOnCreateItemListener(new ChartListView.OnCreateItemListener() {
            @Override
            public BaseView dispatch(int position, BaseView convertView) {
                return MusicSearchPage.this.createSongRow(position, convertView);
            }
        });
        resultList.setOnItemClickListener(new ItemClickListener.OnItemClickListener() {
            @Override
            public void dispatch(ActionItem view, int position) {
                 MusicSearchPage.this.onSearchItemSelected(view, position);
            }
        });

        // The top-left image acts as a back button.
        logoImage.setClickable(true);
        logoImage.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                 MusicSearchPage.this.closePage();
            }
        });

        ShareHelper.setFullScreen(this, false);
        ShareHelper.setLightStatusBar(this, true);
        ShareHelper.setStatusBarColor(this, -1);
        ShareHelper.setNavigationBarColor(this, -1);
        // The window is not resized when the soft keyboard opens, so the list keeps its size while
        // typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        // An empty keyword shows a message and returns before anything is cleared or requested, so
        // earlier results stay visible.
        if (StringUtils.isEqual(keywordInput.getText(), "")) {
            ShareHelper.showMessage(this, "请输入音乐关键词", false);
            return;
        }

        // All lists and the counter are cleared before the request, otherwise new results would be
        // appended after the old ones and numbered from the old count.
        keywordInput.hideSoftInput();
        ListHelper.clear(songNames);
        ListHelper.clear(artistNames);
        ListHelper.clear(songIds);
        ListHelper.clear(itemIndexes);
        ListHelper.clear(imageUrls);
        ListHelper.clear(pendingItems);
        resultCount = 0;
        // Empties the visible list at once while the request is in flight.
        resultList.setItemCount(0);
        // The keyword is URL-encoded, so spaces, & or # in it stay part of the keyword.
        searchUrl = collectParamAttr + URLEncoder.encode(String.valueOf(keywordInput.getText()), StandardCharsets.UTF_8);
        // Asynchronous GET; the reply is delivered through the response listener set in
        // onPageReady.
        httpClient.getAsync(searchUrl, null, 6000, "UTF-8");
    }

    /**
     * Follows collectObjectAttr then collectArrayAttr into the reply and, for each item, appends
     * title, id, first artist, image URL and running number to the parallel lists, then writes
     * that song's playlist file. The list count is updated only after the whole array has been
     * processed.
     */
    private void onSearchResponse(String content, byte[] data, String error) {
        JSONArray dataArray = JsonHelper.getArray(
                JsonHelper.getObject(JsonHelper.parseObject(content), collectObjectAttr), collectArrayAttr);
        // These starting values are replaced on every iteration; they only give the variables a
        // non-null value before the loop.
        JSONObject songObject = new JSONObject();
        JSONArray artistArray = new JSONArray();
        JSONObject artistObject = new JSONObject();
        JSONObject imageObject = new JSONObject();

        // Loop index i is 0-based and names the playlist file, which is how onSearchItemSelected
        // finds the file for a row position. Each file holds 歌名, 歌手, 图片, 链接 and 视频 lines, and 链接
        // is musicPlayUrl plus the id plus ".mp3".
        for (int i = 0; i < JsonArrayHelper.length(dataArray); i++) {
            songObject = (JSONObject) JsonArrayHelper.getItem(dataArray, i);
            // Incremented before it is stored, so numbering starts at 1: item i = 0 is stored with
            // number 1.
            resultCount++;
            ListHelper.add(songNames, JsonHelper.getString(songObject, titleParamAttr));
            ListHelper.add(songIds, JsonHelper.getString(songObject, linkParamAttr));
            artistArray = JsonHelper.getArray(songObject, singerObjectAttr);
            // Only the first artist in the item's artist array is used.
            artistObject = JsonArrayHelper.getJsonObject(artistArray, 0);
            ListHelper.add(artistNames, JsonHelper.getString(artistObject, singerParamAttr));
            imageObject = JsonHelper.getObject(songObject, imageObjectAttr);
            ListHelper.add(imageUrls, JsonHelper.getString(imageObject, imageParamAttr));
            ListHelper.add(itemIndexes, resultCount);
            // 每首歌写入搜索结果播放列表文件
            FileHelper.writeText(
                    PathUtils.getStoragePath() + "/.blueberry/music/播放列表/搜索音乐/" + i,
                    "歌名=\"" + JsonHelper.getString(songObject, titleParamAttr) + "\"\n歌手=\""
                            + JsonHelper.getString(artistObject, singerParamAttr) + "\"\n图片=\""
                            + JsonHelper.getString(imageObject, imageParamAttr) + "\"\n链接=\""
                            + musicPlayUrl + JsonHelper.getString(songObject, linkParamAttr)
                            + ".mp3\"\n视频=\""
                            + "http://music.163.com/api/mv/detail?id="
                            + JsonHelper.getString(songObject, linkParamAttr) + "&type=mp4\"");
        }
        // Row count comes from songNames, which gains exactly one entry per item, so it matches
        // every parallel list.
        resultList.setItemCount(ListHelper.size(songNames));
    }

    /**
     * Builds a new SongItemView3 for each call instead of reusing convertView, and fills it from
     * the parallel lists at position. The row's more icon opens a three-option menu whose download
     * and share actions use the same audio link form as the playlist file.
     */
    private BaseView createSongRow(final int position, BaseView convertView) {
        SongItemView3 itemView;
        // The save folder is read from a file on each call and taken as relative to the storage
        // root.
        final String savePath = FileHelper.readText(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");
        itemView = new SongItemView3(this);
        // Global theme and dialog style are set before the dialogs are created so that they use
        // them.
        AppConfig.setThemeMode(0);
        AppConfig.setDialogStyle(ConfigKeys.DEFAULT_STYLE);
        ListDialog listDialog = new ListDialog();
        final ProgressDialog progressDialog = new ProgressDialog();
        // The row's own downloader: another row's download cannot replace its listeners.
        final DownloadManager httpClient = new DownloadManager();
        // The option order fixes the indices handled below: 0 and 1 download, 2 shares.
        listDialog.setItems(new String[] {"下载音乐", "下载无损", "分享音乐"});

        itemView.moreIcon.setClickable(true);
        itemView.moreIcon.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                // The dialog is shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            listDialog.setTitle(
                                TextCodec.stringOf(ListHelper.get(songNames, position)));
                            listDialog.show();
                            listDialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                                @Override
                                public boolean dispatch(int which, String text) {
                                    listDialog.dismiss();
                                    switch (which) {
                                    case 0:
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.start();
                                        // Downloads musicPlayUrl + id + ".mp3" to
                                        // storage/savePath/name.mp3, with the file name passed
                                        // through fileNameOf.
                                        httpClient.downloadAsync(musicPlayUrl + TextCodec.stringOf(
                                                ListHelper.get(songIds, position))
                                                + ".mp3",
                                                PathUtils.getStoragePath() + "/" + savePath + "/"
                                                        + fileNameOf(
                                                                ListHelper.get(songNames,
                                                                        position))
                                                        + ".mp3",
                                                null, 6000, "UTF-8");
                                        break;
                                    case 1:
                                        progressDialog.setMessage("正在下载");
                                        progressDialog.start();
                                        // Uses the same source URL and destination as option 0.
                                        httpClient.downloadAsync(musicPlayUrl + TextCodec.stringOf(
                                                ListHelper.get(songIds, position))
                                                + ".mp3",
                                                PathUtils.getStoragePath() + "/" + savePath + "/"
                                                        + fileNameOf(
                                                                ListHelper.get(songNames,
                                                                        position))
                                                        + ".mp3",
                                                null, 6000, "UTF-8");
                                        break;
                                    case 2:
                                        // Shares text of the form name(url.mp3) using the same
                                        // link that option 0 downloads.
                                        ShareHelper.shareText(
                                                PlaceholderView.homeActivity, TextCodec.stringOf(ListHelper.get(songNames, position))
                                                + "(" + musicPlayUrl+ TextCodec.stringOf(
                                                    ListHelper.get(songIds,
                                                    position)) + ".mp3)", null);
                                            break;
                                        }
                                    // Progress and completion listeners are set on this row's own
                                    // downloader; they drive the progress dialog opened by options
                                    // 0 and 1.
                                    httpClient.setOnProgressListener(new DownloadManager.OnProgressListener() {
                                        @Override
                                        public void dispatch(double progress) {
                                             progressDialog.setProgress(progress);
                                        }
                                    });
                                    httpClient.setOnCompleteListener(new DownloadManager.OnCompleteListener() {
                                        @Override
                                        public void dispatch(String data) {
                                            // On completion the progress dialog is finished and a
                                            // 2000-duration toast reports the download.
                                            progressDialog.setStatus(1);
                                            progressDialog.setMessage("下载完成");
                                            progressDialog.finish();
                                            ToastHelper.showText("下载完成", 2000);
                                        }
                                    });
                                    return false;
                                }
                            });
                    }
                });
            }
        });

        // 前三名使用专属排名图标
        switch(position) {
            case 0:
                itemView.coverImage.setImageResource(this.optionIconFirst);
                break;
            case 1:
                itemView.coverImage.setImageResource(this.optionIconSecond);
                break;
            case 2:
                itemView.coverImage.setImageResource(this.optionIconThird);
                break;
        }

        // Shows the 1-based number stored by onSearchResponse, so position 0 reads 1.
        itemView.indexText.setText(TextCodec.stringOf(ListHelper.get(itemIndexes, position)));
        // The casts hold because the stored title and artist values come from
        // JsonHelper.getString.
        itemView.titleText.setText((String) ListHelper.get(songNames, position));
        itemView.artistText.setText((String) ListHelper.get(artistNames, position));
        return itemView;
    }

    /**
     * Replaces both slash kinds with underscores so a song name cannot add folders to the save
     * path; "A/B" becomes "A_B".
     */
    private static String fileNameOf(Object name) {
        return String.valueOf(TextCodec.stringOf(name)).replace('/', '_').replace('\\', '_');
    }

    /**
     * Points PlayerActivity2 at the search playlist and the chosen index, loads that row's file as
     * the current song, and returns. The file name is the position as text, matching the index i
     * used when the file was written.
     */
    private void onSearchItemSelected(ActionItem view, int position) {
        PlayerActivity2.hasPendingSong = true;
        PlayerActivity2.playlistName = "搜索音乐";
        PlayerActivity2.songIndex = position;
        PlayerActivity2.currentSongInfo = FileHelper.readText(
                PathUtils.getStoragePath() + "/.blueberry/music/播放列表/搜索音乐/"
                        + NumberUtils.intToString(position),
                "UTF-8");
        // Leaves the page after the player fields are set.
        onBackPressed();
    }

    private void closePage() {
        onBackPressed();
    }

    /**
     * Both the back image and row selection exit through here; the page transition is applied
     * after the superclass handles the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ShareHelper.setPageTransition(this, 2);
    }
}
