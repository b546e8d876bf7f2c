// Stand-in for the missing runtime library: text helpers.
package lib.util.text;

public class StringUtils {
    /** The text after the first start up to the next end; "" when either is missing. */
    public static String between(String text, String start, String end, boolean ignoreCase) {
        if (text == null || start == null || end == null) return "";
        String haystack = ignoreCase ? text.toLowerCase() : text;
        int from = haystack.indexOf(ignoreCase ? start.toLowerCase() : start);
        if (from < 0) return "";
        from += start.length();
        int to = haystack.indexOf(ignoreCase ? end.toLowerCase() : end, from);
        return to < 0 ? "" : text.substring(from, to);
    }
    public static String extract(String text, String start, String end, boolean ignoreCase) { return between(text, start, end, ignoreCase); }
    public static String extractBetween(String text, String start, String end, boolean ignoreCase) { return between(text, start, end, ignoreCase); }
    public static String substringBetween(String text, String start, String end, boolean ignoreCase) { return between(text, start, end, ignoreCase); }

    public static String[] split(String text, String separator) { return text.split(java.util.regex.Pattern.quote(separator), -1); }

    public static boolean isEqual(CharSequence a, CharSequence b) { return a == null ? b == null : b != null && a.toString().equals(b.toString()); }
    public static boolean isSame(CharSequence a, CharSequence b) { return isEqual(a, b); }

    public static boolean contains(String text, String part) { return text != null && part != null && text.contains(part); }

    /** The number in the given radix; 0 when the text is not one. */
    public static int parseInt(String text, int radix) {
        try {
            return Integer.parseInt(text.trim(), radix);
        } catch (Exception e) {
            return 0;
        }
    }
}
