// Stand-in for the missing runtime library: what the dialogs share. They may be called from worker
// threads; each call runs on the UI thread and shows on the page in front.
package addon.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import framework.android.runtime.BasePage;

class Dialogs {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    static void ui(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run(); else UI.post(action);
    }

    static Activity front() { return BasePage.front; }

    static void show(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(AppConfig.cancelOnOutside());
        dialog.show();
    }

    static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
