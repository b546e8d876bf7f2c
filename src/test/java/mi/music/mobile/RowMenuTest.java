package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.service.Phone;

/** The download and share menu of a song row. */
public class RowMenuTest extends AppTest {

    @Test
    public void downloadLandsInTheSaveFolderWithProgress() {
        PlayerActivity2 home = home();
        SongItemView2 row = (SongItemView2) home.homeView.musicGrid.getAdapter().getView(4, null, home.homeView.musicGrid);
        assertEquals(row.songName.getText().toString(), shadowOf(menu(row.moreIcon, 0)).getTitle().toString());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载", shadowOf(progress).getMessage().toString());

        assertTrue(Phone.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "蓝莓音乐/" + row.songName.getText() + ".mp3").length() > 0);
    }

    @Test
    public void shareHandsTitleAndLinkToTheShareSheet() {
        PlayerActivity2 home = home();
        tap(home.homeView.musicGrid, 0);
        NewSongsActivity newSongs = (NewSongsActivity) Phone.follow();
        assertTrue(Phone.waitFor(() -> newSongs.songAdapter.getAdapter().getCount() > 0));
        SongItemView5 row = (SongItemView5) newSongs.songAdapter.getAdapter().getView(0, null, newSongs.songAdapter);
        menu(row.playButton, 2);

        String song = read(DATA + "播放列表/新歌榜音乐/0");
        String link = song.substring(song.indexOf("链接=\"") + 4, song.indexOf(".mp3") + 4);
        assertEquals(row.songNameText.getText() + "(" + link + ")", HomePlayerTest.sharedText(home));
    }
}
