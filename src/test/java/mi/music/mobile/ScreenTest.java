/*
 * Checks that key texts on the agreement page, the home bar and the full player have a nonzero
 * size and lie fully inside their window. assertShown settles 50 ms so layout can run. It then
 * compares the view's location in the window and its size with the root view's size.
 */
package mi.music.mobile;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import stub.service.Phone;

/** The texts that the jobs show have a size and lie inside the window. */
public class ScreenTest extends AppTest {

    private static void assertShown(TextView text) {
        Phone.settle(50);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        View window = text.getRootView();
        String what = text.getText().toString();
        assertTrue(what + " has a size", text.getWidth() > 0 && text.getHeight() > 0);
        // A text at x 10 and 300 wide fits a 320-wide window (310) but not a 300-wide one.
        assertTrue(what + " lies in the window", at[0] >= 0 && at[1] >= 0
                && at[0] + text.getWidth() <= window.getWidth() && at[1] + text.getHeight() <= window.getHeight());
    }

    @Test
    public void agreementHomeBarAndFullPlayerTextsAreShown() {
        configSaved();
        AgreementActivity agreement = open(AgreementActivity.class);
        assertShown(agreement.contentText);
        assertShown(agreement.exitText);
        assertShown(agreement.agreeText);

        PlayerActivity2 home = home();
        home.playPauseButton.performClick();
        assertTrue(Phone.waitFor(() -> PlayerActivity2.musicPlayer.isPlaying()));
        assertShown(home.songTitleText);

        home.coverImage.performClick();
        PlayerActivity player = (PlayerActivity) Phone.follow();
        assertShown(player.songNameView);
        assertShown(player.artistNameView);
    }
}
