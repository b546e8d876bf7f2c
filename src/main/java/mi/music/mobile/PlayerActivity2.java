/*
 * Runs the home screen of a music player: a top bar with two tab labels and icons, a two-page tab
 * strip, and a bottom bar that shows the current song's cover, title and play controls. Playback
 * state lives in static fields (the shared MusicPlayer, the playlist folder name, the index within
 * it, the text of the current song file and a pending-song flag), so other pages can set a song
 * and this page plays it on its next start or resume. Each song is a text file under the external
 * directory's .blueberry/music/播放列表/<playlist>/ folder, named by its index. Its 链接, 图片, 歌名 and 歌手
 * values are cut out between a key=" prefix and the next quote. onInit builds the views, and
 * onPageStart wires every listener and reads the 配置文件 settings file. The click, completion and
 * resume handlers all end in the same steps: move progressBar, play the link, load the cover, set
 * the title and swap the play button's image.
 */
package mi.music.mobile;

import java.util.ArrayList;

import addon.ui.widget.AppConfig;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.PopupDialog;
import addon.ui.widget.ListDialog;
import addon.ui.widget.MessageDialog;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressDialog;

import lib.image.loader.ImageLoader;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BasePage;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.TabStrip;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.BaseView;
import framework.android.runtime.AppDirs;
import framework.android.runtime.ItemClickListener;
import framework.android.runtime.ChartListView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.MusicPlayer;
import framework.android.runtime.PathUtils;
import framework.android.runtime.RotateTimer;
import framework.android.runtime.FileHelper;

import support.data.helper.ListUtils;

import lib.util.text.TextCodec;
import lib.util.text.StringUtils;
import lib.util.text.NumberUtils;

// 主页播放器
public class PlayerActivity2 extends BasePage {

    /**
     * The first tab of tabBar. onPageStart hooks its carousel, songList, musicIcon and musicGrid,
     * and loads the banner into its carouselImage.
     */
    public MusicHomeView homeView;
    /**
     * The second tab, added after homeView, so it sits at tab index 1.
     */
    public EmptyStateView emptyView;
    public PlaceholderView placeholderView;
    //播放器默认变量
    public static MusicPlayer musicPlayer = new MusicPlayer();
    /**
     * Index of the current song file in playlistName's folder; the file read for it is named
     * NumberUtils.format(songIndex). Like the other statics here, including musicPlayer, it is
     * held by the class rather than by one page instance, so one player and one position are kept
     * across instances.
     */
    public static int songIndex = 0;
    /**
     * Full text of the current song file, from which the 链接, 图片, 歌名 and 歌手 values are cut. The
     * empty string means no song has been chosen yet. In that case togglePlayPause and
     * playNextSong start 推荐音乐 at index 0 instead of pausing or advancing.
     */
    public static String currentSongInfo = "";
    /**
     * Folder name under 播放列表 that next-track, auto-advance and the playlist dialog read from. It
     * is empty until a song is chosen. showPlaylistDialog fills in 推荐音乐 when it is empty, and
     * onPageResume acts only on 搜索音乐 and 热歌榜音乐.
     */
    public static String playlistName = "";
    public static boolean hasPendingSong = false;
    /**
     * Holds the paths from the last playlist scan. showPlaylistDialog clears it before each scan
     * and replaces it with the scan result.
     */
    public static ArrayList<String> playlistItems = new ArrayList<String>();
    public int playlistLimit = 20;
    /**
     * One scanner serves the whole page: each showPlaylistDialog call starts a new scan on it and
     * sets a new result listener.
     */
    public FileScanner playlistLoader = new FileScanner();
    /**
     * Drives rotateDisc. onPageStart sets its tick listener and a first delay of 30, and each tick
     * sets the delay again.
     */
    public RotateTimer rotateTimer = new RotateTimer();
    /**
     * Each play, pause, resume or advance path puts its own one of these images on
     * playPauseButton, so the button's image shows which path ran last. For example,
     * playIconPaused appears after a pause, and playIconLoopReset appears after auto-advance
     * wrapped to index 0.
     */
    public int playIconDefault = R.drawable.play_icon_default;
    public int playIconRecommended = R.drawable.play_icon_recommended;
    public int playIconRecommendedNext = R.drawable.play_icon_recommended_next;
    public int playIconPlaying = R.drawable.play_icon_playing;
    public int playIconPaused = R.drawable.play_icon_paused;
    public int playIconStopped = R.drawable.play_icon_stopped;
    public int playIconNextTrack = R.drawable.play_icon_next_track;
    public int playIconPrevTrack = R.drawable.play_icon_prev_track;
    public int playIconLoading = R.drawable.play_icon_loading;
    public int playIconLoaded = R.drawable.play_icon_loaded;
    public int playIconLoop = R.drawable.play_icon_loop;
    public int playIconLoopNext = R.drawable.play_icon_loop_next;
    public int playIconLoopReset = R.drawable.play_icon_loop_reset;
    public int playIconDownload = R.drawable.play_icon_download;
    public int playIconSearchFirst = R.drawable.play_icon_search_first;
    public int playIconSearchSecond = R.drawable.play_icon_search_second;
    public int playIconSearchThird = R.drawable.play_icon_search_third;
    public int playIconHotFirst = R.drawable.play_icon_hot_first;
    public int playIconHotSecond = R.drawable.play_icon_hot_second;
    public int playIconHotThird = R.drawable.play_icon_hot_third;

