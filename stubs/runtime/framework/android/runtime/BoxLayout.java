// Stand-in for the missing runtime library: another name for the layout (LayoutBox).
package framework.android.runtime;

import android.content.Context;

public class BoxLayout extends LayoutBox {
    public BoxLayout(Context context) {
        super(context);
    }
}
