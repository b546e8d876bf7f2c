// Stand-in for the missing runtime library: the touch actions.
package framework.android.runtime;

import android.view.MotionEvent;

public class TouchAction {
    public static final int PRESS = MotionEvent.ACTION_DOWN;
    public static final int MOVE = MotionEvent.ACTION_MOVE;
}
