// Stand-in for the missing runtime library: a dialog that shows a view.
package addon.ui.widget;

import android.app.AlertDialog;
import android.view.View;

public class PopupDialog {
    private String title = "";
    private View content;
    private AlertDialog dialog;

    public void setTitle(String title) { this.title = title; }
    public void setContent(View content) { this.content = content; }

    public void show() {
        Dialogs.ui(() -> {
            dialog = new AlertDialog.Builder(Dialogs.front(), AppConfig.theme()).setTitle(title).setView(content).create();
            Dialogs.show(dialog);
        });
    }

    public void dismiss() { Dialogs.ui(() -> Dialogs.dismiss(dialog)); }
}
