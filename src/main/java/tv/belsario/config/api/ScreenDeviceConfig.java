/*
 * Reads one screen's entry of the config: its streamInfo object becomes a flat map of strings, and
 * a filter array becomes DeviceFilter objects.
 */
package tv.belsario.config.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.device.model.DeviceFilter;

/**
 * One device's entry in the config's data.items.devices.
 */
public class ScreenDeviceConfig {

    public HashMap<String, String> mStreamInfo = new HashMap<>();

    public ScreenDeviceConfig() {
    }

    /**
     * A missing streamInfo leaves the map empty. Values go through optString, so a number 30 is
     * stored as the text "30".
     */
    ScreenDeviceConfig(JSONObject json) {
        JSONObject streamInfo = json.optJSONObject("streamInfo");
        if (streamInfo != null) {
            for (String key : streamInfo.keySet()) {
                mStreamInfo.put(key, streamInfo.optString(key));
            }
        }
    }

    /**
     * Filters keep the array's order. A non-object entry, or a missing property or matcher, throws
     * JSONException, and then no list is returned.
     */
    public static List<DeviceFilter> deserializeFilters(JSONArray filters) throws JSONException {
        List<DeviceFilter> result = new ArrayList<>();
        for (int i = 0; i < filters.length(); i++) {
            JSONObject filter = filters.getJSONObject(i);
            result.add(new DeviceFilter(filter.getString("property"), filter.getString("matcher")));
        }
        return result;
    }
}
