/*
 * Checks the home page's player bar and playlist dialog. It covers play and pause, next, playing
 * from a list row or the music icon, and moving on when a song ends. It also covers wrapping at a
 * playlist's end and the dialog's rows and share menu. bar builds the expected text from the song
 * file on disk, so assertions follow whatever songs the service supplied. A song is ended by
 * idling the main looper one second past Phone.SONG_MILLIS.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import framework.android.runtime.ChartListView;
import lib.util.text.StringUtils;
import stub.service.Phone;

/** The player bar of the home page and its playlist dialog. */
public class HomePlayerTest extends AppTest {

    /** What the bar shows for file n of the playlist: title—artist. */
    private static String bar(String playlist, int n) {
        // Each playlist is a folder under 播放列表 holding one file per song, named by its index, with
        // quoted 歌名 and 歌手 values.
        String song = read(DATA + "播放列表/" + playlist + "/" + n);
        // A file with 歌名="A" and 歌手="B" gives A—B.
        return StringUtils.between(song, "歌名=\"", "\"", false) + "—" + StringUtils.between(song, "歌手=\"", "\"", false);
    }

    private static boolean playing() {
        // Polls through Phone.waitFor, because playback is not expected to have started when the
        // click returns.
        return Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying());
    }

    @Test
    public void playPauseStartsRecommendedFileZeroThenPausesAndResumes() {
        PlayerActivity2 home = home();
        home.playPauseButton.performClick();
        assertTrue(playing());
        assertEquals(bar("推荐音乐", 0), home.songTitleText.getText().toString());
        // The cover counts as loaded once it holds a BitmapDrawable.
        assertTrue(Phone.waitFor(() -> home.coverImage.getDrawable() instanceof BitmapDrawable));

        home.playPauseButton.performClick();
        // Pausing is checked at once, while resuming is waited for.
        assertFalse(PlayerActivity2.musicPlayer.isPlaying());
        home.playPauseButton.performClick();
        assertTrue(playing());

        home.nextButton.performClick();
        assertTrue(playing());
        assertEquals(bar("推荐音乐", 1), home.songTitleText.getText().toString());
    }

    @Test
    public void coverTapAndMusicIconPlay() {
        PlayerActivity2 home = home();
        // Row 3 of songList is expected to play file 3 of 推荐音乐.
        tap(home.homeView.songList, 3);
        assertTrue(playing());
        assertEquals(bar("推荐音乐", 3), home.songTitleText.getText().toString());

        // The music icon restarts 推荐音乐 from file 0, whatever was playing.
        home.homeView.musicIcon.performClick();
        assertTrue(playing());
        assertEquals(0, PlayerActivity2.songIndex);
        assertEquals(bar("推荐音乐", 0), home.songTitleText.getText().toString());
    }

    /** A finished song plays the next file; after file 20 it wraps to file 0. */
    @Test
    public void autoAdvanceWrapsAfterFileTwenty() {
        PlayerActivity2 home = home();
        home.playPauseButton.performClick();
        for (int file = 1; file <= 21; file++) {
            assertTrue(playing());
            // Each pass lets one song end, so after pass n the index is n % 21: pass 20 gives 20
            // and pass 21 wraps to 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Phone.SONG_MILLIS + 1000));
            assertEquals(file % 21, PlayerActivity2.songIndex);
        }
        assertTrue(playing());
        assertEquals(bar("推荐音乐", 0), home.songTitleText.getText().toString());
    }

    /** In a playlist of fewer than 21 files (乡村, 12), next and a finished song wrap from the last file to file 0. */
    @Test
    public void shortPlaylistWrapsAtItsLastFile() {
        PlayerActivity2 home = home();
        // Grid row 4 opens the country chart; its row 11 is the last of 12 files, so the next
        // right after wraps to 0.
        tap(home.homeView.musicGrid, 4);
        CountryChartActivity country = (CountryChartActivity) Phone.follow();
        tap(country.songPager, 11);
        PlayerActivity2 playing = (PlayerActivity2) Phone.follow();
        assertTrue(playing());
        playing.nextButton.performClick();
        assertEquals(0, PlayerActivity2.songIndex);
        // Eleven nexts walk from file 0 back to file 11, the last, so the song end below must wrap
        // to 0.
        for (int file = 1; file <= 11; file++) {
            playing.nextButton.performClick();
        }
        assertTrue(playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Phone.SONG_MILLIS + 1000));
        assertEquals(0, PlayerActivity2.songIndex);
        assertEquals(bar("乡村音乐榜音乐", 0), playing.songTitleText.getText().toString());
    }

    @Test
    public void playlistDialogListsFilesAndPlaysTheTappedOne() {
        PlayerActivity2 home = home();
        home.playlistButton.performClick();
        // The list is found by searching the dialog's decor view for a ChartListView, because the
        // dialog holds it only in its view tree.
        assertTrue(Phone.waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ChartListView.class) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ChartListView rows = find(dialog.getWindow().getDecorView(), ChartListView.class);
        int files = new java.io.File(DATA + "播放列表/推荐音乐").list().length;
        // The dialog must list one row per file in 推荐音乐.
        assertTrue(Phone.waitFor(() -> rows.getAdapter().getCount() == files));
        // Row 12 must show the title part of bar, the text before the em dash.
        assertTrue(texts(rows.getAdapter().getView(12, null, rows)).contains(bar("推荐音乐", 12).split("—")[0]));

        tap(rows, 12);
        assertTrue(playing());
        assertEquals(bar("推荐音乐", 12), home.songTitleText.getText().toString());
        // Tapping a row plays that file and also closes the dialog.
        assertFalse(dialog.isShowing());

        SongRowView row = (SongRowView) rows.getAdapter().getView(2, null, rows);
        // Item 2 shares; the text is file 2's 歌名 value followed by its 链接 value in parentheses.
        menu(row.playIcon, 2);
        String song = read(DATA + "播放列表/推荐音乐/2");
        assertEquals(StringUtils.between(song, "歌名=\"", "\"", false) + "(" + StringUtils.between(song, "链接=\"", "\"", false) + ")", sharedText(home));
    }

    /** The text the page handed to the share sheet. */
    static String sharedText(android.app.Activity page) {
        // getNextStartedActivity takes the next queued intent, which must be a chooser; the text
        // sits in the wrapped EXTRA_INTENT.
        android.content.Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<android.content.Intent>getParcelableExtra(android.content.Intent.EXTRA_INTENT).getStringExtra(android.content.Intent.EXTRA_TEXT);
    }

    /**
     * Depth-first search that returns the first view of type, the starting view included, or null
     * when none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
