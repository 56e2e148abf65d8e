/*
 * Singleton store of the custom attributes as one JSONObject. setCustomAttributes replaces the
 * whole set, and addCustomAttributes merges keys in, with a later value overwriting one of the
 * same name. Every method synchronizes on the instance.
 */
package tv.belsario.utils.model.session.app;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's custom attributes, added to each metrics event.
 */
public class AppSessionModel {

    private static AppSessionModel instance;

    private JSONObject customAttributes = new JSONObject();

    public static synchronized AppSessionModel getInstance() {
        if (instance == null) {
            instance = new AppSessionModel();
        }
        return instance;
    }

    public synchronized void setCustomAttributes(JSONObject attributes) {
        // Cleared before the merge, so passing null empties the attributes instead of leaving the
        // old ones.
        customAttributes = new JSONObject();
        addCustomAttributes(attributes);
    }

    public synchronized void addCustomAttributes(JSONObject attributes) {
        if (attributes == null) {
            return;
        }
        Iterator<String> keys = attributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                customAttributes.put(key, attributes.get(key));
            } catch (JSONException e) {
                // keys() only gives keys that are there
            }
        }
    }

    public synchronized JSONObject getCustomAttributes() {
        return customAttributes;
    }
}
