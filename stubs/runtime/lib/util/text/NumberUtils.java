// Stand-in for the missing runtime library: number to plain decimal text, the text the pages use
// for playlist file names.
package lib.util.text;

public class NumberUtils {
    public static String toString(int number) { return Integer.toString(number); }
    public static String format(int number) { return toString(number); }
    public static String formatIndex(int number) { return toString(number); }
    public static String formatNumber(int number) { return toString(number); }
    public static String intToString(int number) { return toString(number); }
    public static String intToText(int number) { return toString(number); }
    public static String toText(int number) { return toString(number); }
}
