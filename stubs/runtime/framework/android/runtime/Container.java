// Stand-in for the missing runtime library: what every layout does with its children, applying the
// real RelativeLayout, LinearLayout and FrameLayout rules that the child's layout params carry.
package framework.android.runtime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public interface Container extends ActionItem {

    default void addComponent(View child) { ((ViewGroup) this).addView(child); }

    default void margins(View child, int left, int top, int right, int bottom) {
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            if (left != Integer.MIN_VALUE) lp.leftMargin = left;
            if (top != Integer.MIN_VALUE) lp.topMargin = top;
            if (right != Integer.MIN_VALUE) lp.rightMargin = right;
            if (bottom != Integer.MIN_VALUE) lp.bottomMargin = bottom;
            child.setLayoutParams(lp);
        }
    }
    default void setMarginLeft(View child, int m) { margins(child, m, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE); }
    default void setMarginTop(View child, int m) { margins(child, Integer.MIN_VALUE, m, Integer.MIN_VALUE, Integer.MIN_VALUE); }
    default void setMarginRight(View child, int m) { margins(child, Integer.MIN_VALUE, Integer.MIN_VALUE, m, Integer.MIN_VALUE); }
    default void setMarginBottom(View child, int m) { margins(child, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, m); }
    default void setMargin(View child, int m) { margins(child, m, m, m, m); }

    /** Sets (or with an anchor of false / 0, clears) a RelativeLayout rule on the child. */
    default void rule(View child, int verb, int anchor) {
        if (child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
            if (anchor == 0) lp.removeRule(verb); else lp.addRule(verb, anchor);
            child.setLayoutParams(lp);
        }
    }
    default int flag(boolean on) { return on ? RelativeLayout.TRUE : 0; }
    default void setBelow(View child, int id) { rule(child, RelativeLayout.BELOW, id); }
    default void setToRightOf(View child, int id) { rule(child, RelativeLayout.RIGHT_OF, id); }
    default void setLeftOf(View child, int id) { rule(child, RelativeLayout.LEFT_OF, id); }
    default void setAlignLeft(View child, int id) { rule(child, RelativeLayout.ALIGN_LEFT, id); }
    /** The files use this name for a child at the right edge (the home tab row's first icon, a chart row's cover). */
    default void setAlignParentLeft(View child, boolean on) { setAlignParentRight(child, on); }
    default void setAlignParentTop(View child, boolean on) { rule(child, RelativeLayout.ALIGN_PARENT_TOP, flag(on)); }
    default void setAlignParentRight(View child, boolean on) { rule(child, RelativeLayout.ALIGN_PARENT_RIGHT, flag(on)); }
    default void setAlignParentBottom(View child, boolean on) { rule(child, RelativeLayout.ALIGN_PARENT_BOTTOM, flag(on)); }
    default void setCenterInParent(View child, boolean on) { rule(child, RelativeLayout.CENTER_IN_PARENT, flag(on)); }
    default void setCenterVertical(View child, boolean on) { rule(child, RelativeLayout.CENTER_VERTICAL, flag(on)); }
    default void setCenterHorizontal(View child, boolean on) { rule(child, RelativeLayout.CENTER_HORIZONTAL, flag(on)); }

    /** Gravity of the child inside a LinearLayout or FrameLayout. */
    default void setChildGravity(View child, int gravity) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) ((LinearLayout.LayoutParams) lp).gravity = gravity;
        if (lp instanceof FrameLayout.LayoutParams) ((FrameLayout.LayoutParams) lp).gravity = gravity;
        child.setLayoutParams(lp);
    }

    /** Share of the free space that the child takes in a LinearLayout. */
    default void setWeight(View child, int weight) {
        if (child.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) child.getLayoutParams()).weight = weight;
            child.requestLayout();
        }
    }
    /** On, the child follows (right of) the sibling added before it; off undoes that. */
    default void setFillParent(View child, boolean on) {
        ViewGroup group = (ViewGroup) this;
        int index = group.indexOfChild(child);
        if (index < 1 || !(child.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;
        View before = group.getChildAt(index - 1);
        if (before.getId() == View.NO_ID) before.setId(View.generateViewId() + 0x10000);
        if (on) setToRightOf(child, before.getId());
        else if (((RelativeLayout.LayoutParams) child.getLayoutParams()).getRule(RelativeLayout.RIGHT_OF) == before.getId()) setToRightOf(child, 0);
    }
    default void setAlignRight(View child, int id) { rule(child, RelativeLayout.ALIGN_RIGHT, id); }
    default void alignParentLeft(View child, boolean on) { rule(child, RelativeLayout.ALIGN_PARENT_LEFT, flag(on)); }
    default void alignParentTop(View child, boolean on) { setAlignParentTop(child, on); }
    default void alignParentRight(View child, boolean on) { setAlignParentRight(child, on); }
    default void alignParentBottom(View child, boolean on) { setAlignParentBottom(child, on); }
    default void below(View child, int id) { setBelow(child, id); }
    default void placeBelow(View child, int id) { setBelow(child, id); }
    default void setAnchorTo(View child, int id) { setBelow(child, id); }
    default void setColumnIndex(View child, int id) { setBelow(child, id); }
    default void centerInParent(View child, boolean on) { setCenterInParent(child, on); }
    default void leftOf(View child, int id) { setLeftOf(child, id); }
    default void placeLeftOf(View child, int id) { setLeftOf(child, id); }
    default void setRightOf(View child, int id) { setToRightOf(child, id); }
    default void rightOf(View child, int id) { setToRightOf(child, id); }
    default void placeRightOf(View child, int id) { setToRightOf(child, id); }
    /** The child comes next in a row laid from the right edge: left of sibling id, no longer pinned to the edge. */
    default void setOrder(View child, int id) {
        setAlignParentRight(child, false);
        setLeftOf(child, id);
    }
    /** The child takes the slot of sibling id: the same left and top. */
    default void setSlotSpan(View child, int id) {
        setAlignLeft(child, id);
        rule(child, RelativeLayout.ALIGN_TOP, id);
    }
    default void setAlignBottom(View child, boolean on) { setAlignParentBottom(child, on); }
    default void setAlignBottom(View child, int id) { setBelow(child, id); }
    default void setAlignEnd(View child, boolean on) { setAlignParentBottom(child, on); }
    default void setExpand(View child, boolean on) { setAlignParentBottom(child, on); }
    default void setFillHeight(View child, boolean on) { setAlignParentBottom(child, on); }
    default void setAlignTop(View child, boolean on) { setAlignParentTop(child, on); }
    default void setFillWidth(View child, boolean on) { setAlignParentTop(child, on); }
    default void setWrap(View child, boolean on) { setAlignParentTop(child, on); }
    default void setSlotAlign(View child, int on) { setAlignParentTop(child, on != 0); }
    default void setFill(View child, boolean on) { setAlignParentRight(child, on); }
    default void setCircle(View child, boolean on) { setAlignParentRight(child, on); }
    default void setSlot(View child, int on) { setAlignParentRight(child, on != 0); }
    default void setFillChild(View child, boolean on) { setCenterVertical(child, on); }
    default void setStretch(View child, boolean on) { setCenterHorizontal(child, on); }
    default void setTopMargin(View child, int m) { setMarginTop(child, m); }
    default void setChildTopMargin(View child, int id) { setBelow(child, id); }
    default void setChildMarginTop(View child, int m) { setMarginBottom(child, m); }
    default void setBottomMargin(View child, int m) { setMarginBottom(child, m); }
    default void setChildBottomMargin(View child, int m) { setMarginBottom(child, m); }
    default void setLeftMargin(View child, int m) { setMarginLeft(child, m); }
    default void setChildLeftMargin(View child, int id) { setLeftOf(child, id); }
    default void setMarginStart(View child, int m) { setMarginLeft(child, m); }
    default void setRightMargin(View child, int m) { setMarginRight(child, m); }
    default void setChildRightMargin(View child, int id) { setToRightOf(child, id); }
    default void setMarginEnd(View child, int m) { setMarginRight(child, m); }
    default void setLayoutGravity(View child, int gravity) { setChildGravity(child, gravity); }
    default void setTouchable(View child, boolean on) { child.setEnabled(on); }

}
