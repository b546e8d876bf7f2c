// Stand-in for the missing runtime library: another name for ChartListView.
package framework.android.runtime;

import android.content.Context;

public class ListComponent extends ChartListView {
    public ListComponent(Context context) {
        super(context);
    }
}
