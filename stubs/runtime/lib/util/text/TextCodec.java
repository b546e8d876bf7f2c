// Stand-in for the missing runtime library: turns list values into text.
package lib.util.text;

public class TextCodec {
    public static String toText(Object value) { return String.valueOf(value); }
    public static String decode(Object value) { return toText(value); }
    public static String encode(Object value) { return toText(value); }
    public static String encodeName(Object value) { return toText(value); }
    public static String format(Object value) { return toText(value); }
    public static String stringOf(Object value) { return toText(value); }
    public static String stringify(Object value) { return toText(value); }
    public static String toPath(Object value) { return toText(value); }
}
