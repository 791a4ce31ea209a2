/*
 * Stand-in for cn.trinea's JSONUtils (trinea android-common, not served by the registries here):
 * the lookups the app calls, each answering the default when the object is null or the key is
 * absent or of another type.
 */
package cn.trinea.android.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtils {
    public static String getString(JSONObject json, String key, String defaultValue) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        Object value = json == null ? null : json.opt(key);
        return value instanceof JSONArray ? (JSONArray) value : defaultValue;
    }

    public static JSONObject getJsonArrayItem(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
