// Stand-in for the missing runtime library: reads a touch event.
package framework.android.runtime;

import android.view.MotionEvent;

public class MotionHelper {
    public static float getX(MotionEvent event, int pointer) { return event.getX(pointer); }
    public static int getAction(MotionEvent event) { return event.getActionMasked(); }
}
