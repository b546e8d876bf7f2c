/*
 * Builds a full-screen music player page and keeps it in step with the player, the playlist
 * position and a text song record, all held statically in PlayerActivity2. onInit only builds and
 * styles the view tree, and initListeners then wires the clicks, the seek-track touch handler and
 * two Tickers that re-arm themselves. One Ticker turns the disc image while music plays. The other
 * redraws the progress fill, thumb, time labels, picture, song name and singer about once a
 * second. playState is shared by updateProgress and onSeekTouch so the timed redraw stands aside
 * while the user drags. Song values such as the link are cut out of the record by key, and
 * next/previous read the neighbouring record from the playlist directory.
 */
package mi.music.mobile;

import android.view.MotionEvent;

import addon.ui.widget.AppConfig;
import addon.ui.widget.ConfigKeys;
import addon.ui.widget.ToastHelper;
import addon.ui.widget.ProgressDialog;

import framework.android.runtime.ShareHelper;
import framework.android.runtime.BasePage;
import framework.android.runtime.FrameView;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.CarouselView;
import framework.android.runtime.ActionItem;
import framework.android.runtime.TextLabel;
import framework.android.runtime.ImageBox;
import framework.android.runtime.SeekBar;
import framework.android.runtime.TouchAction;
import framework.android.runtime.MotionHelper;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.PathUtils;
import framework.android.runtime.FileHelper;
import framework.android.runtime.Ticker;
import framework.android.runtime.TimeFormatter;
import framework.android.runtime.DiscImageView;

import lib.util.text.StringUtils;
import lib.util.text.NumberUtils;

/**
 * Every view is a public field created in onInit. initListeners and the tick and touch handlers
 * dereference the same instances, so they depend on onInit having created them first.
 */
public class PlayerActivity extends BasePage {

    public FrameView rootLayout;
    public CarouselView coverPanel;
    public ScrollGroup coverLayout;
    public ImageBox backButton;
    public CarouselView lowerPanel;
    public ScrollGroup lowerLayout;
    public ImageBox downloadButton;
    public CarouselView controlPanel;
    public ScrollGroup controlLayout;
    public DiscImageView discImage;
    public CarouselView progressPanel;
    public ScrollGroup songInfoLayout;
    public TextLabel songNameView;
    public TextLabel artistNameView;
    public CarouselView bottomPanel;
    public ScrollGroup buttonLayout;
    public ScrollGroup buttonRow;
    public ImageBox leftIconButton;
    public ScrollGroup leftIconLayout;
    public ImageBox prevButton;
    public ScrollGroup centerIconLayout;
    public ImageBox playToggleButton;
    public ScrollGroup rightIconLayout;
    public ImageBox nextButton;
    public ScrollGroup extraIconLayout;
    public ImageBox extraIconButton;
    public CarouselView bottomBarPanel;
    public ScrollGroup barLayout;
    public LayoutBox seekBarLayout;
    public CarouselView seekTrack;
    public CarouselView seekTrackFill;
    public CarouselView seekProgressFill;
    public CarouselView seekThumb;
    public LayoutBox thumbLayout;
    public CarouselView thumbDot;
    public TextLabel currentTimeView;
    public TextLabel totalTimeView;
    public SeekBar seekBar;

    /**
     * Fill width in pixels from the last updateProgress tick, not a time. Only updateProgress
     * writes it.
     */
    public int playedWidth = 0;
    /**
     * Its callback, updateProgress, posts itself again 1000 ms later. Other methods call postDelay
     * on it with 0, 10 or 30.
     */
    public Ticker progressUpdater = new Ticker();

    // 1 = progress follows playback, 2 = user is dragging the seek track
    public int playState = 0;

    /**
     * Its callback, rotateDisc, posts itself again every 30 ms whether or not music is playing.
     */
    public Ticker discRotator = new Ticker();

    /**
     * Progress and completion listeners are attached in initListeners; downloadSong starts each
     * transfer.
     */
    public DownloadManager fileDownloader = new DownloadManager();

    /**
     * downloadSong shows it, onDownloadProgress feeds it, and the completion listener dismisses
     * it.
     */
    public ProgressDialog downloadDialog = new ProgressDialog();

    /**
     * updateProgress puts this image on the toggle on each tick while playing. togglePlayback sets
     * rn_6888 on pause, so this image returns on the first tick after a resume.
     */
    public int playIconResId = R.drawable.rn_6826;

