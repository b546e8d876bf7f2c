/*
 * Checks where a launch from SplashActivity leads. The first launch saves 配置文件 and 音乐保存路径 and
 * opens the agreement. A newer config version opens UpdateActivity, and after agreeing a launch
 * goes home.
 */
package mi.music.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import stub.service.MusicService;
import stub.service.Phone;

public class LaunchTest extends AppTest {

    /**
     * Grants the splash page its permissions through Phone and waits until 配置文件 has content. It
     * then follows to whatever page the splash opened.
     */
    private Activity launch() {
        SplashActivity splash = open(SplashActivity.class);
        Phone.grant(splash);
        Phone.waitFor(() -> !read(DATA + "配置文件").isEmpty());
        return Phone.follow();
    }

    @Test
    public void firstLaunchSavesConfigAndAsksForAgreement() {
        Activity front = launch();

        assertEquals(MusicService.configText(), read(DATA + "配置文件"));
        assertEquals("蓝莓音乐", read(DATA + "音乐保存路径"));
        assertTrue(front instanceof AgreementActivity);
    }

    @Test
    public void newerVersionOpensUpdatePage() {
        MusicService.setConfigVersion(2);

        assertTrue(launch() instanceof UpdateActivity);
    }

    @Test
    public void afterAgreeingLaunchGoesHome() {
        AgreementActivity agreement = (AgreementActivity) launch();
        agreement.agreeButton.performClick();

        assertTrue(Phone.follow() instanceof PlayerActivity2);
        // The second launch finds consent saved and goes straight home, skipping the agreement.
        assertTrue(launch() instanceof PlayerActivity2);
    }
}
