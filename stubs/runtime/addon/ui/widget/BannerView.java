// Stand-in for the missing runtime library: the pull-to-refresh container (a FrameLayout); pulling
// its content down past a threshold calls the refresh listener.
package addon.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import framework.android.runtime.Container;

public class BannerView extends FrameLayout implements Container {
    public interface OnRefreshListener { void dispatch(); }
    public interface OnChangeListener extends OnRefreshListener {}
    public interface RefreshCallback extends OnRefreshListener {}
    public interface RefreshListener extends OnRefreshListener {}

    private static final int PULL = 150;
    private OnRefreshListener refreshListener;
    private float downY;
    private boolean refreshEnabled = true;

    public BannerView(Context context) {
        super(context);
    }

    public void setOnRefreshListener(OnRefreshListener listener) { refreshListener = listener; }
    public void setOnChangeListener(OnRefreshListener listener) { setOnRefreshListener(listener); }
    public void setRefreshCallback(OnRefreshListener listener) { setOnRefreshListener(listener); }

    /** Ends the refresh: the content pulled down while refreshing moves back. */
    public void finishRefresh() {
        if (getChildCount() > 0) getChildAt(0).setTranslationY(0);
    }
    public void reset() { finishRefresh(); }
    public void clear() { finishRefresh(); }
    public void hideProgress() { finishRefresh(); }

    public void setRefreshEnabled(boolean enabled) { refreshEnabled = enabled; }

    /** Settings of the banner and list modes, which this container does not have: no effect. */
    public void setLoadMoreEnabled(boolean enabled) {}
    public void setAutoScroll(boolean on) {}
    public void setAutoPlay(boolean on) {}
    public void setLoop(boolean on) {}
    public void setLooping(boolean on) {}
    public void setShowIndicator(boolean on) {}
    public void setDividerVisible(boolean on) {}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        return refreshEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() - downY > PULL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (refreshEnabled && event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() - downY > PULL) {
            if (getChildCount() > 0) getChildAt(0).setTranslationY(PULL / 2f);
            if (refreshListener != null) refreshListener.dispatch();
        }
        return true;
    }
}
