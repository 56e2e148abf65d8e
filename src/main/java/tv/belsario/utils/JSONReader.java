package tv.belsario.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads values at dotted paths ("data.items.sdkMode"); a null object, a missing step or a wrong
 * type gives the fallback.
 */
public class JSONReader {

    private static Object get(JSONObject json, String path) {
        Object value = json;
        // The dot is escaped because split takes a regex. A step that lands on a non-object, such
        // as an array, ends the walk with null.
        for (String step : path.split("\\.")) {
            if (!(value instanceof JSONObject)) {
                return null;
            }
            value = ((JSONObject) value).opt(step);
        }
        return value;
    }

    public static boolean getBoolean(JSONObject json, String path, boolean fallback) {
        Object value = get(json, path);
        // Only a real JSON boolean counts, so the string "true" gives the fallback.
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public static JSONArray getJSONArray(JSONObject json, String path, JSONArray fallback) {
        Object value = get(json, path);
        return value instanceof JSONArray ? (JSONArray) value : fallback;
    }
}