    /**
     * Attaches no listener. Some colours and widths set here are overwritten in initListeners
     * (thumb colour, progress fill width).
     */
    @Override
    public void onInit() {
        rootLayout = new FrameView(this);
        setLayout(rootLayout);

        coverPanel = new CarouselView(this);
        coverLayout = new ScrollGroup(this);
        backButton = new ImageBox(this);

        lowerPanel = new CarouselView(this);
        lowerLayout = new ScrollGroup(this);
        downloadButton = new ImageBox(this);

        controlPanel = new CarouselView(this);
        controlLayout = new ScrollGroup(this);
        discImage = new DiscImageView(this);

        progressPanel = new CarouselView(this);
        songInfoLayout = new ScrollGroup(this);
        songNameView = new TextLabel(this);
        artistNameView = new TextLabel(this);

        bottomPanel = new CarouselView(this);
        buttonLayout = new ScrollGroup(this);
        buttonRow = new ScrollGroup(this);
        leftIconButton = new ImageBox(this);
        leftIconLayout = new ScrollGroup(this);
        prevButton = new ImageBox(this);
        centerIconLayout = new ScrollGroup(this);
        playToggleButton = new ImageBox(this);
        rightIconLayout = new ScrollGroup(this);
        nextButton = new ImageBox(this);
        extraIconLayout = new ScrollGroup(this);
        extraIconButton = new ImageBox(this);

        bottomBarPanel = new CarouselView(this);
        barLayout = new ScrollGroup(this);

        seekBarLayout = new LayoutBox(this);
        seekTrack = new CarouselView(this);
        seekTrackFill = new CarouselView(this);
        seekProgressFill = new CarouselView(this);
        seekThumb = new CarouselView(this);
        thumbLayout = new LayoutBox(this);
        thumbDot = new CarouselView(this);
        currentTimeView = new TextLabel(this);
        totalTimeView = new TextLabel(this);
        seekBar = new SeekBar(this);

        // Children are placed by left/top ratios of the root rather than stacked. bottomBarPanel
        // (top ratio 0.7634) therefore sits above bottomPanel (0.8614) on screen even though it is
        // added after it.
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(0xfff5f5f5);

        rootLayout.addComponent(coverPanel);
        
        coverPanel.setWidth(150);
        coverPanel.setHeight(150);
        rootLayout.setLeftRatio(coverPanel, 0.0176);
        rootLayout.setTopRatio(coverPanel, 0.0119);
        
        coverPanel.setBackgroundColor(0x00ffffff);
        coverPanel.setPadding(0);
        
        coverPanel.addComponent(coverLayout);
        
        coverLayout.setWidth(-1);
        coverLayout.setHeight(-1);
        coverLayout.setBackgroundColor(0x00ffffff);
        coverLayout.setGravity(17);
        
        coverLayout.addComponent(backButton);
        
        backButton.setBackgroundColor(0x00ffffff);
        backButton.setWidth(80);
        backButton.setHeight(80);
        backButton.setImageResource(R.drawable.rn_6883);

        rootLayout.addComponent(lowerPanel);
        
        lowerPanel.setWidth(150);
        lowerPanel.setHeight(150);
        lowerPanel.setBackgroundColor(0x00ffffff);
        lowerPanel.setPadding(0);
        
        rootLayout.setLeftRatio(lowerPanel, 0.8176);
        rootLayout.setTopRatio(lowerPanel, 0.0119);

        lowerPanel.addComponent(lowerLayout);
        
        lowerLayout.setWidth(-1);
        lowerLayout.setHeight(-1);
        lowerLayout.setBackgroundColor(0x00ffffff);
        lowerLayout.setGravity(17);
        
        lowerLayout.addComponent(downloadButton);
        
        downloadButton.setBackgroundColor(0x00ffffff);
        downloadButton.setWidth(80);
        downloadButton.setHeight(80);
        downloadButton.setImageResource(R.drawable.rn_6884);
        downloadButton.setEnabled(true);

        rootLayout.addComponent(controlPanel);
        
        // The 1000-square panel holds the 800-square disc, which rotateDisc turns.
        controlPanel.setWidth(1000);
        controlPanel.setHeight(1000);
        
        rootLayout.setLeftRatio(controlPanel, 0.0363);
        rootLayout.setTopRatio(controlPanel, 0.0830);
        
        controlPanel.setBackgroundColor(0x00ffffff);
        controlPanel.setPadding(0);
        
        controlPanel.addComponent(controlLayout);
        
        controlLayout.setWidth(-1);
        controlLayout.setHeight(-1);
        controlLayout.setBackgroundColor(0x00ffffff);
        controlLayout.setGravity(17);

        controlLayout.addComponent(discImage);
        
        discImage.setWidth(800);
        discImage.setHeight(800);
        discImage.setBackgroundColor(0x00ffffff);
        discImage.setBorderWidth(12);
        discImage.setImageResource(R.drawable.rn_6885);
        discImage.setBorderColor(0xff4eaaec);

        rootLayout.addComponent(progressPanel);
        
        progressPanel.setWidth(-1);
        progressPanel.setHeight(250);
        progressPanel.setBackgroundColor(0x00ffffff);
        progressPanel.setPadding(0);
        
        rootLayout.setLeftRatio(progressPanel, 0.0);
        rootLayout.setTopRatio(progressPanel, 0.6304);
        
        progressPanel.addComponent(songInfoLayout);
        
        songInfoLayout.setWidth(-1);
        songInfoLayout.setHeight(-1);
        songInfoLayout.setBackgroundColor(0x00ffffff);
        songInfoLayout.setGravity(17);
        songInfoLayout.setCentered(true);
        
        songInfoLayout.addComponent(songNameView);
        
        songNameView.setWidth(-1);
        songNameView.setHeight(100);
        songNameView.setGravity(17);
        // Placeholder shown until the first updateProgress tick replaces it with the name cut from
        // the song record.
        songNameView.setText("请先播放音乐");
        songNameView.setSingleLine(true);
        songNameView.setTextColor(0xff090909);
        songNameView.setMarquee(true);
        
        songInfoLayout.addComponent(artistNameView);
        
        artistNameView.setWidth(-1);
        artistNameView.setHeight(100);
        artistNameView.setGravity(17);
        // Also replaced on each tick, by the singer value from the song record.
        artistNameView.setText("小明");
        artistNameView.setSingleLine(true);
        artistNameView.setTextColor(0xff090909);
        artistNameView.setMarquee(true);

        rootLayout.addComponent(bottomPanel);
        
        bottomPanel.setWidth(-1);
        bottomPanel.setHeight(250);
        bottomPanel.setBackgroundColor(0x00ffffff);
        bottomPanel.setPadding(0);
        
        rootLayout.setLeftRatio(bottomPanel, 0.0);
        rootLayout.setTopRatio(bottomPanel, 0.8614);
        
        bottomPanel.addComponent(buttonLayout);
        
        buttonLayout.setWidth(-1);
        buttonLayout.setHeight(-1);
        buttonLayout.setGravity(17);
        
        buttonLayout.addComponent(buttonRow);
        
        buttonRow.setWidth(200);
        buttonRow.setHeight(200);
        buttonRow.setGravity(17);

        buttonRow.addComponent(leftIconButton);
        
        leftIconButton.setBackgroundColor(0x00ffffff);
        leftIconButton.setWidth(80);
        leftIconButton.setHeight(80);
        leftIconButton.setImageResource(R.drawable.rn_6886);
        // Disabled here, and initListeners attaches no click listener to it.
        leftIconButton.setEnabled(false);
        
        buttonLayout.addComponent(leftIconLayout);
        
        leftIconLayout.setWidth(200);
        leftIconLayout.setHeight(200);
        leftIconLayout.setGravity(17);
        
        leftIconLayout.addComponent(prevButton);
        
        prevButton.setBackgroundColor(0x00ffffff);
        prevButton.setWidth(100);
        prevButton.setHeight(100);
        prevButton.setImageResource(R.drawable.rn_6887);
        
        buttonLayout.addComponent(centerIconLayout);
        
        centerIconLayout.setWidth(200);
        centerIconLayout.setHeight(200);
        centerIconLayout.setGravity(17);
        
        centerIconLayout.addComponent(playToggleButton);
        
        playToggleButton.setBackgroundColor(0x00ffffff);
        playToggleButton.setWidth(130);
        playToggleButton.setHeight(130);
        playToggleButton.setImageResource(R.drawable.rn_6888);
        
        buttonLayout.addComponent(rightIconLayout);
        
        rightIconLayout.setWidth(200);
        rightIconLayout.setHeight(200);
        rightIconLayout.setGravity(17);
        
        rightIconLayout.addComponent(nextButton);
        
        nextButton.setBackgroundColor(0x00ffffff);
        nextButton.setWidth(100);
        nextButton.setHeight(100);
        nextButton.setImageResource(R.drawable.rn_6889);
        
        buttonLayout.addComponent(extraIconLayout);
        
        extraIconLayout.setWidth(200);
        extraIconLayout.setHeight(200);
        extraIconLayout.setGravity(17);
        
        extraIconLayout.addComponent(extraIconButton);
        
        extraIconButton.setBackgroundColor(0x00ffffff);
        extraIconButton.setWidth(80);
        extraIconButton.setHeight(80);
        extraIconButton.setImageResource(R.drawable.rn_6890);
        // Like leftIconButton, it is disabled and gets no click listener.
        extraIconButton.setEnabled(false);

        rootLayout.addComponent(bottomBarPanel);
        
        bottomBarPanel.setWidth(-1);
        bottomBarPanel.setHeight(250);
        bottomBarPanel.setBackgroundColor(0x00ffffff);
        bottomBarPanel.setPadding(0);
        
        rootLayout.setLeftRatio(bottomBarPanel, 0.0);
        rootLayout.setTopRatio(bottomBarPanel, 0.7634);
        
        bottomBarPanel.addComponent(barLayout);
        
        barLayout.setWidth(-1);
        barLayout.setHeight(-1);
        barLayout.setGravity(17);
        
        barLayout.addComponent(seekBarLayout);
        
        seekBarLayout.setWidth(-1);
        seekBarLayout.setHeight(240);

        seekBarLayout.addComponent(seekTrack);
        
        // Same 870 width as seekTrackFill, so a touch x on this track maps directly onto the
        // visible bar.
        seekTrack.setWidth(870);
        seekTrack.setHeight(50);
        seekTrack.setCornerRadius(75);
        seekBarLayout.setCenterHorizontal(seekTrack, true);
        seekTrack.setZIndex(1);
        // Invisible but still the view that receives seek touches. It is 50 high against the
        // 18-high visible bar.
        seekTrack.setAlpha(0.0);

        seekBarLayout.addComponent(seekTrackFill);
        
        // Its width is the divisor in both updateProgress and onSeekTouch, so resizing it rescales
        // progress and seeking together.
        seekTrackFill.setWidth(870);
        seekTrackFill.setHeight(18);
        seekTrackFill.setCornerRadius(75);
        seekBarLayout.setCenterHorizontal(seekTrackFill, true);
        seekTrackFill.setZIndex(1);

        seekTrackFill.addComponent(seekProgressFill);
        
        // initListeners resets this 900 width to 0 before the first tick.
        seekProgressFill.setWidth(900);
        seekProgressFill.setHeight(-1);
        seekProgressFill.setCornerRadius(75);
        seekProgressFill.setBackgroundColor(0xe1e0e0e0);

        seekBarLayout.addComponent(seekThumb);
        
        seekThumb.setWidth(40);
        seekThumb.setHeight(40);
        seekThumb.setCornerRadius(170);
        seekThumb.setEnabled(true);
        seekBarLayout.setCenterHorizontal(seekThumb, true);
        seekBarLayout.setCenterVertical(seekThumb, true);
        // This 80 left margin is why every thumb translation in updateProgress and onSeekTouch
        // adds 80.0.
        seekBarLayout.setMarginLeft(seekThumb, 80);
        seekThumb.setBackgroundColor(0xff2f86f7);

        seekThumb.addComponent(thumbLayout);
        
        thumbLayout.setWidth(-1);
        thumbLayout.setHeight(-1);
        thumbLayout.setBackgroundColor(0x00ffffff);
        
        thumbLayout.addComponent(thumbDot);
        
        thumbDot.setBackgroundColor(0xffffffff);
        thumbDot.setWidth(20);
        thumbDot.setHeight(20);
        thumbLayout.setCenterHorizontal(thumbDot, true);
        thumbDot.setCornerRadius(75);

        seekBarLayout.addComponent(currentTimeView);
        
        seekBarLayout.setWeight(currentTimeView, 1);
        currentTimeView.setText("00:00");
        currentTimeView.setTextSize(14);
        seekBarLayout.setMarginLeft(currentTimeView, 100);
        seekBarLayout.setMarginTop(currentTimeView, 25);
        currentTimeView.setTextColor(0xff918d8d);
        
        seekBarLayout.addComponent(totalTimeView);
        
        seekBarLayout.setWeight(totalTimeView, 1);
        seekBarLayout.setAlignBottom(totalTimeView, true);
        seekBarLayout.setMarginRight(totalTimeView, 100);
        seekBarLayout.setMarginTop(totalTimeView, 20);
        totalTimeView.setText("00:00");
        totalTimeView.setTextSize(14);
        totalTimeView.setTextColor(0xff828080);
        
        seekBarLayout.addComponent(seekBar);
        
        // Invisible and untouchable; updateProgress still sets its max and progress on each
        // playing tick.
        seekBar.setWidth(965);
        seekBar.setHeight(50);
        seekBarLayout.setCenterHorizontal(seekBar, true);
        seekBarLayout.setTouchable(seekBar, false);
        seekBarLayout.setMarginTop(seekBar, 0);
        seekBarLayout.setCenterVertical(seekBar, true);
        seekBarLayout.setMarginLeft(seekBar, 52);
        seekBar.setAlpha(0.0);

    }

