/*
 * Builds a vertical update page: a header with a rotated icon and a title, a banner, an area for
 * the update text, a progress bar that starts hidden, and a download button. The pages are chained
 * by ids through setBelow. onLoaded takes the title, text and download URL from the config file
 * that SplashActivity saved. A click downloads an APK to the sd card. Progress callbacks widen the
 * fill bar, and the completion callback launches installation of that file.
 */
package mi.music.mobile;

import framework.android.runtime.ActionItem;
import framework.android.runtime.ApkUtils;
import framework.android.runtime.AppUtils;
import framework.android.runtime.BasePage;
import framework.android.runtime.CarouselView;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.FileHelper;
import framework.android.runtime.ImageBox;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.PathUtils;
import framework.android.runtime.ScrollGroup;
import framework.android.runtime.ShareHelper;
import framework.android.runtime.TextLabel;

import lib.util.text.NumberUtils;
import lib.util.text.StringUtils;

public class UpdateActivity extends BasePage {

    public LayoutBox rootLayout;
    public LayoutBox headerLayout;
    public ScrollGroup iconLayout;
    public ImageBox iconImage;
    public ScrollGroup titleLayout;
    public TextLabel trialLabel;
    public CarouselView headerDivider;
    public LayoutBox bodyLayout;
    public ScrollGroup imageLayout;
    public ImageBox bannerImage;
    public CarouselView bannerDivider;
    public LayoutBox updateLayout;
    public ScrollGroup updateContentLayout;
    public TextLabel updateTitleLabel;
    public TextLabel updateContentLabel;
    public LayoutBox buttonLayout;
    public CarouselView progressBar;
    public CarouselView progressFill;
    public LayoutBox footerLayout;
    public CarouselView downloadButton;
    public ScrollGroup downloadButtonLayout;
    public TextLabel downloadLabel;
    /**
     * Its listeners are set in onLoaded; startDownload then starts the transfer, so the button
     * only works after onLoaded.
     */
    public DownloadManager downloader = new DownloadManager();
    /**
     * These three start as "" and are filled by onLoaded from the config file; startDownload uses
     * updateUrl.
     */
    public String updateTitle = "";
    public String updateContent = "";
    public String updateUrl = "";

