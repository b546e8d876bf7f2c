// Stand-in for the missing runtime library: the crash handler, which logs an uncaught exception
// before handing it on to the handler that was there before.
package tdr.util;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashHandler getInstance() { return INSTANCE; }

    public void init() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        android.util.Log.e("CrashHandler", "uncaught in " + thread.getName(), error);
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
