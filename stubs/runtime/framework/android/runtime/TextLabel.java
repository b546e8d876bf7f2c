// Stand-in for the missing runtime library: the text label (a real TextView).
package framework.android.runtime;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

public class TextLabel extends TextView implements ActionItem {
    /** Unless a gravity is given, the text sits at the start, in the middle of the label's height. */
    public TextLabel(Context context) {
        super(context);
        setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
    }

    /** As for every component, the width and height are layout sizes: -1 fills, -2 wraps. */
    @Override
    public void setWidth(int width) { ActionItem.super.setWidth(width); }

    @Override
    public void setHeight(int height) { ActionItem.super.setHeight(height); }

    public void setBold(boolean bold) { setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL); }

    public void setMarquee(boolean marquee) {
        setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : null);
        setSelected(marquee);
    }
}