    @Override
    public void onInit() {
        // The root is set as the page layout first, and all other components are attached under
        // it.
        setLayout(rootLayout = new LayoutBox(this));
        headerLayout = new LayoutBox(this);
        iconLayout = new ScrollGroup(this);
        iconImage = new ImageBox(this);
        titleLayout = new ScrollGroup(this);
        trialLabel = new TextLabel(this);
        headerDivider = new CarouselView(this);
        bodyLayout = new LayoutBox(this);
        imageLayout = new ScrollGroup(this);
        bannerImage = new ImageBox(this);
        bannerDivider = new CarouselView(this);
        updateLayout = new LayoutBox(this);
        updateContentLayout = new ScrollGroup(this);
        updateTitleLabel = new TextLabel(this);
        updateContentLabel = new TextLabel(this);
        buttonLayout = new LayoutBox(this);
        progressBar = new CarouselView(this);
        progressFill = new CarouselView(this);
        footerLayout = new LayoutBox(this);
        downloadButton = new CarouselView(this);
        downloadButtonLayout = new ScrollGroup(this);
        downloadLabel = new TextLabel(this);
        
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(-851970);
        {//rootLayout
            rootLayout.addComponent(headerLayout);
            headerLayout.setWidth(-1);
            headerLayout.setHeight(200);
            // Id 5 is the anchor for setBelow(bodyLayout, 5); the vertical chain is header 5, body
            // 6, update 7, button 9, footer 8.
            headerLayout.setId(5);
            {//headerLayout
                headerLayout.addComponent(iconLayout);
                iconLayout.setWidth(200);
                iconLayout.setHeight(-1);
                iconLayout.setGravity(17);
                // Id 1 is what titleLayout's setToRightOf(..., 1) refers to, so the title fills
                // the width right of this 200-wide icon column.
                iconLayout.setId(1);
                {//iconLayout
                    iconLayout.addComponent(iconImage);
                    iconImage.setWidth(100);
                    iconImage.setHeight(100);
                    iconImage.setImage(R.drawable.update_header_icon);
                    iconImage.setRotation(-90.0);
                }
                headerLayout.addComponent(titleLayout);
                titleLayout.setWidth(-1);
                titleLayout.setHeight(-1);
                titleLayout.setGravity(16);
                // Right alignment is switched off so only the right-of rule positions the title
                // area.
                headerLayout.setAlignParentRight(titleLayout, false);
                headerLayout.setToRightOf(titleLayout, 1);
                {//titleLayout
                    titleLayout.addComponent(trialLabel);
                    titleLayout.setChildGravity(trialLabel, 16);
                    trialLabel.setText("升级尝鲜");
                    trialLabel.setBold(true);
                    trialLabel.setGravity(16);
                    trialLabel.setTextSize(20);
                }
                headerLayout.addComponent(headerDivider);
                headerLayout.setAlignParentBottom(headerDivider, true);
                headerDivider.setWidth(-1);
                headerDivider.setHeight(1);
                headerDivider.setBackgroundColor(-1);
                headerDivider.setElevation(3);
            }
            rootLayout.addComponent(bodyLayout);
            bodyLayout.setWidth(-1);
            bodyLayout.setHeight(800);
            // The body sits below id 5 (the header); its own id 6 then anchors updateLayout.
            rootLayout.setBelow(bodyLayout, 5);
            bodyLayout.setId(6);
            {//bodyLayout
                bodyLayout.addComponent(imageLayout);
                imageLayout.setWidth(-1);
                imageLayout.setHeight(-1);
                imageLayout.setGravity(17);
                {//imageLayout
                    imageLayout.addComponent(bannerImage);
                    bannerImage.setWidth(600);
                    bannerImage.setHeight(600);
                    bannerImage.setImage(R.drawable.update_banner);
                }
                bodyLayout.addComponent(bannerDivider);
                bodyLayout.setAlignParentBottom(bannerDivider, true);
                bannerDivider.setWidth(-1);
                bannerDivider.setHeight(1);
                bannerDivider.setBackgroundColor(-1);
                bannerDivider.setElevation(3);
            }
            rootLayout.addComponent(updateLayout);
            updateLayout.setWidth(-1);
            updateLayout.setHeight(500);
            // Placed below id 6, the body; id 7 is the anchor that buttonLayout hangs from.
            rootLayout.setBelow(updateLayout, 6);
            updateLayout.setId(7);
            {//updateLayout
                updateLayout.addComponent(updateContentLayout);
                updateContentLayout.setGravity(1);
                updateContentLayout.setWidth(-1);
                // 470 of updateLayout's 500 height is used, and the title and text are stacked
                // vertically.
                updateContentLayout.setHeight(470);
                updateContentLayout.setVertical(true);
                {//updateContentLayout
                    updateContentLayout.addComponent(updateTitleLabel);
                    updateTitleLabel.setWidth(-1);
                    updateTitleLabel.setHeight(80);
                    updateTitleLabel.setGravity(17);
                    updateTitleLabel.setText("更新标题");
                    updateTitleLabel.setSingleLine(true);
                    updateTitleLabel.setTextColor(-16777216);
                    updateContentLayout.addComponent(updateContentLabel);
                    updateContentLabel.setWidth(-1);
                    updateContentLabel.setHeight(-1);
                    updateContentLabel.setGravity(1);
                    // This default text is replaced in onLoaded by the config's 更新内容 value.
                    updateContentLabel.setText("①:更新内容，更新内容，更新内容\n②:更新内容，更新内容，更新内容\n③:更新内容，更新内容，更新内容");
                    updateContentLabel.setSingleLine(false);
                    updateContentLabel.setTextColor(-16777216);
                }
            }
            rootLayout.addComponent(buttonLayout);
            buttonLayout.setWidth(-1);
            buttonLayout.setHeight(80);
            // Below id 7; id 9 is the anchor for the footer. onLoaded hides this layout and
            // startDownload shows it.
            rootLayout.setBelow(buttonLayout, 7);
            buttonLayout.setId(9);
            {//buttonLayout
                buttonLayout.addComponent(progressBar);
                // The 900-wide bar is the track; progressFill is drawn over it and widened by
                // updateProgress.
                progressBar.setWidth(900);
                progressBar.setHeight(20);
                buttonLayout.setCenterInParent(progressBar, true);
                progressBar.setPadding(0);
                progressBar.setCornerRadius(75);
                // Id 20 is referenced by setAlignLeft(progressFill, 20) so the fill starts at the
                // track's left edge.
                progressBar.setId(20);
                buttonLayout.addComponent(progressFill);
                // The fill starts 0 wide, so nothing shows until the first progress callback.
                progressFill.setWidth(0);
                progressFill.setHeight(20);
                buttonLayout.setCenterInParent(progressFill, true);
                progressFill.setPadding(0);
                progressFill.setCornerRadius(75);
                progressFill.setBackgroundColor(-11163683);
                buttonLayout.setAlignLeft(progressFill, 20);
            }
            rootLayout.addComponent(footerLayout);
            footerLayout.setWidth(-1);
            footerLayout.setHeight(300);
            // The footer hangs under id 9, the progress area, so hiding that area still leaves the
            // button below the update text.
            rootLayout.setBelow(footerLayout, 9);
            footerLayout.setId(8);
            {//footerLayout
                footerLayout.addComponent(downloadButton);
                downloadButton.setWidth(600);
                downloadButton.setHeight(140);
                footerLayout.setCenterInParent(downloadButton, true);
                downloadButton.setCornerRadius(120);
                downloadButton.setElevation(10);
                downloadButton.setBackgroundColor(-11163683);
                {//downloadButton
                    downloadButton.addComponent(downloadButtonLayout);
                    downloadButtonLayout.setWidth(-1);
                    downloadButtonLayout.setHeight(-1);
                    downloadButtonLayout.addComponent(downloadLabel);
                    downloadLabel.setWidth(-1);
                    downloadLabel.setHeight(-1);
                    downloadLabel.setBold(true);
                    downloadLabel.setText("开始更新");
                    downloadLabel.setGravity(17);
                    downloadLabel.setTextSize(20);
                    downloadLabel.setTextColor(-1);
                }
            }
        }
    }

