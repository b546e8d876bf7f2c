// Stand-in for the missing runtime library: a progress dialog that shows percent.
package addon.ui.widget;

public class ProgressDialog {
    private android.app.ProgressDialog dialog;
    private String message = "";

    public void setMessage(String message) {
        this.message = message;
        Dialogs.ui(() -> {
            if (dialog != null) dialog.setMessage(message);
        });
    }

    public void show() {
        Dialogs.ui(() -> {
            dialog = new android.app.ProgressDialog(Dialogs.front(), AppConfig.theme());
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setMessage(message);
            Dialogs.show(dialog);
        });
    }
    public void start() { show(); }
    public void showProgress() { show(); }

    public void setProgress(double percent) {
        Dialogs.ui(() -> {
            if (dialog != null) dialog.setProgress((int) percent);
        });
    }

    /** Status 1 marks the work done: the bar is shown full. */
    public void setStatus(int status) {
        if (status == 1) setProgress(100);
    }
    public void setStyle(int status) { setStatus(status); }
    public void setState(int status) { setStatus(status); }
    public void setMax(int status) { setStatus(status); }

    public void dismiss() { Dialogs.ui(() -> Dialogs.dismiss(dialog)); }
    public void finish() { dismiss(); }
    public void hideProgress() { dismiss(); }
}
