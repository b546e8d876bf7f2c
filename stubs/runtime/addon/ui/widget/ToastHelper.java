// Stand-in for the missing runtime library: toasts, shown from any thread on the page in front.
package addon.ui.widget;

import android.widget.Toast;

public class ToastHelper {
    public static void show(String text, int millis) {
        Dialogs.ui(() -> Toast.makeText(Dialogs.front(), text, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
    public static void showToast(String text, int millis) { show(text, millis); }
    public static void showText(String text, int millis) { show(text, millis); }
}
