// Stand-in for the missing runtime library: formats milliseconds with a pattern such as "mm:ss".
package framework.android.runtime;

public class TimeFormatter {
    public static String format(int millis, String pattern) {
        int seconds = millis / 1000;
        return pattern.replace("mm", String.format("%02d", seconds / 60)).replace("ss", String.format("%02d", seconds % 60));
    }
}
