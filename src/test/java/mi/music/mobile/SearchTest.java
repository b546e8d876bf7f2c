/*
 * Checks the search page. Results are saved into the 搜索音乐 playlist folder, and a tapped result
 * plays at home. An empty keyword asks for one and sends no request. A download writes / and \ in
 * the title as _. search opens the page, types the keyword and presses the search button.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.service.MusicService;
import stub.service.Phone;

public class SearchTest extends AppTest {

    private static MusicSearchPage search(String keyword) {
        MusicSearchPage search = open(MusicSearchPage.class);
        search.keywordInput.setText(keyword);
        search.searchButton.performClick();
        return search;
    }

    @Test
    public void resultsAreSavedAndATappedOnePlaysAtHome() {
        configSaved();
        // Home is kept in a controller and stopped behind the search page, so restarting it later
        // must pick up the chosen song.
        ActivityController<PlayerActivity2> home = Robolectric.buildActivity(PlayerActivity2.class).setup();
        home.get().listButton.performClick();
        MusicSearchPage search = (MusicSearchPage) Phone.follow();
        home.pause().stop();

        search.keywordInput.setText("古风");
        search.searchButton.performClick();
        assertTrue(Phone.waitFor(() -> search.resultList.getAdapter().getCount() > 2));
        // One file per result must be written under 播放列表/搜索音乐.
        assertEquals(search.resultList.getAdapter().getCount(), new File(DATA + "播放列表/搜索音乐").list().length);

        List<String> row = texts(tap(search.resultList, 2));
        // The tap finishes the search page. Only on home's restart must the song play, with 搜索音乐
        // as the playlist and row texts 1 and 2 as title and artist.
        assertTrue(search.isFinishing());
        home.restart().start().resume();
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        assertEquals("搜索音乐", PlayerActivity2.playlistName);
        assertEquals(row.get(1) + "—" + row.get(2), home.get().songTitleText.getText().toString());

        // After 30 s of play, stopping and restarting home must keep the position at or past 30000
        // ms rather than start the song over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        home.pause().stop().restart().resume();
        assertTrue(PlayerActivity2.musicPlayer.getCurrentPosition() >= 30_000);
    }

    @Test
    public void emptyKeywordAsksForOne() {
        configSaved();
        MusicService.clearRequests();
        search("");
        assertEquals("请输入音乐关键词", ShadowToast.getTextOfLatestToast());
        Phone.settle(200);
        // An empty keyword must send nothing to MusicService within 200 ms.
        assertTrue(MusicService.requests().isEmpty());
    }

    /** A downloaded song is saved as <storage>/<save folder>/<title>.mp3, with / and \ in the title as _. */
    @Test
    public void downloadReplacesPathSeparatorsInTheTitle() {
        configSaved();
        MusicSearchPage search = search("昼/夜");
        assertTrue(Phone.waitFor(() -> search.resultList.getAdapter().getCount() == 1));
        SongItemView3 row = (SongItemView3) search.resultList.getAdapter().getView(0, null, search.resultList);
        menu(row.moreIcon, 0);

        assertTrue(Phone.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        // The expected name 昼_夜_歌.mp3 means the single result's title holds two separators, each
        // written as _.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "蓝莓音乐/昼_夜_歌.mp3").length() > 0);
    }
}