    public LayoutBox rootLayout;
    public LayoutBox contentLayout;
    public ScrollGroup tabOneContainer;
    public TextLabel tabOneText;
    public ScrollGroup tabTwoContainer;
    public TextLabel tabTwoText;
    public ScrollGroup discContainer;
    public ImageBox spinImage;
    public ScrollGroup leftIconBox;
    public ImageBox leftIcon;
    public ScrollGroup rightIconBox;
    public ImageBox listButton;
    public TabStrip tabBar;
    public CarouselView bottomPanel;
    public LayoutBox playerLayout;
    public LayoutBox controlsLayout;
    public TextLabel tabTwoSubtitle;
    public TextLabel songTitleText;
    public ScrollGroup controlsContainer;
    public ImageBox playlistButton;
    public ScrollGroup nextContainer;
    public ImageBox nextButton;
    public ScrollGroup playPauseContainer;
    public ImageBox playPauseButton;
    public ScrollGroup coverContainer;
    public CarouselView coverFrame;
    public ImageBox coverImage;
    /**
     * Sits in coverContainer beside the cover. Its Y translation is set to -5 whenever a song
     * starts or resumes and to -25 after a pause or stop; onInit starts it at -25.
     */
    public ImageBox progressBar;

    /**
     * Builds the view tree. The numeric ids are what setRightOf and setAnchorTo use to
     * place siblings, so changing an id means changing every reference to it: 1 for the tab bar
     * anchor, 10 to 14 in the top bar, 40 and 42 to 44 in the controls row.
     */
    @Override
    public void onInit() {
        homeView = new MusicHomeView(this);
        emptyView = new EmptyStateView(this);
        placeholderView = new PlaceholderView(this);
        rootLayout = new LayoutBox(this);
        contentLayout = new LayoutBox(this);
        tabOneContainer = new ScrollGroup(this);
        tabOneText = new TextLabel(this);
        tabTwoContainer = new ScrollGroup(this);
        tabTwoText = new TextLabel(this);
        discContainer = new ScrollGroup(this);
        spinImage = new ImageBox(this);
        leftIconBox = new ScrollGroup(this);
        leftIcon = new ImageBox(this);
        rightIconBox = new ScrollGroup(this);
        listButton = new ImageBox(this);
        tabBar = new TabStrip(this);
        bottomPanel = new CarouselView(this);
        playerLayout = new LayoutBox(this);
        controlsLayout = new LayoutBox(this);
        tabTwoSubtitle = new TextLabel(this);
        songTitleText = new TextLabel(this);
        controlsContainer = new ScrollGroup(this);
        playlistButton = new ImageBox(this);
        nextContainer = new ScrollGroup(this);
        nextButton = new ImageBox(this);
        playPauseContainer = new ScrollGroup(this);
        playPauseButton = new ImageBox(this);
        coverContainer = new ScrollGroup(this);
        coverFrame = new CarouselView(this);
        coverImage = new ImageBox(this);
        progressBar = new ImageBox(this);

        // The root holds three children: the top bar (contentLayout, id 1), the tab strip anchored
        // by that id, and the bottom player bar.
        setLayout(rootLayout);
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setMinHeight(-1);
        rootLayout.addComponent(contentLayout);
        contentLayout.setWidth(-1);
        contentLayout.setHeight(180);
        contentLayout.setId(1);
        contentLayout.addComponent(tabOneContainer);
        tabOneContainer.setWidth(250);
        tabOneContainer.setHeight(-1);
        tabOneContainer.setGravity(17);
        tabOneContainer.setId(10);
        tabOneContainer.addComponent(tabOneText);
        tabOneText.setGravity(17);
        tabOneText.setText("音乐");
        tabOneText.setTextSize(18);
        tabOneText.setTextColor(-6776937);
        contentLayout.addComponent(tabTwoContainer);
        tabTwoContainer.setWidth(150);
        tabTwoContainer.setHeight(-1);
        tabTwoContainer.setGravity(16);
        tabTwoContainer.setId(11);
        // Sets tabTwoContainer right of id 10, tabOneContainer. Later calls in the same way chain
        // leftIconBox after id 12 (discContainer) and rightIconBox after id 13 (leftIconBox).
        contentLayout.setRightOf(tabTwoContainer, 10);
        tabTwoContainer.addComponent(tabTwoText);
        tabTwoText.setGravity(17);
        // Left empty. Only updateTabs styles it afterwards, and no later line gives it text.
        tabTwoText.setText("");
        tabTwoText.setTextSize(18);
        tabTwoText.setTextColor(-6776937);
        contentLayout.addComponent(discContainer);
        discContainer.setWidth(150);
        discContainer.setHeight(-1);
        contentLayout.setFillParent(discContainer, true);
        discContainer.setGravity(16);
        discContainer.setId(12);
        discContainer.addComponent(spinImage);
        spinImage.setWidth(80);
        spinImage.setHeight(80);
        // spinImage is the disc that rotateDisc turns; a click on it opens showFaceDialog.
        spinImage.setImageResource(R.drawable.spin_image);
        contentLayout.addComponent(leftIconBox);
        leftIconBox.setWidth(150);
        leftIconBox.setHeight(-1);
        leftIconBox.setGravity(17);
        leftIconBox.setId(13);
        contentLayout.setRightOf(leftIconBox, 12);
        leftIconBox.addComponent(leftIcon);
        leftIcon.setWidth(100);
        leftIcon.setHeight(100);
        leftIcon.setImageResource(R.drawable.left_icon);
        contentLayout.addComponent(rightIconBox);
        rightIconBox.setWidth(100);
        rightIconBox.setHeight(-1);
        rightIconBox.setGravity(8388629);
        rightIconBox.setId(14);
        contentLayout.setRightOf(rightIconBox, 13);
        rightIconBox.addComponent(listButton);
        listButton.setWidth(75);
        listButton.setHeight(75);
        // listButton opens MusicSearchPage.
        listButton.setImageResource(R.drawable.list_button);
        rootLayout.addComponent(tabBar);
        rootLayout.setAnchorTo(tabBar,1);
        tabBar.setEqualWidth(true);
        tabBar.setWidth(-1);
        tabBar.setHeight(-1);
        rootLayout.addComponent(bottomPanel);
        bottomPanel.setWidth(-1);
        bottomPanel.setHeight(180);
        // The player bar is pinned to the bottom of rootLayout and is 180 high, the same height as
        // the top bar.
        rootLayout.setAlignBottom(bottomPanel,true);
        bottomPanel.setMinHeight(-1);
        bottomPanel.setChildSpacing(0);
        bottomPanel.addComponent(playerLayout);
        playerLayout.setWidth(-1);
        playerLayout.setHeight(-1);
        playerLayout.setId(3);
        playerLayout.addComponent(controlsLayout);
        controlsLayout.setWidth(-1);
        controlsLayout.setHeight(150);
        playerLayout.setAlignTop(controlsLayout,false);
        playerLayout.setAlignBottom(controlsLayout,true);
        controlsLayout.addComponent(tabTwoSubtitle);
        tabTwoSubtitle.setWidth(250);
        tabTwoSubtitle.setHeight(-1);
        tabTwoSubtitle.setText(" ");
        // This blank 250-wide label starts the controls row, and songTitleText is placed right of
        // it through id 40.
        tabTwoSubtitle.setId(40);
        controlsLayout.addComponent(songTitleText);
        songTitleText.setWidth(420);
        songTitleText.setHeight(-1);
        // Placeholder text. Every play path replaces it with 歌名—歌手 cut from currentSongInfo.
        songTitleText.setText("歌曲名-歌手");
        songTitleText.setGravity(16);
        songTitleText.setMarquee(true);
        songTitleText.setSingleLine(true);
        controlsLayout.setRightOf(songTitleText,40);
        controlsLayout.addComponent(controlsContainer);
        controlsContainer.setWidth(170);
        controlsContainer.setHeight(-1);
        controlsLayout.setFillParent(controlsContainer,true);
        controlsContainer.setGravity(17);
        controlsContainer.setId(42);
        controlsContainer.addComponent(playlistButton);
        playlistButton.setWidth(90);
        playlistButton.setHeight(90);
        // playlistButton opens showPlaylistDialog. nextButton below runs playNextSong, and
        // playPauseButton runs togglePlayPause.
        playlistButton.setImageResource(R.drawable.playlist_button);
        controlsLayout.addComponent(nextContainer);
        nextContainer.setWidth(150);
        nextContainer.setHeight(-1);
        nextContainer.setGravity(17);
        nextContainer.setId(43);
        // Places nextContainer to the right of id 42, controlsContainer.
        controlsLayout.setRightOf(nextContainer,42);
        nextContainer.addComponent(nextButton);
        nextButton.setWidth(100);
        nextButton.setHeight(80);
        nextButton.setImageResource(R.drawable.next_button);
        controlsLayout.addComponent(playPauseContainer);
        playPauseContainer.setWidth(100);
        playPauseContainer.setHeight(-1);
        playPauseContainer.setGravity(8388629);
        playPauseContainer.setId(44);
        // Places playPauseContainer to the right of id 43, nextContainer.
        controlsLayout.setRightOf(playPauseContainer,43);
        playPauseContainer.addComponent(playPauseButton);
        playPauseButton.setWidth(110);
        playPauseButton.setHeight(110);
        playPauseButton.setImageResource(R.drawable.play_pause_button);
        // coverContainer is added to playerLayout itself, not to the controls row. It holds the
        // 170 by 170 coverFrame with corner radius 25, and progressBar.
        playerLayout.addComponent(coverContainer);
        coverContainer.setWidth(300);
        coverContainer.setHeight(-1);
        coverContainer.setGravity(17);
        coverContainer.addComponent(coverFrame);
        coverFrame.setWidth(170);
        coverFrame.setHeight(170);
        coverFrame.setRadius(25);
        coverFrame.addComponent(coverImage);
        coverImage.setWidth(-1);
        coverImage.setHeight(-1);
        // Shows this default cover until a song's 图片 value is loaded into it. A click on it opens
        // PlayerActivity.
        coverImage.setImageResource(R.drawable.cover_image);
        coverContainer.addComponent(progressBar);
        progressBar.setWidth(25);
        progressBar.setHeight(-1);
        progressBar.setImageResource(R.drawable.progress_bar);
        progressBar.setProgressBase(0);
        // -25 is the paused position; the play paths move it to -5.
        progressBar.setTranslationY(-25);
        progressBar.setCircular(true);
        progressBar.setAlpha(1.0);
    }

