/*
 * Checks the home page's content and its system message, which shows once per text. The content
 * covers the message dialog, the numbered recommendation grid, the seven song-list entries, and
 * the carousel image and its link. It also covers switching to the second tab. Expected values are
 * read back from the saved 配置文件 and the 推荐音乐 files, so the checks follow the service's data.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import framework.android.runtime.FileHelper;
import lib.util.text.StringUtils;
import stub.service.MusicService;
import stub.service.Phone;

public class HomeTest extends AppTest {

    private static String messageShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert is showing, which lets a test tell a skipped message from a shown
        // one.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void showsBannerMessageTabsAndRecommendations() {
        PlayerActivity2 home = home();
        String config = read(DATA + "配置文件");
        assertEquals(StringUtils.between(config, "系统消息内容=\"", "\"", false), messageShown());

        String[] recommended = FileHelper.listFilePaths(DATA + "播放列表/推荐音乐");
        // The grid's first row must show rank 1 and the title from the first listed 推荐音乐 file.
        assertTrue(recommended.length >= 20);
        List<String> row = texts(home.homeView.musicGrid.getAdapter().getView(0, null, home.homeView.musicGrid));
        assertTrue(row.containsAll(List.of("1", StringUtils.between(read(recommended[0]), "歌名=\"", "\"", false))));
        assertEquals(7, home.homeView.songList.getAdapter().getCount());
        assertTrue(texts(home.homeView.songList.getAdapter().getView(6, null, home.homeView.songList)).contains("情歌推荐"));
        assertTrue(Phone.waitFor(() -> home.homeView.carouselImage.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));

        home.homeView.carousel.performClick();
        // The carousel tap must start ACTION_VIEW with the 主页图跳转链接 config value as its data.
        Intent jump = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, jump.getAction());
        assertEquals(StringUtils.between(config, "主页图跳转链接=\"", "\"", false), jump.getDataString());

        // The second tab hides homeView and shows emptyView.
        home.tabTwoText.performClick();
        assertEquals(View.VISIBLE, home.emptyView.getVisibility());
        assertEquals(View.GONE, home.homeView.getVisibility());
    }

    @Test
    public void systemMessageShowsOncePerText() {
        home();
        assertTrue(messageShown() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A second home with the same message text shows nothing; a new 系统消息内容 saved through
        // configSaved shows again.
        home();
        assertEquals(null, messageShown());

        MusicService.setConfigValue("系统消息内容", "新的消息");
        configSaved();
        home();
        assertEquals("新的消息", messageShown());
    }
}
