// Stand-in for the missing runtime library: page helpers. Each fires the Android intent or window
// call that it names.
package framework.android.runtime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

public class ShareHelper {

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static void newActivity(Activity activity, Class<?> page) {
        activity.startActivity(new Intent(activity, page));
    }

    public static void closeActivity(Activity activity) { activity.finish(); }
    public static void finishActivity(Activity activity) { closeActivity(activity); }

    /** Closes the page with a fade (style 2) or the default animation. */
    public static void finishWithAnimation(Activity activity, int style) {
        activity.finish();
        setPageTransition(activity, style);
    }

    /** Sets the animation of the page change just made: a fade for style 2, else none. */
    public static void setPageTransition(Activity activity, int style) {
        activity.overridePendingTransition(style == 2 ? android.R.anim.fade_in : 0, style == 2 ? android.R.anim.fade_out : 0);
    }
    public static void openForResult(Activity activity, int style) { setPageTransition(activity, style); }

    /** Opens the share sheet with the text. */
    public static void shareText(Activity activity, String text, String title) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, title));
    }
    public static void share(Activity activity, String text, String title) { shareText(activity, text, title); }

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A message with an OK button. */
    public static void showConfirm(Activity activity, String message, boolean cancelable) {
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** A short (or, when long is set, long) message at the bottom of the page. */
    public static void showMessage(Activity activity, String message, boolean longTime) {
        Toast.makeText(activity, message, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void setFullScreen(Activity activity, boolean on) {
        if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    public static void setBarHidden(Activity activity, boolean hidden) { setFullScreen(activity, hidden); }

    public static void setStatusBarTranslucent(Activity activity, boolean on) {
        if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setScreenOn(Activity activity, boolean on) {
        if (on) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setLayoutWidth(Activity activity, int width) {
        activity.getWindow().setLayout(width, activity.getWindow().getAttributes().height);
    }
    public static void setLayoutHeight(Activity activity, int height) {
        activity.getWindow().setLayout(activity.getWindow().getAttributes().width, height);
    }

    /** Dark icons on the status bar (for a light bar), or light ones. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        bars(activity, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }
    public static void setStatusBarLightMode(Activity activity, boolean light) { setLightStatusBar(activity, light); }
    public static void setLightNavigationBar(Activity activity, boolean light) {
        bars(activity, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }
    public static void setNavigationBarLightMode(Activity activity, boolean light) { setLightNavigationBar(activity, light); }

    private static void bars(Activity activity, int appearance, boolean on) {
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller != null) controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
    }

    public static void setStatusBarColor(Activity activity, int color) { activity.getWindow().setStatusBarColor(color); }
    public static void setNavigationBarColor(Activity activity, int color) { activity.getWindow().setNavigationBarColor(color); }
    public static void setNavBarColor(Activity activity, int color) { setNavigationBarColor(activity, color); }

    /** Shows or hides the page's action bar. */
    public static void setTitleBarVisible(Activity activity, boolean visible) {
        if (activity.getActionBar() != null) {
            if (visible) activity.getActionBar().show(); else activity.getActionBar().hide();
        }
    }
    public static void setTitleVisible(Activity activity, boolean visible) { setTitleBarVisible(activity, visible); }

    /** Shows or hides the navigation bar. */
    public static void setNavVisible(Activity activity, boolean visible) {
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        if (controller == null) return;
        if (visible) controller.show(android.view.WindowInsets.Type.navigationBars());
        else controller.hide(android.view.WindowInsets.Type.navigationBars());
    }
    public static void setNavBarVisible(Activity activity, boolean visible) { setNavVisible(activity, visible); }
    public static void setBottomBarVisible(Activity activity, boolean visible) { setNavVisible(activity, visible); }
}