    @Override
    public void onLoaded() {

        // The button must be made clickable for the click listener below to fire.
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new ActionItem.OnClickListener() {
            @Override
            public void dispatch() {
                startDownload();
            }

        });
        // Progress goes to updateProgress; completion goes to openInstaller with the downloaded
        // path.
        downloader.setOnProgressListener(new DownloadManager.OnProgressListener() {
            @Override
            public void dispatch(double progress) {
                updateProgress(progress);
            }
        });
        downloader.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
            @Override
            public void dispatch(String path) {
                openInstaller(path);
            }
            
        });
        downloader.setOnProgressListener(new DownloadManager.OnProgressListener() {
            @Override
            public void dispatch(double progress) {
                updateProgress(progress);
            }
        });
        downloader.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
            @Override
            public void dispatch(String path) {
                openInstaller(path);
            }
            
        });
        ShareHelper.setFullScreen(this, false);
        ShareHelper.setLightStatusBar(this, true);
        ShareHelper.setStatusBarColor(this, -851970);
        ShareHelper.setNavigationBarColor(this, -851970);
        getWindow().setSoftInputMode(48);
        // The progress area stays hidden until a download starts.
        buttonLayout.setVisible(false);
        // Each value is the text between its key=" and the next quote, so a value that contains a
        // quote is cut there; for example 更新标题="新版" yields 新版.
        updateTitle = StringUtils.substringBetween(FileHelper.readFile(PathUtils.getSdCardPath() + "/.blueberry/music/配置文件", "UTF-8"), "更新标题=\"", "\"", false);
        updateContent = StringUtils.substringBetween(FileHelper.readFile(PathUtils.getSdCardPath() + "/.blueberry/music/配置文件", "UTF-8"), "更新内容=\"", "\"", false);
        updateUrl = StringUtils.substringBetween(FileHelper.readFile(PathUtils.getSdCardPath() + "/.blueberry/music/配置文件", "UTF-8"), "更新链接=\"", "\"", false);
        updateTitleLabel.setText(updateTitle);
        updateContentLabel.setText(updateContent);
    }

    private void startDownload() {
        // The destination name uses the installed version code: version 11 saves to
        // /.blueberry/music/11.apk under the sd card. openInstaller builds the same path.
        downloader.downloadAsync(updateUrl, PathUtils.getSdCardPath() + "/.blueberry/music/" + NumberUtils.toString(AppUtils.getVersionCode(this)) + ".apk", null, 6000, "UTF-8");
        buttonLayout.setVisible(true);
        // The button and label are disabled right after the download starts, so further clicks do
        // not start another download.
        downloadButton.setEnabled(false);
        downloadLabel.setEnabled(false);
        downloadLabel.setText("正在下载");
    }

    /**
     * The cast truncates toward zero, so a progress of 45.6 gives a fill 456 wide, measured
     * against the 900-wide track.
     */
    private void updateProgress(double progress) {
        // 进度使用缩放比例计算
        progressFill.setWidth((int) (progress * 10));
    }

    private void openInstaller(String path) {
        // It installs the file at a path rebuilt from the version code rather than the path
        // argument, so this expression must stay equal to the one in startDownload.
        ApkUtils.installApk(this, PathUtils.getSdCardPath() + "/.blueberry/music/" + NumberUtils.toString(AppUtils.getVersionCode(this)) + ".apk");
    }

    @Override
    public void onBackPressed() {
        // Back closes this page through ShareHelper instead of the default back handling.
        ShareHelper.closeActivity(this);
    }
}
