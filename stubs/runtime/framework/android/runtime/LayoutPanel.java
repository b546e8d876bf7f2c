// Stand-in for the missing runtime library: another name for the layout (LayoutBox).
package framework.android.runtime;

import android.content.Context;
import android.view.View;

public class LayoutPanel extends LayoutBox {
    public LayoutPanel(Context context) {
        super(context);
    }

    /** In this layout the name holds a child to the bottom edge (a row's artist under its title). */
    @Override
    public void setFillWidth(View child, boolean on) { setAlignParentBottom(child, on); }
}
