// Stand-in for the missing runtime library: the vertical list (a real ListView).
package framework.android.runtime;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

public class ChartListView extends ListView implements Lists {
    private final Rows rows = new Rows();

    public ChartListView(Context context) {
        super(context);
        setAdapter(rows);
    }

    @Override
    public Rows rows() { return rows; }
    public void setDividerColor(int color) {
        int height = getDividerHeight();
        setDivider(new ColorDrawable(color));
        setDividerHeight(height);
    }

    public void setDividerVisible(boolean visible) { setDividerHeight(visible ? 1 : 0); }
    public void setDividerEnabled(boolean visible) { setDividerVisible(visible); }
    public void setShowDivider(boolean visible) { setDividerVisible(visible); }
    public void setSpacing(int height) { setDividerHeight(height); }

    public void setHeaderVisible(boolean visible) { setHeaderDividersEnabled(visible); }
    public void setFooterVisible(boolean visible) { setFooterDividersEnabled(visible); }

}
