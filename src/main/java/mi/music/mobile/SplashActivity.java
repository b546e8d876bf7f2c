/*
 * Shows a blank splash page, then requests permissions, and only in the permission callback starts
 * the work. That work seeds the save-path file, starts an async download of the config URL and
 * opens PlayerActivity2. When the download succeeds, handleConfig saves the content to the sd-card
 * config file, which UpdateActivity later reads too. It then opens UpdateActivity, PlayerActivity2
 * or AgreementActivity, chosen by version and agreement state.
 */
package mi.music.mobile;

import framework.android.runtime.AppUtils;
import framework.android.runtime.BasePage;
import framework.android.runtime.DownloadManager;
import framework.android.runtime.FileHelper;
import framework.android.runtime.LayoutBox;
import framework.android.runtime.PathUtils;
import framework.android.runtime.ShareHelper;

import lib.util.text.StringUtils;

public class SplashActivity extends BasePage {

    public LayoutBox rootLayout;
    public DownloadManager fileDownloader = new DownloadManager();

    @Override
    public void onInit() {
        setLayout(rootLayout = new LayoutBox(this));
        
        rootLayout.setWidth(-1);
        rootLayout.setHeight(-1);
        rootLayout.setBackgroundColor(-1);
    }

    @Override
    public void onLoaded() {
        // Request code 1 is passed here. onPermissionsResult does not inspect the code or the
        // grant results, so it continues whatever the user chooses.
        ShareHelper.requestPermissions(this, 1,StringUtils.split("android.permission.INTERNET,android.permission.WRITE_EXTERNAL_STORAGE", ","));
        // The success listener is registered before onPermissionsResult starts the download, so
        // the response can be handled.
        fileDownloader.setOnRequestSuccessListener(new DownloadManager.OnRequestSuccessListener() {
            @Override
            public void dispatch(String content, byte[] bytes, String info) {
                handleConfig(content, bytes, info);
            }


            
        });
        ShareHelper.setFullScreen(this, false);
        ShareHelper.setLightStatusBar(this, true);
        ShareHelper.setStatusBarColor(this, -1);
        ShareHelper.setNavigationBarColor(this, -1);
        getWindow().setSoftInputMode(48);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The save-path file gets its default text only when it currently reads as empty.
        if (StringUtils.isEqual(FileHelper.readFile(PathUtils.getSdCardPath()+"/.blueberry/music/音乐保存路径","UTF-8"),"")) {
            FileHelper.writeFile(PathUtils.getSdCardPath()+"/.blueberry/music/音乐保存路径","蓝莓音乐");
        }
        fileDownloader.downloadAsync(getString(R.string.config_url), null, 6000, "UTF-8");
        // PlayerActivity2 is opened right after the async download is started, without waiting;
        // handleConfig may open another page later.
        ShareHelper.newActivity(this,PlayerActivity2.class);
    }

    private void handleConfig(String content, byte[] bytes, String info) {
        FileHelper.writeFile(PathUtils.getSdCardPath() + "/.blueberry/music/配置文件", content);
        int installedVersion = AppUtils.getVersionCode(this);
        // The config is written to disk and then reread, and the text between 版本号=" and the next
        // quote is parsed. For example, 版本号="12" with installed version 11 opens UpdateActivity.
        int latestVersion = StringUtils.parseInt(StringUtils.substringBetween(FileHelper.readFile(PathUtils.getSdCardPath()+"/.blueberry/music/配置文件","UTF-8"), "版本号=\"", "\"", false), 10);
        if (latestVersion > installedVersion) {
            ShareHelper.newActivity(this, UpdateActivity.class);
        } else if (StringUtils.isEqual(FileHelper.readFile(AppUtils.getDataPath(this) + "/使用协议", "UTF-8"), "同意")) {
            ShareHelper.newActivity(this,PlayerActivity2.class);
        } else {
            ShareHelper.newActivity(this,AgreementActivity.class);
        }
    }
}
