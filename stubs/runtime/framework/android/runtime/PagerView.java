// Stand-in for the missing runtime library: a plain container (a real FrameLayout).
package framework.android.runtime;

import android.content.Context;
import android.widget.FrameLayout;

public class PagerView extends FrameLayout implements Container {
    public PagerView(Context context) {
        super(context);
    }
}
