// Stand-in for the missing runtime library: another name for the layout (LayoutBox).
package framework.android.runtime;

import android.content.Context;

public class LayoutPanel extends LayoutBox {
    public LayoutPanel(Context context) {
        super(context);
    }
}
