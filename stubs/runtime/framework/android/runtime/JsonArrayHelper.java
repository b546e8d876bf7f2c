// Stand-in for the missing runtime library: JSON array helpers over Android's org.json; bad input
// gives an empty array or object, never an exception.
package framework.android.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonArrayHelper {
    public static JSONArray parse(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static int length(JSONArray array) { return array == null ? 0 : array.length(); }
    public static int size(JSONArray array) { return length(array); }

    /** The element at index; an empty object when there is none. */
    public static Object get(JSONArray array, int index) {
        Object value = array == null ? null : array.opt(index);
        return value == null ? new JSONObject() : value;
    }
    public static Object getItem(JSONArray array, int index) { return get(array, index); }

    public static JSONObject getObject(JSONArray array, int index) {
        JSONObject value = array == null ? null : array.optJSONObject(index);
        return value == null ? new JSONObject() : value;
    }
    public static JSONObject getJSONObject(JSONArray array, int index) { return getObject(array, index); }
    public static JSONObject getJsonObject(JSONArray array, int index) { return getObject(array, index); }
}
