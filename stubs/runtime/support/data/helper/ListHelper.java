// Stand-in for the missing runtime library: list helpers. Reading past the end gives null.
package support.data.helper;

import java.util.List;

public class ListHelper {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void add(List list, Object value) { list.add(value); }
    public static void clear(List<?> list) { list.clear(); }
    public static <T> T get(List<T> list, int index) { return index >= 0 && index < list.size() ? list.get(index) : null; }
    public static int size(List<?> list) { return list.size(); }
}
