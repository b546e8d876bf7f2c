// Stand-in for the missing runtime library: the linear group (a real LinearLayout, horizontal unless
// set vertical).
package framework.android.runtime;

import android.content.Context;
import android.widget.LinearLayout;

public class ScrollGroup extends LinearLayout implements Container {
    public ScrollGroup(Context context) {
        super(context);
    }

    public void setVertical(boolean vertical) { setOrientation(vertical ? VERTICAL : HORIZONTAL); }
    public void setFillViewport(boolean vertical) { setVertical(vertical); }

    /** A centred group is a column with its children in the middle. */
    public void setCentered(boolean centered) {
        setVertical(centered);
        setGravity(centered ? android.view.Gravity.CENTER : android.view.Gravity.START | android.view.Gravity.TOP);
    }

}
