// Stand-in for the missing runtime library: the tab host; it shows the selected tab's view.
package framework.android.runtime;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TabStrip extends FrameLayout implements ActionItem {
    public interface SelectCallback { void dispatch(int index); }

    private SelectCallback selectListener;
    private int selected;

    public TabStrip(Context context) {
        super(context);
    }

    public void addTab(View tab) {
        addView(tab, new LayoutParams(-1, -1));
        tab.setVisibility(getChildCount() - 1 == selected ? VISIBLE : GONE);
    }

    public void selectTab(int index, boolean smooth) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
        if (selectListener != null) selectListener.dispatch(index);
    }

    /** Tabs here have no headers to size, so all tabs already share the strip's full width. */
    public void setEqualWidth(boolean equal) {}

    public void setSelectListener(SelectCallback listener) { selectListener = listener; }
}