    /**
     * Runs on each rotateTimer tick and turns spinImage by 5 degrees. When the rotation is exactly
     * 360 it jumps to 5 instead of 365, so the value stays between 5 and 360 and the steps stay 5
     * apart: 350, 355, 360, 5, 10. The test is an exact equality, so the rotation must start at a
     * multiple of 5 for 360 ever to be hit. The delay is set to 0 before the step and back to 30
     * after it.
     */
    private void rotateDisc() {
        rotateTimer.setDelay(0);
        if(spinImage.getRotation() == 360){
            spinImage.setRotation(5);
        }else{
            spinImage.setRotation(spinImage.getRotation() + 5);
        }
        rotateTimer.setDelay(30);
    }

    /**
     * Wires every click, tab, timer and completion listener, sets window options and adds the two
     * tabs. It then reads the banner and system-message settings, starts a handed-over song and
     * hooks the home tab's lists. The completion listener is set before the pending song starts,
     * so that song's end already reaches onSongFinished.
     */
    @Override
    public void onPageStart() {
        rotateTimer.setTickListener(new RotateTimer.TickCallback() {
            @Override
            public void dispatch () {
                rotateDisc();
            }
        });
        tabBar.setSelectListener(new TabStrip.SelectCallback() {
            @Override
            public void dispatch (int param) {
                onTabChanged(param);
            }
        });
        tabOneText.setClickable(true);
        tabOneText.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                onTabOneSelected();
            }
        });
        tabTwoText.setClickable(true);
        tabTwoText.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                onTabTwoSelected();
            }
        });
        playPauseButton.setClickable(true);
        playPauseButton.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                togglePlayPause();
            }
        });
        nextButton.setClickable(true);
        nextButton.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                playNextSong();
            }
        });
        listButton.setClickable(true);
        listButton.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                openSearchPage();
            }
        });
        // The end of a song goes to onSongFinished, which moves on within playlistName's folder or
        // wraps to 0.
        musicPlayer.setCompletionListener(new MusicPlayer.CompletionCallback() {
            @Override
            public void dispatch () {
                onSongFinished();
            }
        });
        playlistButton.setClickable(true);
        playlistButton.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                showPlaylistDialog();
            }
        });
        coverImage.setClickable(true);
        coverImage.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                openFullPlayer();
            }
        });
        spinImage.setClickable(true);
        spinImage.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                showFaceDialog();
            }
        });
        // Sets the first tick delay; after that, rotateDisc sets it again on every tick.
        rotateTimer.setDelay(30);
        ShareHelper.setBarHidden(this, false);
        ShareHelper.setScreenOn(this, true);
        ShareHelper.setLayoutWidth(this, -1);
        ShareHelper.setLayoutHeight(this, -1);
        getWindow().setSoftInputMode(48);
        AppConfig.init(this);
        // homeView and PlaceholderView get a reference back to this page. The share action in
        // showPlaylistDialog reaches the page through PlaceholderView.homeActivity.
        homeView.host = this;
        PlaceholderView.homeActivity = this;
        // The order of addTab fixes the indexes that updateTabs uses: homeView is 0 and emptyView
        // is 1.
        tabBar.addTab(homeView);
        tabBar.addTab(emptyView);
        //加载图片链接
        String imgPath = StringUtils.between(FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "配置文件"), "UTF-8"), "主页图=\"", "\"", false);
        //加载跳转方式
        String jumpMode = StringUtils.between(FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "配置文件"), "UTF-8"), "主页图跳转方式=\"", "\"", false);
        //加载跳转链接
        String jumpLink = StringUtils.between(FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "配置文件"), "UTF-8"), "主页图跳转链接=\"", "\"", false);
        // The settings file under .blueberry/music is read again for each key, and each value is
        // the text between key=" and the next quote. The banner image loads only when 主页图 is
        // non-empty. The jump mode and jump link are kept for the carousel click below.
        if(!StringUtils.isSame(imgPath, "")) {
            ImageLoader.load(homeView.carouselImage, imgPath, null, null);
        }
        //加载系统消息
        //获取消息标题
        String messageTitle = StringUtils.between(FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "配置文件"), "UTF-8"), "系统消息标题=\"", "\"", false);
        //获取消息正文
        String messageText = StringUtils.between(FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "配置文件"), "UTF-8"), "系统消息内容=\"", "\"", false);
        // The last message shown is kept in the app directory's 系统消息 file. The dialog appears only
        // when the 系统消息内容 setting differs from that file, and the new text is written back right
        // after show, so each distinct message appears once rather than on every start.
        if(!StringUtils.isSame(FileHelper.readText((AppDirs.getDir(PlayerActivity2.this) + "/"+ "系统消息"), "UTF-8"), messageText)){
            AppConfig.setMode(3);
            AppConfig.setOption(ConfigKeys.OPTION_DEFAULT);
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.setCallback(new MessageDialog.ClickCallback() {
                @Override
                public boolean dispatch() {
                    return false;
                }
            });
            messageDialog.setTitle(messageTitle);
            messageDialog.setMessage(messageText);
            messageDialog.setButtonText("确定");
            messageDialog.setCancelable(false);
            messageDialog.show();
            // Title and text are both saved, but only the text is compared on the next start, so a
            // changed title with unchanged text does not show again.
            FileHelper.writeText((AppDirs.getDir(PlayerActivity2.this) + "/"+ "系统消息"), messageText);
            FileHelper.writeText((AppDirs.getDir(PlayerActivity2.this) + "/"+ "系统消息标题"), messageTitle);
        }
        homeView.carousel.setClickable(true);
        homeView.carousel.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                // Only whether 主页图跳转方式 is empty matters here. Its value is read nowhere else, and
                // any non-empty mode opens 主页图跳转链接.
                if(!StringUtils.isSame(jumpMode, "")) {
                    ShareHelper.openUrl(PlayerActivity2.this, jumpLink);
                }
            }
        });
        // hasPendingSong is static; a page that hands over a song sets it, and the next resume
        // clears it. While it is true, the song held in currentSongInfo starts as this page starts.
        if(hasPendingSong == true){
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            // The pending flag is left set here; onPageResume is where it is cleared.
            playPauseButton.setImageResource(playIconDefault);
        }
        //歌曲列表点击事件
        homeView.songList.setItemClickListener(new ItemClickListener.Callback() {
            @Override
            public void dispatch (ActionItem item, int index) {
                // A click on row index of the home song list first switches playlistName to 推荐音乐,
                // so next-track and auto-advance continue in that folder from index + 1. The row
                // index is used directly as the number in the file name.
                playlistName = ("推荐音乐");
                songIndex = index;
                currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/推荐音乐/") + NumberUtils.format(songIndex), "UTF-8");
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconRecommended);
            }
        });
        //推荐音乐点击事件
        homeView.musicIcon.setClickable(true);
        homeView.musicIcon.setClickListener(new ActionItem.ClickCallback() {
            @Override
            public void dispatch () {
                // Starts the recommended list from its first file, index 0, whatever was playing
                // before.
                songIndex = 0;
                playlistName = ("推荐音乐");
                currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/推荐音乐/") + NumberUtils.format(songIndex), "UTF-8");
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconRecommendedNext);
            }
        });
        homeView.musicGrid.setItemClickListener(new ItemClickListener.Callback() {
            @Override
            public void dispatch(ActionItem item, int index) {
                // Grid cells 0 to 6 each open one chart or song page; any other index does
                // nothing.
                switch (index) {
                    case 0: {
                        ShareHelper.newActivity(PlayerActivity2.this, NewSongsActivity.class);
                        break;
                    }
                    case 1: {
                        ShareHelper.newActivity(PlayerActivity2.this, ChartActivity.class);
                        break;
                    }
                    case 2: {
                        ShareHelper.newActivity(PlayerActivity2.this, HotSongsPage.class);
                        break;
                    }
                    case 3: {
                        ShareHelper.newActivity(PlayerActivity2.this, MusicChartActivity.class);
                        break;
                    }
                    case 4: {
                        ShareHelper.newActivity(PlayerActivity2.this, CountryChartActivity.class);
                        break;
                    }
                    case 5: {
                        ShareHelper.newActivity(PlayerActivity2.this, ChartPage.class);
                        break;
                    }
                    case 6: {
                        ShareHelper.newActivity(PlayerActivity2.this, RecommendChartActivity.class);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Resets both labels to size 18, grey and not bold, then enlarges, bolds and blackens the
     * label for tab. A tab other than 0 or 1 leaves both plain. Because every call resets first,
     * the previously selected tab never needs to be tracked.
     */
    public final void updateTabs(int tab) {
        tabOneText.setTextSize(18);
        tabTwoText.setTextSize(18);
        tabOneText.setTextColor(-6776937);
        tabTwoText.setTextColor(-6776937);
        tabOneText.setBold(false);
        tabTwoText.setBold(false);
        switch (tab) {
            case 0: {
                tabOneText.setTextSize(20);
                tabOneText.setBold(true);
                tabOneText.setTextColor(-16777216);
                break;
            }
            case 1: {
                tabTwoText.setTextSize(20);
                tabTwoText.setBold(true);
                tabTwoText.setTextColor(-16777216);
                break;
            }
        }
    }
    /**
     * Called from tabBar's select listener with the newly selected index.
     */
    private void onTabChanged(int tab) {
        updateTabs(tab);
    }
    /**
     * A click on the 音乐 label restyles tab 0 and then selects it in tabBar; onTabTwoSelected does
     * the same for tab 1.
     */
    private void onTabOneSelected() {
        updateTabs(0);
        tabBar.selectTab(0, true);
    }
    private void onTabTwoSelected() {
        updateTabs(1);
        tabBar.selectTab(1, true);
    }

    /**
     * Checks three cases in order. If no song has been chosen (currentSongInfo is empty), it
     * starts file 0 of 推荐音乐. If a song is playing, it pauses and progressBar drops to -25.
     * Otherwise the player resumes and progressBar goes to -5. The empty check comes first so that
     * a first tap starts a song instead of calling resume with nothing loaded.
     */
    private void togglePlayPause() {
        if (StringUtils.isSame(currentSongInfo, "")) {
            songIndex = 0;
            playlistName = ("推荐音乐");
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/推荐音乐/") + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconPlaying);
        } else if (musicPlayer.isPlaying()){
            musicPlayer.pause();
            progressBar.setTranslationY(-25);
            playPauseButton.setImageResource(playIconPaused);
        }else{
            progressBar.setTranslationY(-5);
            musicPlayer.resume();
            playPauseButton.setImageResource(playIconStopped);
        }
    }

    /**
     * Uses the same empty check as togglePlayPause, then advances songIndex by one, wrapping
     * around playlistName's folder. A playing song is stopped first; a paused or stopped one goes
     * straight to the next file. Example: with 5 files and songIndex 4, (4 + 1) % 5 is 0, so the
     * first file plays next.
     */
    private void playNextSong() {
        if (StringUtils.isSame(currentSongInfo, "")) {
            songIndex = 0;
            playlistName = ("推荐音乐");
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/推荐音乐/") + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconNextTrack);
        } else if (musicPlayer.isPlaying()){
            // Stopping first means the next link starts on a stopped player. progressBar goes to
            // -25 and straight back to -5 once the new song is started.
            musicPlayer.stop();
            progressBar.setTranslationY(-25);
            playPauseButton.setImageResource(playIconPrevTrack);
            // playlistSize is at least 1, so a folder that lists no files gives (n + 1) % 1 = 0
            // instead of a modulo by zero, which would throw ArithmeticException.
            songIndex = (songIndex + 1) % playlistSize();
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName + "/" + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconLoading);
        }else{
            // Past the playlist's last file, songIndex wraps back to 0.
            songIndex = (songIndex + 1) % playlistSize();
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName + "/" + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconLoaded);
        }
    }

    /** How many song files the current playlist's folder holds; at least 1, so an index can wrap. */
    static int playlistSize() {
        // Every path that listFilePaths returns for the folder is counted, and Math.max turns a
        // count of 0 into 1.
        return Math.max(1, FileHelper.listFilePaths(PathUtils.getExternalDir() + "/.blueberry/music/" + "播放列表/" + playlistName).length);
    }

    private void openSearchPage() {
        ShareHelper.newActivity(this, MusicSearchPage.class);
    }

    /**
     * Called by musicPlayer's completion listener. Moving forward stops the player first. Wrapping
     * to 0 plays at once and keeps playlistName, so the same folder loops. Example with 5 files:
     * finishing index 3 plays 4, because 3 < 20 and 4 < 5. Finishing index 4 fails 5 < 5 and
     * restarts at 0.
     */
    private void onSongFinished() {
        // playlistLimit is the last index auto-advance moves to, not a count. With the limit 20,
        // finishing index 19 plays index 20, and finishing index 20 wraps to 0, so files 0 to 20
        // (21 files) play in a loop; a shorter playlist wraps after its last file.
        if (songIndex < playlistLimit && songIndex + 1 < playlistSize()) {
            musicPlayer.stop();
            progressBar.setTranslationY(-25);
            playPauseButton.setImageResource(playIconLoop);
            songIndex = (songIndex + 1);
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName + "/" + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconLoopNext);
        } else {
            songIndex = 0;
            currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName + "/" + NumberUtils.format(songIndex), "UTF-8");
            progressBar.setTranslationY(-5);
            musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
            coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
            songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
            playPauseButton.setImageResource(playIconLoopReset);
        }
    }

    /**
     * Lists the current playlist folder in a popup. It defaults playlistName to 推荐音乐, clears
     * playlistItems and starts a scan of the folder. When the scan reports its list, it sets the
     * row count and row builder, and only then shows the popup. Rows are filled from the scanned
     * paths, while a row click plays the file named by the row index in playlistName's folder.
     */
    private void showPlaylistDialog() {
        if (StringUtils.isSame(playlistName, "")) {
            playlistName = ("推荐音乐");
        }
        AppConfig.setMode(0);
        AppConfig.setOption(ConfigKeys.OPTION_DEFAULT);
        final PopupDialog popupDialog = new PopupDialog();
        // A new PlaceholderView for each opening, hiding the field of the same name, so each popup
        // gets a fresh list.
        final PlaceholderView placeholderView = new PlaceholderView(this);
        ListUtils.clear(playlistItems);
        // A count of 0 keeps the list empty until the scan result arrives.
        placeholderView.innerView.setCount(0);
        playlistLoader.startScan((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName, "", this,false);
        playlistLoader.setResultListener(new FileScanner.ResultCallback() {
            @Override
            public void dispatch (ArrayList<String> arrayList) {
                // The result list also becomes the static playlistItems. arrayList is what every
                // row and its actions index by position.
                playlistItems = arrayList;
                placeholderView.innerView.setCount(ListUtils.size(arrayList));
                placeholderView.innerView.setViewFactory(new ChartListView.ViewFactory() {
                    @Override
                    public BaseView dispatch (int position,BaseView view) {
                        AppConfig.setMode(0);
                        AppConfig.setOption(ConfigKeys.OPTION_DEFAULT);
                        final ListDialog listDialog = new ListDialog();
                        final ProgressDialog progressDialog = new ProgressDialog();
                        // The row's own downloader: another row's download cannot replace its listeners.
                        final DownloadManager downloadManager = new DownloadManager();
                        // Menu choices by index: 0 and 1 start a download, and 2 shares the song.
                        listDialog.setItems(new String[]{"下载音乐", "下载无损", "分享音乐"});
                        final SongRowView songRowView = new SongRowView(PlayerActivity2.this);
                        songRowView.playIcon.setClickable(true);
                        songRowView.playIcon.setClickListener(new ActionItem.ClickCallback() {
                            @Override
                            public void dispatch () {
                                // Read at click time, so a change to the 音乐保存路径 file applies to
                                // the next download. The target path is
                                // externalDir/savePath/songName.mp3.
                                final String savePath = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "音乐保存路径"), "UTF-8");
                                listDialog.setTitle(StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌名=\"", "\"", false));
                                listDialog.show();
                                listDialog.setItemListener(new ListDialog.ItemCallback() {
                                    @Override
                                    public boolean dispatch (int index,String value) {
                                        listDialog.dismiss();
                                        switch (index) {
                                            case 0: {
                                                progressDialog.setMessage("正在下载");
                                                progressDialog.show();
                                                // Slashes of either kind in the song name become
                                                // underscores, so the name stays a single file name:
                                                // A/B\C becomes A_B_C.
                                                final String songName = StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌名=\"", "\"", false).replace('/', '_').replace('\\', '_');
                                                downloadManager.downloadAsync(StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "链接=\"", "\"", false), (PathUtils.getExternalDir() + "/") + savePath + "/" + songName + ".mp3", null, 6000, "UTF-8");
                                                // Progress values go to this row's own
                                                // progressDialog. On completion the max is set to 1,
                                                // the dialog closes and a 下载完成 toast is shown.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run () {
                                                        downloadManager.setProgressListener(new DownloadManager.ProgressCallback() {
                                                            @Override
                                                            public void dispatch (double param) {
                                                                progressDialog.setProgress(param);
                                                            }
                                                        });
                                                        downloadManager.setCompleteListener(new DownloadManager.CompleteCallback() {
                                                            @Override
                                                            public void dispatch (String string) {
                                                                progressDialog.setMax(1);
                                                                progressDialog.setMessage("下载完成");
                                                                progressDialog.dismiss();
                                                                ToastHelper.showToast("下载完成", 2000);
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            }
                                            case 1: {
                                                progressDialog.setMessage("正在下载");
                                                progressDialog.show();
                                                final String songName = StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌名=\"", "\"", false).replace('/', '_').replace('\\', '_');
                                                downloadManager.downloadAsync(StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "链接=\"", "\"", false), (PathUtils.getExternalDir() + "/") + savePath + "/" + songName + ".mp3", null, 6000, "UTF-8");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run () {
                                                        downloadManager.setProgressListener(new DownloadManager.ProgressCallback() {
                                                            @Override
                                                            public void dispatch (double param) {
                                                                progressDialog.setProgress(param);
                                                            }
                                                        });
                                                        downloadManager.setCompleteListener(new DownloadManager.CompleteCallback() {
                                                            @Override
                                                            public void dispatch (String string) {
                                                                progressDialog.setMax(1);
                                                                progressDialog.setMessage("下载完成");
                                                                progressDialog.dismiss();
                                                                ToastHelper.showToast("下载完成", 2000);
                                                            }
                                                        });
                                                    }
                                                });
                                                break;
                                            }
                                            case 2: {
                                                // Shares the text 歌名(链接) through the page reference
                                                // held in PlaceholderView.homeActivity.
                                                String songName = StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌名=\"", "\"", false);
                                                ShareHelper.shareText(PlaceholderView.homeActivity, (songName + "(") + StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "链接=\"", "\"", false) + ")", null);
                                                break;
                                            }
                                        }
                                        return false;
                                    }
                                });
                            }
                        });
                        // Rank is 1-based: position 0 shows 1.
                        songRowView.rankLabel.setText(NumberUtils.format(position + 1));
                        // Each label reads the song file at arrayList[position] again, through
                        // TextCodec.toPath, to cut out its value.
                        songRowView.nameLabel.setText(StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌名=\"", "\"", false));
                        songRowView.artistLabel.setText(StringUtils.between(FileHelper.readText(TextCodec.toPath(ListUtils.get(arrayList, position)), "UTF-8"), "歌手=\"", "\"", false));
                        return songRowView;
                    }
                });
                // The popup opens only inside the result listener, so nothing appears until the
                // scan has reported.
                popupDialog.setTitle("播放列表");
                popupDialog.setContent(placeholderView);
                popupDialog.show();
            }
        });
        // A row click plays by index in playlistName's folder and closes the popup. playlistName
        // does not change, so next-track continues in the folder that was listed.
        placeholderView.innerView.setItemClickListener(new ItemClickListener.Callback() {
            @Override
            public void dispatch (ActionItem item, int index) {
                songIndex = index;
                currentSongInfo = FileHelper.readText((PathUtils.getExternalDir() + "/.blueberry/music/"+ "播放列表/") + playlistName + "/" + NumberUtils.format(songIndex), "UTF-8");
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconDownload);
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Both named branches have the same shape. A playing song is stopped, with progressBar at -25,
     * before currentSongInfo starts; otherwise currentSongInfo starts directly. The two branches
     * differ only in the images they put on playPauseButton. For any other playlistName the flag
     * is still cleared and nothing plays.
     */
    @Override
    public void onPageResume() {
        // Only the first resume after a page handed over a song (hasPendingSong) plays it: while
        // playlistName is 搜索音乐 or 热歌榜音乐, currentSongInfo plays from the start. Any other
        // resume leaves the playing song alone. This class never assigns either name itself.
        if (!hasPendingSong) {
            return;
        }
        hasPendingSong = false;
        if(  playlistName.equals("搜索音乐")){
            if (musicPlayer.isPlaying()){
                musicPlayer.stop();
                progressBar.setTranslationY(-25);
                playPauseButton.setImageResource(playIconSearchFirst);
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconSearchSecond);
            }else{
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconSearchThird);
            }
        }else if(playlistName.equals("热歌榜音乐")) {
            if (musicPlayer.isPlaying()){
                musicPlayer.stop();
                progressBar.setTranslationY(-25);
                playPauseButton.setImageResource(playIconHotFirst);
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconHotSecond);
            }else{
                progressBar.setTranslationY(-5);
                musicPlayer.play(StringUtils.between(currentSongInfo, "链接=\"", "\"", false), true);
                coverImage.loadAsync(StringUtils.between(currentSongInfo, "图片=\"", "\"", false));
                songTitleText.setText(StringUtils.between(currentSongInfo, "歌名=\"", "\"", false) + "—" + StringUtils.between(currentSongInfo, "歌手=\"", "\"", false));
                playPauseButton.setImageResource(playIconHotThird);
            }
        }
    }

    /**
     * Reached by a click on coverImage. It opens PlayerActivity, then calls openForResult on this
     * page with 2.
     */
    private void openFullPlayer() {
        ShareHelper.newActivity(this, PlayerActivity.class);
        ShareHelper.openForResult(this, 2);
    }

    /**
     * Reached by a click on the spinning disc. It sets the same AppConfig mode 3 and default
     * option as the system message dialog before showing the confirm.
     */
    private void showFaceDialog() {
        AppConfig.setMode(3);
        AppConfig.setOption(ConfigKeys.OPTION_DEFAULT);
        ShareHelper.showConfirm(this, "(˵¯͒〰¯͒˵)", false);
    }

    /**
     * Does not call super, so pressing back only shows the 退出？ confirm, with the same false flag
     * that showFaceDialog passes.
     */
    @Override
    public void onBackPressed() {
        ShareHelper.showConfirm(this, "退出？", false);
    }

}
