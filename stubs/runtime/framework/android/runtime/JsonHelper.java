// Stand-in for the missing runtime library: JSON helpers over Android's org.json; bad input gives
// an empty object, array or string, never an exception.
package framework.android.runtime;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
    public static JSONObject parseObject(String text) { return parse(text); }

    public static String getString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key, "");
    }

    public static JSONObject getObject(JSONObject object, String key) {
        JSONObject value = object == null ? null : object.optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }
    public static JSONObject getJSONObject(JSONObject object, String key) { return getObject(object, key); }
    public static JSONObject getJsonObject(JSONObject object, String key) { return getObject(object, key); }

    public static JSONArray getArray(JSONObject object, String key) {
        JSONArray value = object == null ? null : object.optJSONArray(key);
        return value == null ? new JSONArray() : value;
    }
    public static JSONArray getJSONArray(JSONObject object, String key) { return getArray(object, key); }
    public static JSONArray getJsonArray(JSONObject object, String key) { return getArray(object, key); }
}