    /**
     * Expects onInit to have run, because it sets listeners and colours on views that onInit
     * created.
     */
    @Override
    public void initListeners() {
        ShareHelper.setStatusBarTranslucent(this, false);
        ShareHelper.setStatusBarLightMode(this, true);
        ShareHelper.setStatusBarColor(this, 0xfff5f5f5);
        ShareHelper.setNavigationBarColor(this, 0xfff5f5f5);
        
        getWindow().setSoftInputMode(48);

        // Both Ticker callbacks call methods that post their own Ticker again, so each keeps
        // running once started.
        discRotator.setCallback(new Ticker.Callback() {
                @Override
                public void dispatch() {
                    rotateDisc();
                }
            });

        progressUpdater.setCallback(new Ticker.Callback() {
                @Override
                public void dispatch() {
                    updateProgress();
                }
            });

        // May be turned off again below when there is no song record.
        seekTrack.setTouchEnabled(true);

        seekTrack.setOnTouchListener(new ActionItem.TouchListener() {
                @Override
                public boolean dispatch(MotionEvent event) {
                    return onSeekTouch(event);
                }
            });

        nextButton.setClickable(true);

        nextButton.setOnClickListener(new ActionItem.ClickListener() {
                @Override
                public void dispatch() {
                    playNextSong();
                }
            });

        prevButton.setClickable(true);

        prevButton.setOnClickListener(new ActionItem.ClickListener() {
                @Override
                public void dispatch() {
                    playPreviousSong();
                }
            });

        playToggleButton.setClickable(true);

        playToggleButton.setOnClickListener(new ActionItem.ClickListener() {
                @Override
                public void dispatch() {
                    togglePlayback();
                }
            });

        downloadButton.setClickable(true);

        downloadButton.setOnClickListener(new ActionItem.ClickListener() {
                @Override
                public void dispatch() {
                    downloadSong();
                }
            });

        // The progress value is passed straight to the dialog by onDownloadProgress.
        fileDownloader.setOnProgressListener(new DownloadManager.ProgressListener() {
                @Override
                public void dispatch(double progress) {
                    onDownloadProgress(progress);
                }
            });

        // The completion handler closes the download dialog and shows a toast.
        fileDownloader.setOnCompleteListener(new DownloadManager.CompleteListener() {
                @Override
                public void dispatch(String path) {
                    downloadDialog.setStyle(1);
                    downloadDialog.setMessage("下载完成");
                    downloadDialog.dismiss();
                    ToastHelper.show("下载完成", 2000);
                }
            });

        backButton.setClickable(true);

        backButton.setOnClickListener(new ActionItem.ClickListener() {
                @Override
                public void dispatch() {
                    onBackClicked();
                }
            });

        // These colours replace the thumb colour 0xff2f86f7 set in onInit.
        seekTrackFill.setBackgroundColor(0xfff2f2f2);
        seekProgressFill.setBackgroundColor(0xff368af6);
        seekThumb.setBackgroundColor(0xff368af6);
        
        // Starts in the follow-playback state so the first tick draws the progress.
        playState = 1;
        // The fill starts empty and gets its real width on the first playing tick.
        seekProgressFill.setWidth(0);
        
        // With an empty record, seeking is disabled and neither Ticker is started. Each button
        // handler in this class also returns early on an empty record, so none of them starts the
        // Tickers then.
        if (StringUtils.isEqual(PlayerActivity2.currentSongInfo, "")) {
            seekTrack.setTouchEnabled(false);
        } else {
            seekTrack.setTouchEnabled(true);
            discRotator.postDelay(30);
            progressUpdater.postDelay(30);
        }
        
    }

