package tv.belsario.api.analytics;

import org.json.JSONObject;

/**
 * Implemented by the app to hear analytics events.
 */
public interface BelsarioAnalyticsListener {

    /**
     * Receives each event's type with its parameters as a JSON object.
     */
    void onAnalyticsEvent(BelsarioAnalyticsManager.VZBAnalyticsEventType eventType, JSONObject params);
}
