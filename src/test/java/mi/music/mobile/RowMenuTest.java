/*
 * Checks the per-row menu on home grid rows and 新歌榜 rows. It covers downloading with a progress
 * dialog into the save folder, two downloads at once, and sharing title and link. menu taps the
 * row's more icon and picks item 0 to download or item 2 to share.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.service.Phone;

/** The download and share menu of a song row. */
public class RowMenuTest extends AppTest {

    @Test
    public void downloadLandsInTheSaveFolderWithProgress() {
        PlayerActivity2 home = home();
        SongItemView2 row = (SongItemView2) home.homeView.musicGrid.getAdapter().getView(4, null, home.homeView.musicGrid);
        // The menu dialog's title must be the row's song name.
        assertEquals(row.songName.getText().toString(), shadowOf(menu(row.moreIcon, 0)).getTitle().toString());
        // The progress dialog is the newest dialog once the download item is picked, and it reads
        // 正在下载.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getMessage().toString());

        assertTrue(Phone.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        // When done it reads 100 and is closed; the file sits at <storage>/蓝莓音乐/<song name>.mp3
        // and has content.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "蓝莓音乐/" + row.songName.getText() + ".mp3").length() > 0);
    }

    /** Two rows downloading at the same time each close their own progress dialog. */
    @Test
    public void twoRowsDownloadingAtOnceBothFinish() {
        PlayerActivity2 home = home();
        ProgressDialog[] progress = new ProgressDialog[2];
        // Rows 5 and 6 each start a download and keep their own progress dialog; both must close,
        // so one finish must not only close the latest dialog.
        for (int i = 0; i < 2; i++) {
            SongItemView2 row = (SongItemView2) home.homeView.musicGrid.getAdapter().getView(5 + i, null, home.homeView.musicGrid);
            row.moreIcon.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            progress[i] = (ProgressDialog) ShadowDialog.getLatestDialog();
        }
        assertTrue(Phone.waitFor(() -> !progress[0].isShowing() && !progress[1].isShowing()));
    }

    @Test
    public void shareHandsTitleAndLinkToTheShareSheet() {
        PlayerActivity2 home = home();
        tap(home.homeView.musicGrid, 0);
        NewSongsActivity newSongs = (NewSongsActivity) Phone.follow();
        assertTrue(Phone.waitFor(() -> newSongs.songAdapter.getAdapter().getCount() > 0));
        SongItemView5 row = (SongItemView5) newSongs.songAdapter.getAdapter().getView(0, null, newSongs.songAdapter);
        menu(row.moreIcon, 2);

        String song = read(DATA + "播放列表/新歌榜音乐/0");
        // indexOf gives the start of 链接=", and adding 4 skips those four characters (链, 接, = and
        // the quote); the end adds 4 so .mp3 is kept.
        String link = song.substring(song.indexOf("链接=\"") + 4, song.indexOf(".mp3") + 4);
        // The share started on the 新歌榜 page must appear among the started intents read through
        // home.
        assertEquals(row.songNameText.getText() + "(" + link + ")", HomePlayerTest.sharedText(home));
    }
}