    // Spins the disc one degree per tick while music is playing
    private void rotateDisc() {
        // Rotation advances only while playing, but the re-post at the end runs either way, so
        // turning picks up again after a resume.
        if (PlayerActivity2.musicPlayer.isPlaying()) {
            // Starting from 0, rotation goes 0, 1, …, 360 and then 1, stepping 1.0 each tick, so
            // the exact 360.0 comparison is met.
            if (discImage.getRotation() == 360.0) {
                discImage.setRotation(1.0);
            } else {
                discImage.setRotation(discImage.getRotation() + 1.0);
            }
        }
        discRotator.postDelay(30);
    }
    
    /**
     * Draws position, times and the toggle icon only when playState is 1 and the player is
     * playing. The song labels and picture below are refreshed on every tick.
     */
    private void updateProgress() {
        if ((playState == 1) && PlayerActivity2.musicPlayer.isPlaying()) {
            // playedWidth is a pixel width, not a time: the playback position scaled to the
            // track width. With position 90000, track width 870 and duration 180000 this gives
            // 90000 * 870 / 180000 = 435. Multiplying before dividing keeps the integer result
            // from dropping to 0 for every position short of the end.
            playedWidth = PlayerActivity2.musicPlayer.getCurrentPosition() * seekTrackFill.getWidth() / PlayerActivity2.musicPlayer.getDuration();

            seekProgressFill.setWidth(playedWidth);
            // The thumb's left edge follows the fill's right edge plus the 80 margin; with
            // playedWidth 435 and no fill translation it goes to 515.
            seekThumb.setTranslationX(seekProgressFill.getTranslationX() + playedWidth + 80.0);

            currentTimeView.setText(TimeFormatter.format(PlayerActivity2.musicPlayer.getCurrentPosition(), "mm:ss"));
            totalTimeView.setText(TimeFormatter.format(PlayerActivity2.musicPlayer.getDuration(), "mm:ss"));

            // Max and progress are set in the player's own units, not the pixel width used for the
            // fill.
            seekBar.setMax(PlayerActivity2.musicPlayer.getDuration());
            seekBar.setProgress(PlayerActivity2.musicPlayer.getCurrentPosition());

            // Puts back the image that togglePlayback swapped out on pause.
            playToggleButton.setImageResource(playIconResId);
        }
        // Runs outside the playState check, so after next/previous the picture, name and singer
        // change within one tick even while paused or dragging. The image load is requested again
        // on every tick.
        discImage.loadImageAsync(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "图片=\"", "\"", false));

