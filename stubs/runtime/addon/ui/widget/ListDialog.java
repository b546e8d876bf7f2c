// Stand-in for the missing runtime library: a list dialog that reports the chosen row.
package addon.ui.widget;

import android.app.AlertDialog;

public class ListDialog {
    public interface OnItemClickListener { boolean dispatch(int index, String item); }
    public interface ItemCallback extends OnItemClickListener {}
    public interface OnConfirmListener extends OnItemClickListener {}
    public interface OnSelectListener extends OnItemClickListener {}
    public interface SelectListener extends OnItemClickListener {}
    public interface SelectCallback extends OnItemClickListener {}
    public interface OnItemSelectedListener extends OnItemClickListener {}
    public interface OnItemSelectListener extends OnItemClickListener {}

    private String title = "";
    private String[] items = new String[0];
    private volatile OnItemClickListener listener;
    private AlertDialog dialog;

    public void setTitle(String title) { this.title = title; }
    public void setFileName(String title) { setTitle(title); }

    public void setItems(String[] items) { this.items = items; }

    public void setOnItemClickListener(OnItemClickListener l) { listener = l; }
    public void setItemListener(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setOnConfirmListener(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setOnSelectListener(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setSelectCallback(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setOnItemSelectedListener(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setOnItemSelectListener(OnItemClickListener l) { setOnItemClickListener(l); }
    public void setSelectListener(OnItemClickListener l) { setOnItemClickListener(l); }

    public void show() {
        Dialogs.ui(() -> {
            dialog = new AlertDialog.Builder(Dialogs.front(), AppConfig.theme()).setTitle(title)
                    .setItems(items, (d, which) -> {
                        if (listener != null) listener.dispatch(which, items[which]);
                    }).create();
            Dialogs.show(dialog);
        });
    }

    public void dismiss() { Dialogs.ui(() -> Dialogs.dismiss(dialog)); }
}
