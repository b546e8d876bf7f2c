/*
 * Robolectric tests of app start-up: the splash page must come up on its LayoutBox root, attached
 * to a window, and ask for its permissions, and the application's onCreate must install
 * CrashHandler as the default uncaught-exception handler.
 */
package mi.music.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import framework.android.runtime.LayoutBox;
import tdr.util.CrashHandler;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsWithItsLayoutAndAsksForStorage() {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // the attached-to-window check below needs.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertTrue(splash.rootLayout instanceof LayoutBox);
        assertTrue(splash.rootLayout.isAttachedToWindow());
        assertArrayEquals(new String[] {Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void appStartInstallsTheCrashHandler() {
        // Cleared first so that the check below proves this onCreate call installed the handler.
        Thread.setDefaultUncaughtExceptionHandler(null);
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(RuntimeEnvironment.getApplication() instanceof TiecodeDebugApplication);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }
}
