// Stand-in for the missing runtime library: the relative layout (a real RelativeLayout).
package framework.android.runtime;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutBox extends RelativeLayout implements Container {
    public LayoutBox(Context context) {
        super(context);
    }

    /**
     * An anchor that no child holds as its id names the child of that number, the first being 1.
     * A text is placed by the images and panels it labels, so for a text only those are counted.
     * Left of, right of, above or below a number past the children is next to the first child (a
     * page's header, a header's title, a row's content).
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            int[] rules = ((LayoutParams) getChildAt(i).getLayoutParams()).getRules();
            for (int verb = 0; verb < rules.length; verb++) {
                if (rules[verb] > 0) number(verb, rules[verb], getChildAt(i));
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    private void number(int verb, int anchor, View owner) {
        View target = null;
        int n = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == anchor) return;
            if (target == null && !(owner instanceof TextView && child instanceof TextView) && ++n == anchor) target = child;
        }
        if (target == null && verb <= BELOW) target = getChildAt(0);
        if (target == null || target == owner) return;
        if (target.getId() == NO_ID) target.setId(anchor);
        else ((LayoutParams) owner.getLayoutParams()).addRule(verb, target.getId());
    }
}
