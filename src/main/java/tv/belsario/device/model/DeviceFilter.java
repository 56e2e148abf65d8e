package tv.belsario.device.model;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

import tv.belsario.device.discovery.SsdpInstance;

/**
 * A regular expression on one of a device's public String fields.
 */
public class DeviceFilter {

    public String property;
    public String matcher;

    public DeviceFilter(String property, String matcher) {
        this.property = property;
        this.matcher = matcher;
    }

    /**
     * True when any filter's expression is found in the field that it names.
     */
    public static boolean matches(SsdpInstance instance, List<DeviceFilter> filters) {
        // An empty list matches nothing.
        for (DeviceFilter filter : filters) {
            try {
                // getField finds public fields only, inherited ones included. A private or unknown
                // name is skipped.
                Field field = instance.getClass().getField(filter.property);
                Object value = field.get(instance);
                // Uses find, so the expression may match anywhere in the value: "^TV" matches
                // friendlyName "TV Room". A field that is not a String never matches.
                if (value instanceof String && Pattern.compile(filter.matcher).matcher((String) value).find()) {
                    return true;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // a filter on a field the device does not have matches nothing
            }
        }
        return false;
    }
}
