// Stand-in for the missing runtime library: the text label (a real TextView).
package framework.android.runtime;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

public class TextLabel extends TextView implements ActionItem {
    public TextLabel(Context context) {
        super(context);
    }

    public void setBold(boolean bold) { setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL); }

    public void setMarquee(boolean marquee) {
        setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : null);
        setSelected(marquee);
    }
}
