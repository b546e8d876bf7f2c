// Stand-in for the missing runtime library: the frame (a real FrameLayout) that can also place a child
// at a share of its width and height.
package framework.android.runtime;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class FrameView extends FrameLayout implements Container {
    private final Map<View, float[]> ratios = new HashMap<>();

    public FrameView(Context context) {
        super(context);
    }

    private float[] ratio(View child) {
        requestLayout();
        return ratios.computeIfAbsent(child, c -> new float[2]);
    }

    public void setLeftRatio(View child, double share) { ratio(child)[0] = (float) share; }
    public void setTopRatio(View child, double share) { ratio(child)[1] = (float) share; }
    public void setLeftPercent(View child, double share) { setLeftRatio(child, share); }
    public void setTopPercent(View child, double share) { setTopRatio(child, share); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Map.Entry<View, float[]> entry : ratios.entrySet()) {
            View child = entry.getKey();
            int x = (int) (entry.getValue()[0] * getWidth());
            int y = (int) (entry.getValue()[1] * getHeight());
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
