// Stand-in for the missing runtime library: a message dialog with one button.
package addon.ui.widget;

import android.app.AlertDialog;

public class MessageDialog {
    public interface ClickCallback { boolean dispatch(); }

    private String title = "";
    private String message = "";
    private String buttonText = "OK";
    private boolean cancelable = true;
    private ClickCallback callback;

    public void setTitle(String title) { this.title = title; }
    public void setMessage(String message) { this.message = message; }
    public void setButtonText(String text) { buttonText = text; }
    public void setCancelable(boolean cancelable) { this.cancelable = cancelable; }
    public void setCallback(ClickCallback callback) { this.callback = callback; }

    public void show() {
        Dialogs.ui(() -> Dialogs.show(new AlertDialog.Builder(Dialogs.front(), AppConfig.theme())
                .setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttonText, (d, which) -> {
                    if (callback != null) callback.dispatch();
                }).create()));
    }
}
