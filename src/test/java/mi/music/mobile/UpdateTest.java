/*
 * Drives the update page end to end: with config version 2 saved it must show the new-version
 * title and content starting with ①, and the download button must show the button row, save an APK
 * and start the installer on that same file.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;

import stub.service.MusicService;
import stub.service.Phone;

public class UpdateTest extends AppTest {

    @Test
    public void showsUpdateAndHandsDownloadedApkToInstaller() {
        MusicService.setConfigVersion(2);
        configSaved();
        UpdateActivity update = open(UpdateActivity.class);
        assertEquals("发现新版本", update.updateTitleLabel.getText().toString());
        assertTrue(update.updateContentLabel.getText().toString().startsWith("①"));

        update.downloadButton.performClick();
        assertTrue(update.buttonLayout.isShown());
        // A one-element array, because the lambda below can't assign to a local variable.
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polled condition keeps it
        // here instead of asking a second time.
        assertTrue(Phone.waitFor(() -> (install[0] = shadowOf(update).getNextStartedActivity()) != null));

        File apk = new File(Environment.getExternalStorageDirectory(), ".blueberry/music/1.apk");
        assertTrue(apk.length() > 0);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(apk.getPath(), install[0].getData().getPath());
        assertEquals(1000, update.progressFill.getLayoutParams().width);
    }
}
