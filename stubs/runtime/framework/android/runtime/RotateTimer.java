// Stand-in for the missing runtime library: another name for Ticker.
package framework.android.runtime;

public class RotateTimer extends Ticker {
    public interface TickCallback extends Callback {}

    public void setTickListener(TickCallback callback) { setCallback(callback); }
    public void setDelay(int delay) { postDelay(delay); }
}
