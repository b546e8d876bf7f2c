// Stand-in for the phone that runs the app, on Robolectric: it grants permission requests as the
// user would, gives the player media info as the phone's decoder would, lets the pages settle,
// opens the pages the app starts and reads what the page in front shows.
package stub.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public final class Phone {
    /** Every song the service serves lasts this long for the player. */
    public static final int SONG_MILLIS = 180_000;

    private Phone() {}

    /** Starts the service and lets the player decode any URL it is given. */
    public static void prepare() {
        MusicService.start();
        // Every data source decodes as a 180-second song with no preparation delay, whatever its
        // URL, unlike a real decoder, which reads the length from the media itself.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
    }

    /** Answers the page's last permission request: granted, as the user would. */
    public static void grant(Activity page) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Every requested permission is granted without any prompt, unlike Android, where the user
        // sees a dialog and may deny some.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the UI thread until the condition holds (or five seconds pass); true if it holds. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets worker threads and the UI thread finish what they are doing. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opens, in the order they were started, every page that the app has started; returns the last. */
    public static Activity follow() {
        List<Intent> started = new ArrayList<>();
        // Robolectric only records the intents the app starts and opens no page for them, so
        // nothing appears until this loop builds each one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        Activity front = null;
        for (Intent intent : started) {
            if (intent.getComponent() == null) continue;
            try {
                Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(page, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return front;
    }

    /** The texts that the page and its open dialog show, in tree order. */
    public static List<String> texts(Activity page) {
        List<String> texts = new ArrayList<>();
        collect(page.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && host(dialog.getContext()) == page) collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The page a dialog's context wraps. */
    public static Activity host(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) context = ((ContextWrapper) context).getBaseContext();
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
