/*
 * Checks the full player page, PlayerActivity, against the static player state in PlayerActivity2.
 * It covers song texts and times, seeking by touch, play and pause, previous and next with
 * wrapping, downloading the current song, and every button with nothing loaded. Time moves only
 * when the main looper is idled. That lets the page's time display advance by a known amount.
 * field reads the current song's values from PlayerActivity2.currentSongInfo, so expectations
 * follow whatever song is loaded.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lib.util.text.StringUtils;
import stub.service.Phone;

public class FullPlayerTest extends AppTest {

    /**
     * Returns the text between key=" and the next quote in currentSongInfo, for example the title
     * for key 歌名.
     */
    private static String field(String key) {
        return StringUtils.between(PlayerActivity2.currentSongInfo, key + "=\"", "\"", false);
    }

    @Test
    public void showsSongSeeksControlsAndDownloads() {
        PlayerActivity2 home = home();
        home.playPauseButton.performClick();
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        home.coverImage.performClick();
        PlayerActivity player = (PlayerActivity) Phone.follow();

        // Idling 61.5 s puts playback at 01:01 in mm:ss. The asserts assume a 03:00 song, so
        // Phone.SONG_MILLIS / 2 is about 01:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61_500));
        assertEquals(field("歌名"), player.songNameView.getText().toString());
        assertEquals(field("歌手"), player.artistNameView.getText().toString());
        assertEquals("03:00", player.totalTimeView.getText().toString());
        assertEquals("01:01", player.currentTimeView.getText().toString());
        assertTrue(player.seekProgressFill.getLayoutParams().width > 0);

        int half = player.seekTrackFill.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        // Touching at half the fill width must show 01:30 at once on ACTION_DOWN, before any seek
        // is applied.
        player.seekTrack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, 10, 0));
        assertEquals("01:30", player.currentTimeView.getText().toString());
        player.seekTrack.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, half, 10, 0));
        // The seek is applied after ACTION_UP and idling; the position must then be within one
        // second of half the song.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Math.abs(PlayerActivity2.musicPlayer.getCurrentPosition() - Phone.SONG_MILLIS / 2) < 1000);

        player.playToggleButton.performClick();
        assertFalse(PlayerActivity2.musicPlayer.isPlaying());
        player.playToggleButton.performClick();
        assertTrue(PlayerActivity2.musicPlayer.isPlaying());

        // Starting at index 0, next, next, previous ends on index 1.
        player.nextButton.performClick();
        player.nextButton.performClick();
        player.prevButton.performClick();
        assertEquals(1, PlayerActivity2.songIndex);
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        // Two seconds of looper time let the page refresh its song name for the new index.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(field("歌名"), player.songNameView.getText().toString());

        player.downloadButton.performClick();
        // The file goes to <storage>/蓝莓音乐/<title>.mp3, where the folder is the 音乐保存路径 value
        // configSaved wrote; its size is checked only after the 下载完成 toast.
        File mp3 = new File(Environment.getExternalStorageDirectory(), "蓝莓音乐/" + field("歌名") + ".mp3");
        assertTrue(Phone.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(mp3.length() > 0);
    }

    /**
     * A drag seeks without playing until the finger lifts; a pause shows the play image; previous
     * on file 0 and next on the last file wrap around the playlist; a closed player stops ticking.
     */
    @Test
    public void dragPauseWrapAndClose() {
        PlayerActivity2 home = home();
        home.playPauseButton.performClick();
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        // A controller is kept so the page can be destroyed later while home keeps the player.
        ActivityController<PlayerActivity> page = Robolectric.buildActivity(PlayerActivity.class).setup();
        PlayerActivity player = page.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        int width = player.seekTrackFill.getWidth();
        long t = SystemClock.uptimeMillis();
        // A down at a quarter and a move to half must pause playback during the drag; only
        // ACTION_UP resumes it.
        player.seekTrack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 4, 10, 0));
        player.seekTrack.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width / 2, 10, 0));
        assertFalse(PlayerActivity2.musicPlayer.isPlaying());
        player.seekTrack.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, width / 2, 10, 0));
        assertTrue(PlayerActivity2.musicPlayer.isPlaying());

        player.playToggleButton.performClick();
        assertEquals(R.drawable.rn_6888, shadowOf(player.playToggleButton.getDrawable()).getCreatedFromResId());

        // last is the highest file index in 推荐音乐; for example, 21 files give 20. Previous from 0
        // wraps to it, and next from it wraps back to 0.
        int last = new File(DATA + "播放列表/推荐音乐").list().length - 1;
        player.prevButton.performClick();
        assertEquals(last, PlayerActivity2.songIndex);
        player.nextButton.performClick();
        assertEquals(0, PlayerActivity2.songIndex);

        // After destroy, a next from home changes the song, yet the destroyed page's name must not
        // change over 3 s; so the page's periodic update must stop when it is destroyed.
        page.pause().stop().destroy();
        String shown = player.songNameView.getText().toString();
        home.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, player.songNameView.getText().toString());
    }

    @Test
    public void withNothingLoadedEveryButtonSaysNoMusic() {
        // Only the config is saved and no song is loaded, so play, next and download each show a
        // toast (无音乐 for the first), three in all, and the seek track is disabled.
        configSaved();
        PlayerActivity player = open(PlayerActivity.class);
        player.playToggleButton.performClick();
        assertEquals("无音乐", ShadowToast.getTextOfLatestToast());
        player.nextButton.performClick();
        player.downloadButton.performClick();
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(player.seekTrack.isEnabled());
    }
}
