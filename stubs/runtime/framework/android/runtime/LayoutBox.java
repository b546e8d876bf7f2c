// Stand-in for the missing runtime library: the relative layout (a real RelativeLayout).
package framework.android.runtime;

import android.content.Context;
import android.widget.RelativeLayout;

public class LayoutBox extends RelativeLayout implements Container {
    public LayoutBox(Context context) {
        super(context);
    }
}
