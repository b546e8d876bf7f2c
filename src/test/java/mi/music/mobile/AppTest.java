/*
 * Base class for every page test, run under Robolectric, with helpers that act as a user would.
 * startFresh resets shared state before each test: it sets the data folder, prepares Phone, resets
 * the MusicService config and clears PlayerActivity2's static player fields. That way no test
 * inherits a song or playlist from another. restartService starts MusicService again after each
 * test, because some tests stop it. The helpers home and tap build on configSaved and open. They
 * use Phone.waitFor where a list fills only after the triggering call returns.
 */
package mi.music.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import framework.android.runtime.FileHelper;
import framework.android.runtime.MusicPlayer;
import stub.service.MusicService;
import stub.service.Phone;

/** Runs each test with the stand-in service up and the player's shared state as a new start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Ends with a slash so file names are appended directly, as in DATA + "配置文件"; it is reassigned
     * before every test rather than at class load.
     */
    static String DATA;

    @Before
    public void startFresh() {
        DATA = Environment.getExternalStorageDirectory() + "/.blueberry/music/";
        Phone.prepare();
        MusicService.resetConfig();
        // These are static fields of PlayerActivity2 and outlive any one activity, so each test
        // replaces them; otherwise a song or index from the previous test would carry over.
        PlayerActivity2.musicPlayer = new MusicPlayer();
        PlayerActivity2.songIndex = 0;
        PlayerActivity2.currentSongInfo = "";
        PlayerActivity2.playlistName = "";
        PlayerActivity2.hasPendingSong = false;
    }

    @After
    public void restartService() {
        // FailureTest calls MusicService.stopAll, so the service is started after every test to
        // leave it up for the next one.
        MusicService.start();
    }

    static String read(String path) {
        return FileHelper.readFile(path, "UTF-8");
    }

    /** What the splash page leaves behind: the saved config and save folder name. */
    static void configSaved() {
        // Writes the exact config text the service serves, plus 蓝莓音乐 as the save folder, so pages
        // can open without the splash page. Tests that change a config value call this again to
        // save the new text.
        FileHelper.writeFile(DATA + "配置文件", MusicService.configText());
        FileHelper.writeFile(DATA + "音乐保存路径", "蓝莓音乐");
    }

    /** Taps the row at position as the user would: the list builds the row, then reports the tap. */
    static View tap(AdapterView<?> list, int position) {
        // The adapter may still be filling, so the tap waits until the count exceeds position; for
        // example, tapping position 11 needs at least 12 rows.
        assertTrue("row " + position + " is shown", Phone.waitFor(() -> list.getAdapter().getCount() > position));
        View row = list.getAdapter().getView(position, null, list);
        // getView builds the row as the list would, and position is passed as both position and
        // id, so a listener reading either gets the same value.
        list.performItemClick(row, position, position);
        return row;
    }

    /** Taps a row's menu icon and picks the item: 0 下载音乐, 1 下载无损, 2 分享音乐. */
    static AlertDialog menu(View icon, int item) {
        icon.performClick();
        // The menu counts as ready only when the newest alert dialog is showing and has a list
        // view to click on.
        assertTrue(Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    /** The texts a view shows, in tree order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The walk is depth-first, so a row's texts come out in child order; callers read title
        // and artist by index from this list.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Pulls the view's content down, as to refresh it. */
    static void pull(View view) {
        // Down at y 100, move to 400 and up at 500 within 100 ms make a 400 px downward pull at x
        // 100; ChartPagesTest uses this gesture to start a refresh.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    /** The home page, with the saved config, once its recommended songs have arrived. */
    static PlayerActivity2 home() {
        configSaved();
        PlayerActivity2 home = open(PlayerActivity2.class);
        // Returns only once the grid holds 20 rows, so callers can index grid rows straight away.
        assertTrue(Phone.waitFor(() -> home.homeView.musicGrid.getAdapter().getCount() == 20));
        return home;
    }

    static <T extends Activity> T open(Class<T> page) {
        // setup drives the activity through create, start and resume to a visible state, as a real
        // launch would.
        return Robolectric.buildActivity(page).setup().get();
    }
}
