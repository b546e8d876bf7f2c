// Stand-in for the missing runtime library: a Handler timer. postDelay(ms) runs the callback once
// after ms on the UI thread, replacing any pending run; a delay of 0 stops it.
package framework.android.runtime;

import android.os.Handler;
import android.os.Looper;

public class Ticker {
    public interface Callback { void dispatch(); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback callback;
    private final Runnable tick = () -> {
        if (callback != null) callback.dispatch();
    };

    public void setCallback(Callback callback) { this.callback = callback; }

    public void postDelay(int delay) {
        handler.removeCallbacks(tick);
        if (delay > 0) handler.postDelayed(tick, delay);
    }
}
