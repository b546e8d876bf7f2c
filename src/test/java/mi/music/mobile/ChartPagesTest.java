/*
 * Drives every chart page through one scenario in chartJob. The page is opened from its home grid
 * row and must reach its song count. A pull must re-request the chart and refill the list to the
 * same count. Tapping the last row plays it at home, and back returns to PlayerActivity2. Each
 * test passes lambdas that pick the page's list and pulled view, because each page names these
 * fields differently. The 网络榜 and 推荐榜 tests also check that paging stops at the chart's size.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.service.MusicService;
import stub.service.Phone;

/** Each chart page, reached from its row on the home page: it loads, refreshes, plays and goes back. */
public class ChartPagesTest extends AppTest {

    /**
     * songs is the row count the list must reach both on load and after the refresh, and playlist
     * is the value PlayerActivity2.playlistName must hold once the last row plays.
     */
    private <T extends Activity> T chartJob(int homeRow, Class<T> page, Function<T, AdapterView<?>> list,
                                          Function<T, View> refresh, String chartPath, int songs, String playlist) {
        PlayerActivity2 home = home();
        tap(home.homeView.musicGrid, homeRow);
        // The cast fails the test if the home row opened a different page class than expected.
        T chart = page.cast(Phone.follow());
        assertTrue(Phone.waitFor(() -> list.apply(chart).getAdapter().getCount() == songs));

        // Clearing first means the check below only sees requests made by the pull.
        MusicService.clearRequests();
        pull(refresh.apply(chart));
        assertTrue(Phone.waitFor(() -> MusicService.requests().stream().anyMatch(r -> r.contains(chartPath))));
        // Waiting for exactly songs again, rather than more, catches a refresh that appends to the
        // old rows instead of replacing them.
        assertTrue(Phone.waitFor(() -> list.apply(chart).getAdapter().getCount() == songs));

        // songs - 1 is the last row; with 30 songs this taps position 29.
        List<String> row = texts(tap(list.apply(chart), songs - 1));
        PlayerActivity2 playing = (PlayerActivity2) Phone.follow();
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        assertEquals(playlist, PlayerActivity2.playlistName);
        // The bar shows title—artist, so the row's last two texts must be title then artist.
        assertEquals(row.get(row.size() - 2) + "—" + row.get(row.size() - 1), playing.songTitleText.getText().toString());

        chart.onBackPressed();
        // Back on a chart page must start PlayerActivity2, not just finish.
        assertEquals(PlayerActivity2.class.getName(), shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
        return chart;
    }

    @Test
    public void newSongs() {
        chartJob(0, NewSongsActivity.class, p -> p.songAdapter, p -> p.songListView, "/playlist/new.json", 30, "新歌榜音乐");
    }

    @Test
    public void soaringChart() {
        chartJob(1, ChartActivity.class, p -> p.trackList, p -> p.refreshView, "/playlist/soaring.json", 25, "飙升榜音乐");
    }

    @Test
    public void hotSongs() {
        chartJob(2, HotSongsPage.class, p -> p.songList, p -> p.refreshView, "/playlist/hot.json", 40, "热歌榜音乐");
    }

    @Test
    public void originalChart() {
        chartJob(3, MusicChartActivity.class, p -> p.songAdapter, p -> p.songList, "/playlist/original.json", 30, "原创榜音乐");
    }

    @Test
    public void countryChart() {
        chartJob(4, CountryChartActivity.class, p -> p.songPager, p -> p.refreshView, "/playlist/country.json", 12, "乡村音乐榜音乐");
    }

    /** 网络榜 pages until it holds 40 songs, and asks for no page after that. */
    @Test
    public void netChartPagesToForty() {
        // A failed page 2 leaves 10 songs (FailureTest), so pages hold 10 each: 40 songs are pages
        // 1 to 4, and page 5 must not be requested even after 300 ms of settling.
        chartJob(5, ChartPage.class, p -> p.songList, p -> p.playerView, "/playlist/net/1.json", 40, "网络榜音乐");
        Phone.settle(300);
        assertTrue(MusicService.requests().stream().noneMatch(r -> r.contains("/playlist/net/5.json")));
    }

    /** 网络榜 started again, as after the player, pages from page 2 again up to its 40 songs. */
    @Test
    public void netChartStartedAgainPagesAgain() {
        configSaved();
        // A controller is kept so the same page can later be driven through stop and restart.
        ActivityController<ChartPage> net = Robolectric.buildActivity(ChartPage.class).setup();
        assertTrue(Phone.waitFor(() -> net.get().songList.getAdapter().getCount() == 40));
        MusicService.clearRequests();
        // After the restart, page 2 must be requested again, and the count must settle back at 40
        // rather than grow to 80.
        net.pause().stop().restart().resume();
        assertTrue(Phone.waitFor(() -> net.get().songList.getAdapter().getCount() == 40));
        assertTrue(MusicService.requests().stream().anyMatch(r -> r.contains("/playlist/net/2.json")));
    }

    /** 推荐榜 pages until it holds 30 songs, and asks for no page after that. */
    @Test
    public void recommendChartPagesToThirty() {
        // With 10 songs per page, 30 songs are pages 1 to 3, so page 4 must never be requested.
        chartJob(6, RecommendChartActivity.class, p -> p.chartList, p -> p.refreshView, "/playlist/recommend/1.json", 30, "推荐榜音乐");
        Phone.settle(300);
        assertTrue(MusicService.requests().stream().noneMatch(r -> r.contains("/playlist/recommend/4.json")));
    }
}
