// Stand-in for the missing runtime library: another name for ChartListView.
package framework.android.runtime;

import android.content.Context;

public class AdapterListComponent extends ChartListView {
    public AdapterListComponent(Context context) {
        super(context);
    }
}
