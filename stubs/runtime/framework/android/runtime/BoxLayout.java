// Stand-in for the missing runtime library: another name for the layout (LayoutBox).
package framework.android.runtime;

import android.content.Context;
import android.view.View;

public class BoxLayout extends LayoutBox {
    public BoxLayout(Context context) {
        super(context);
    }

    /** In this layout a weight places the child right after the sibling of that number (a row's texts after its cover). */
    @Override
    public void setWeight(View child, int weight) { setToRightOf(child, weight); }
}