        songNameView.setText(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "歌名=\"", "\"", false));

        artistNameView.setText(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "歌手=\"", "\"", false));

        // The 1000 ms re-post is the steady rate; the 30 ms and 10 ms posts elsewhere only time
        // the first tick.
        progressUpdater.postDelay(1000);
    }

    // Maps the touch x on the track to a playback position and seeks there
    private boolean onSeekTouch(MotionEvent event) {
        // Uses the x of pointer index 0 only.
        int touchX = (int)MotionHelper.getX(event, 0);
        // Computed from the touch x clamped to the track, like the drawn fill, thumb and time text
        // below. For example, duration 180000, touchX 435 and width 870 give 90000.
        int newPosition = PlayerActivity2.musicPlayer.getDuration() * Math.max(0, Math.min(touchX, seekTrackFill.getWidth())) / seekTrackFill.getWidth();

        // On a PRESS, playState 2 makes updateProgress skip its drawing, so a tick cannot
        // overwrite the dragged fill. Playback is paused before the seek.
        if (MotionHelper.getAction(event) == TouchAction.PRESS) {
            progressUpdater.postDelay(0);
            playState = 2;

            // Past the end (touchX 1000, width 870), the fill is full and the time shows the
            // duration. At x below 1 the fill is 1 wide, the thumb sits at the 80 margin and the
            // time reads 00:00. Otherwise the fill is touchX wide.
            if (touchX > seekTrackFill.getWidth()) {
                seekProgressFill.setWidth(seekTrackFill.getWidth());
                seekThumb.setTranslationX(seekProgressFill.getTranslationX() + seekTrackFill.getWidth() + 80.0);
                currentTimeView.setText(TimeFormatter.format(PlayerActivity2.musicPlayer.getDuration(), "mm:ss"));
            } else if (touchX < 1) {
                seekProgressFill.setWidth(1);
                seekThumb.setTranslationX(80.0);
                currentTimeView.setText("00:00");
            } else {
                seekProgressFill.setWidth(touchX);
                seekThumb.setTranslationX(seekProgressFill.getTranslationX() + touchX + 80.0);
                currentTimeView.setText(TimeFormatter.format(newPosition, "mm:ss"));
            }

            // Pausing keeps playback still during the drag; the release branch resumes it.
            PlayerActivity2.musicPlayer.pause();
            PlayerActivity2.musicPlayer.seekTo(newPosition);
        } else if (MotionHelper.getAction(event) != TouchAction.MOVE) {
            // Lifting the finger (any action but PRESS and MOVE) resumes playback and sets
            // playState back to 1; a MOVE only seeks, in the block below.
            progressUpdater.postDelay(10);
            PlayerActivity2.musicPlayer.resume();
            playState = 1;
        }

        // Repeats the PRESS drawing for each move and seeks again without pausing, since the PRESS
        // already paused. The two drawing blocks must be kept in step.
        if (MotionHelper.getAction(event) == TouchAction.MOVE) {
            if (touchX > seekTrackFill.getWidth()) {
                seekProgressFill.setWidth(seekTrackFill.getWidth());
                seekThumb.setTranslationX(seekProgressFill.getTranslationX() + seekTrackFill.getWidth() + 80.0);
                currentTimeView.setText(TimeFormatter.format(PlayerActivity2.musicPlayer.getDuration(), "mm:ss"));
            } else if (touchX < 1) {
                seekProgressFill.setWidth(1);
                seekThumb.setTranslationX(80.0);
                currentTimeView.setText("00:00");
            } else {
                seekProgressFill.setWidth(touchX);
                seekThumb.setTranslationX(seekProgressFill.getTranslationX() + touchX + 80.0);
                currentTimeView.setText(TimeFormatter.format(newPosition, "mm:ss"));
            }

            PlayerActivity2.musicPlayer.seekTo(newPosition);
        }
        // Returns true for every action, including the PRESS, MOVE and release that update the
        // drag.
        return true;
    }

    /**
     * Advances the playlist by one, wrapping to the start. It reads that record from the playlist
     * directory and loads its link.
     */
    private void playNextSong() {
        if (StringUtils.isEqual(PlayerActivity2.currentSongInfo, "")) {
            ShareHelper.showMessage(this, "无音乐", false);
        } else {
            // Both Tickers are posted with 0 before the new song loads and with 30 after.
            discRotator.postDelay(0);
            progressUpdater.postDelay(0);

            // The two branches differ only in the stop() call, made when something is playing.
            if (PlayerActivity2.musicPlayer.isPlaying()) {
                PlayerActivity2.musicPlayer.stop();
                // playlistSize() must be positive here, since % by zero throws
                // ArithmeticException. With 5 songs, index 4 wraps to 0.
                PlayerActivity2.songIndex = (PlayerActivity2.songIndex + 1) % PlayerActivity2.playlistSize();
                // The record file name is the formatted index inside a folder named after
                // playlistName; the whole record replaces currentSongInfo.
                PlayerActivity2.currentSongInfo = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/" + PlayerActivity2.playlistName + "/" + NumberUtils.formatNumber(PlayerActivity2.songIndex), "UTF-8");
                // The link value is cut out of the new record and passed to the player.
                PlayerActivity2.musicPlayer.load(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "链接=\"", "\"", false), true);
            } else {
                PlayerActivity2.songIndex = (PlayerActivity2.songIndex + 1) % PlayerActivity2.playlistSize();
                PlayerActivity2.currentSongInfo = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/" + PlayerActivity2.playlistName + "/" + NumberUtils.formatNumber(PlayerActivity2.songIndex), "UTF-8");
                PlayerActivity2.musicPlayer.load(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "链接=\"", "\"", false), true);
            }

            discRotator.postDelay(30);
            progressUpdater.postDelay(30);
        }
    }

    /**
     * Mirrors playNextSong but moves back one song.
     */
    private void playPreviousSong() {
        if (StringUtils.isEqual(PlayerActivity2.currentSongInfo, "")) {
            ShareHelper.showMessage(this, "无音乐", false);
        } else {
            discRotator.postDelay(0);
            progressUpdater.postDelay(0);

            if (PlayerActivity2.musicPlayer.isPlaying()) {
                PlayerActivity2.musicPlayer.stop();
                // floorMod keeps the index non-negative: with 5 songs, index 0 gives floorMod(-1,
                // 5) = 4, where % would give -1.
                PlayerActivity2.songIndex = Math.floorMod(PlayerActivity2.songIndex - 1, PlayerActivity2.playlistSize());
                PlayerActivity2.currentSongInfo = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/" + PlayerActivity2.playlistName + "/" + NumberUtils.formatNumber(PlayerActivity2.songIndex), "UTF-8");
                PlayerActivity2.musicPlayer.load(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "链接=\"", "\"", false), true);
            } else {
                PlayerActivity2.songIndex = Math.floorMod(PlayerActivity2.songIndex - 1, PlayerActivity2.playlistSize());
                PlayerActivity2.currentSongInfo = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/播放列表/" + PlayerActivity2.playlistName + "/" + NumberUtils.formatNumber(PlayerActivity2.songIndex), "UTF-8");
                PlayerActivity2.musicPlayer.load(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "链接=\"", "\"", false), true);
            }

            discRotator.postDelay(30);
            progressUpdater.postDelay(30);
        }
    }

    private void togglePlayback() {
        if (StringUtils.isEqual(PlayerActivity2.currentSongInfo, "")) {
            ShareHelper.showMessage(this, "无音乐", false);
        } else {
            // Only the pause path changes the icon directly. On resume, the icon comes back from
            // updateProgress on the next tick.
            if (PlayerActivity2.musicPlayer.isPlaying()) {
                PlayerActivity2.musicPlayer.pause();
                playToggleButton.setImageResource(R.drawable.rn_6888);

                // Both Tickers are posted with 0 on pause and with 30 on resume.
                discRotator.postDelay(0);
                progressUpdater.postDelay(0);
            } else {
                PlayerActivity2.musicPlayer.resume();

                discRotator.postDelay(30);
                progressUpdater.postDelay(30);
            }

        }
    }

    /**
     * Saves the current song's link as an mp3 under a folder whose name is read from a settings
     * file in the music directory.
     */
    private void downloadSong() {
        if (StringUtils.isEqual(PlayerActivity2.currentSongInfo, "")) {
            ShareHelper.showMessage(this, "无音乐", false);
        } else {
            AppConfig.setDownloadState(0);
            AppConfig.setDownloadDir(ConfigKeys.DOWNLOAD_DIR);
            downloadDialog.setMessage("正在下载");
            downloadDialog.show();

            // The file's whole content is used as a path segment below the storage root.
            String downloadPath = FileHelper.readFile(PathUtils.getStoragePath() + "/.blueberry/music/音乐保存路径", "UTF-8");

            // The file name comes from the song-name label, so it is whatever updateProgress last
            // wrote. Slashes and backslashes become underscores, so "A/B" is saved as "A_B.mp3".
            fileDownloader.downloadAsync(StringUtils.extractBetween(PlayerActivity2.currentSongInfo, "链接=\"", "\"", false), PathUtils.getStoragePath() + "/" + downloadPath + "/" +  String.valueOf(songNameView.getText()).replace('/', '_').replace('\\', '_') + ".mp3", null, 6000, "UTF-8");
        }
    }

    /**
     * Called by the download progress listener and passes the value through unchanged.
     */
    private void onDownloadProgress(double progress) {
        downloadDialog.setProgress(progress);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy() runs before both Tickers are posted with 0.
        super.onDestroy();
        // Both tickers re-arm themselves, so they are stopped with the page.
        discRotator.postDelay(0);
        progressUpdater.postDelay(0);
    }

    /**
     * Routes the on-screen back button through the same onBackPressed path as system back.
     */
    private void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first, then finishWithAnimation is called with 2.
        super.onBackPressed();
        ShareHelper.finishWithAnimation(this, 2);
    }

}
