/*
 * Checks that failing requests leave pages empty instead of crashing. The failures come from an
 * unknown chart name set in the config, a stopped MusicService, and a failed later page of a paged
 * chart. Config values are changed through MusicService before configSaved, so the saved file the
 * pages read already carries the bad value.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stub.service.MusicService;
import stub.service.Phone;

/** A request that fails reaches its page, which then shows nothing, without a crash. */
public class FailureTest extends AppTest {

    @Test
    public void stoppedServiceAndUnknownChartLeaveThePageEmpty() {
        // The 热歌榜参数 value becomes part of the request path, as the expected GET
        // /playlist/no-such-chart.json shows.
        MusicService.setConfigValue("热歌榜参数", "no-such-chart");
        configSaved();
        MusicService.clearRequests();
        HotSongsPage unknown = open(HotSongsPage.class);
        assertTrue(Phone.waitFor(() -> MusicService.requests().contains("GET /playlist/no-such-chart.json")));
        Phone.settle(300);
        assertEquals(0, unknown.songList.getAdapter().getCount());

        // Once stopAll has run nothing answers, so both the home grid and the page must stay at
        // zero rows, and the page must stay open.
        MusicService.stopAll();
        PlayerActivity2 home = open(PlayerActivity2.class);
        HotSongsPage stopped = open(HotSongsPage.class);
        Phone.settle(500);
        assertEquals(0, home.homeView.musicGrid.getAdapter().getCount());
        assertEquals(0, stopped.songList.getAdapter().getCount());
        assertFalse(stopped.isFinishing());
    }

    /** A page of 网络榜 or 推荐榜 that fails ends the paging: no later page is asked for. */
    @Test
    public void aFailedPageEndsThePaging() {
        // Only the second-page keys are broken, so page 1 of each chart loads its 10 songs and
        // page 2 fails.
        MusicService.setConfigValue("网络榜参数2", "no-such-chart");
        MusicService.setConfigValue("推荐榜参数2", "no-such-chart");
        configSaved();
        MusicService.clearRequests();
        ChartPage net = open(ChartPage.class);
        RecommendChartActivity recommend = open(RecommendChartActivity.class);
        // One failing request per chart, two in all.
        assertTrue(Phone.waitFor(() -> MusicService.requests().stream().filter(r -> r.contains("no-such-chart")).count() == 2));
        Phone.settle(500);
        assertEquals(10, net.songList.getAdapter().getCount());
        assertEquals(10, recommend.chartList.getAdapter().getCount());
        // No page 3 request means the failed page 2 ended the paging rather than being skipped
        // over.
        assertTrue(MusicService.requests().stream().noneMatch(r -> r.contains("/net/3") || r.contains("/recommend/3")));
    }
}
