// Stand-in for the missing runtime library: a plain container (a real FrameLayout).
package framework.android.runtime;

import android.content.Context;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout implements Container {
    public PanelView(Context context) {
        super(context);
    }
}
