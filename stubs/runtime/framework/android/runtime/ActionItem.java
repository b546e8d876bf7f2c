// Stand-in for the missing runtime library: what every component (a real android.view.View) can do.
package framework.android.runtime;

import android.graphics.Outline;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

public interface ActionItem {

    interface ClickListener { void dispatch(); }
    interface OnClickListener extends ClickListener {}
    interface ClickCallback extends ClickListener {}
    interface TouchListener { boolean dispatch(MotionEvent event); }

    default View view() { return (View) this; }

    default ViewGroup.LayoutParams params() {
        ViewGroup.LayoutParams lp = view().getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(-2, -2);
        }
        return lp;
    }

    default void setWidth(int width) {
        ViewGroup.LayoutParams lp = params();
        lp.width = width;
        view().setLayoutParams(lp);
    }

    default void setHeight(int height) {
        ViewGroup.LayoutParams lp = params();
        lp.height = height;
        view().setLayoutParams(lp);
    }

    default void setMinHeight(int height) { view().setMinimumHeight(Math.max(height, 0)); }

    default void setPadding(int padding) { view().setPadding(padding, padding, padding, padding); }

    default void setVisible(boolean visible) { view().setVisibility(visible ? View.VISIBLE : View.GONE); }

    default void setAlpha(double alpha) { view().setAlpha((float) alpha); }

    default void setRotation(double degrees) { view().setRotation((float) degrees); }

    default void setTranslationX(double x) { view().setTranslationX((float) x); }

    /** Children are drawn in the order they are added, so a later text shows over an earlier image: no effect. */
    default void setZIndex(int z) {}

    default void setTouchEnabled(boolean enabled) { view().setEnabled(enabled); }

    /** Rounds the corners of the view by clipping it to a rounded outline. */
    default void setCornerRadius(int radius) {
        view().setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view().setClipToOutline(radius > 0);
    }
    default void setRadius(int radius) { setCornerRadius(radius); }
    default void setCorner(int radius) { setCornerRadius(radius); }

    /** Clips the view to a circle (an oval in its bounds). */
    default void setCircle(boolean circle) {
        view().setOutlineProvider(circle ? new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setOval(0, 0, v.getWidth(), v.getHeight());
            }
        } : ViewOutlineProvider.BACKGROUND);
        view().setClipToOutline(circle);
    }
    default void setRounded(boolean rounded) { setCircle(rounded); }

    default void setClickListener(ClickListener listener) {
        view().setOnClickListener(listener == null ? null : v -> listener.dispatch());
    }
    default void setOnClickListener(ClickListener listener) { setClickListener(listener); }

    default void setOnTouchListener(TouchListener listener) {
        view().setOnTouchListener(listener == null ? null : (v, e) -> listener.dispatch(e));
    }
    default void setComponentId(int id) { view().setId(id); }
    default void setViewId(int id) { setComponentId(id); }

    /** The view's own top margin in its parent. */
    default void setMarginTop(int margin) {
        ViewGroup.LayoutParams lp = params();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = margin;
            view().setLayoutParams(lp);
        }
    }

    /** The view's gravity in a LinearLayout or FrameLayout parent; a negative value keeps it. */
    default void setGravity(int gravity) {
        ViewGroup.LayoutParams lp = params();
        if (gravity >= 0 && lp instanceof android.widget.LinearLayout.LayoutParams) ((android.widget.LinearLayout.LayoutParams) lp).gravity = gravity;
        if (gravity >= 0 && lp instanceof android.widget.FrameLayout.LayoutParams) ((android.widget.FrameLayout.LayoutParams) lp).gravity = gravity;
        view().setLayoutParams(lp);
    }

    default void setScrollEnabled(boolean enabled) { view().setNestedScrollingEnabled(enabled); }
    default void setScrollable(boolean enabled) { setScrollEnabled(enabled); }
    default void setOverScrollEnabled(boolean enabled) { view().setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER); }
    default void setScrollBarEnabled(boolean enabled) { view().setVerticalScrollBarEnabled(enabled); }
    default void setScrollBarVisible(boolean enabled) { setScrollBarEnabled(enabled); }

    /** The press effect: a ripple over the view. */
    default void setClickEffect(boolean on) {
        view().setForeground(on ? new android.graphics.drawable.RippleDrawable(android.content.res.ColorStateList.valueOf(0x33000000), null, null) : null);
    }
    default void setRippleEnabled(boolean on) { setClickEffect(on); }

    default void setClickCallback(ClickListener listener) { setClickListener(listener); }

}
