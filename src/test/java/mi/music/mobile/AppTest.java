package mi.music.mobile;

import android.app.Activity;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import framework.android.runtime.FileHelper;
import framework.android.runtime.MusicPlayer;
import stub.service.MusicService;
import stub.service.Phone;

/** Runs each test with the stand-in service up and the player's shared state as a new start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static String DATA;

    @Before
    public void startFresh() {
        DATA = Environment.getExternalStorageDirectory() + "/.blueberry/music/";
        Phone.prepare();
        MusicService.resetConfig();
        PlayerActivity2.musicPlayer = new MusicPlayer();
        PlayerActivity2.songIndex = 0;
        PlayerActivity2.currentSongInfo = "";
        PlayerActivity2.playlistName = "";
        PlayerActivity2.hasPendingSong = false;
    }

    @After
    public void restartService() {
        MusicService.start();
    }

    static String read(String path) {
        return FileHelper.readFile(path, "UTF-8");
    }

    /** What the splash page leaves behind: the saved config and save folder name. */
    static void configSaved() {
        FileHelper.writeFile(DATA + "配置文件", MusicService.configText());
        FileHelper.writeFile(DATA + "音乐保存路径", "蓝莓音乐");
    }

    static <T extends Activity> T open(Class<T> page) {
        return Robolectric.buildActivity(page).setup().get();
    }
}
