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
        MusicService.setConfigValue("热歌榜参数", "no-such-chart");
        configSaved();
        MusicService.clearRequests();
        HotSongsPage unknown = open(HotSongsPage.class);
        assertTrue(Phone.waitFor(() -> MusicService.requests().contains("GET /playlist/no-such-chart.json")));
        Phone.settle(300);
        assertEquals(0, unknown.songList.getAdapter().getCount());

        MusicService.stopAll();
        PlayerActivity2 home = open(PlayerActivity2.class);
        HotSongsPage stopped = open(HotSongsPage.class);
        Phone.settle(500);
        assertEquals(0, home.homeView.musicGrid.getAdapter().getCount());
        assertEquals(0, stopped.songList.getAdapter().getCount());
        assertFalse(stopped.isFinishing());
    }
}
