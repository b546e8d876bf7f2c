// The start command's launcher (see README): starts the stand-in service, launches the app's
// launcher page on Robolectric as a phone would, and prints the page in front and its texts.
package stub.service;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mi.music.mobile.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Phone.prepare();
        // The launcher page is built directly, with no launcher intent or permission dialog from
        // the system.
        Activity front = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.grant(front);
        for (int round = 0; round < 3; round++) {
            Phone.settle(1500);
            Activity opened = Phone.follow();
            if (opened != null) front = opened;
        }
        Phone.settle(1500);
        System.out.println("Page in front: " + front.getClass().getSimpleName());
        for (String text : Phone.texts(front)) System.out.println("  " + text.replace("\n", "\n  "));
        MusicService.stopAll();
    }
}
