package tv.belsario.metrics;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.device.discovery.tags.TagManager;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Logger;
import tv.belsario.utils.ads.MobileCacheAdvertisingIdClient;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Sends the SDK's metrics events as broadcasts to the app, while started.
 */
public class MetricsAdapter {

    private static final String logTag = "MetricsAdapter";

    private static Context context;

    /**
     * Volatile so that start or disable on one thread takes effect for senders on any other
     * thread.
     */
    private static volatile boolean started = false;

    public static void init(Context appContext) {
        // Keeps the application context rather than the caller's, so an activity passed here is
        // not retained.
        context = appContext.getApplicationContext();
    }

    public static void start() {
        started = true;
    }

    public static void disable() {
        started = false;
    }

    public static void sendPlayInitiatedMetric(Object video) {
        sendMetric(MetricsEvent.PLAY_INITIATED);
    }

    public static void sendMetric(MetricsEvent event) {
        // The event is dropped silently when metrics are not started, all events are switched off,
        // or init has not run.
        if (!started || MetricsDisableWorker.disableAllEvents || context == null) {
            return;
        }
        try {
            // Parsing the attributes' string form gives a new object, so the keys added below do
            // not change the session's attributes. EVENT, TAGS and ADVERTISING_ID overwrite any
            // attributes with the same names.
            JSONObject json = new JSONObject(AppSessionModel.getInstance().getCustomAttributes().toString());
            json.put("EVENT", event.toString());
            json.put("TAGS", new JSONArray(TagManager.getInstance().getTags()));
            String advertisingId = MobileCacheAdvertisingIdClient.getInstance().getAdvertisingId();
            if (advertisingId != null) {
                json.put("ADVERTISING_ID", advertisingId);
            }
            Intent intent = new Intent("tv.belsario.METRICS_EVENT_NOTIFICATION");
            intent.putExtra("tv.belsario.EXTRA.METRICS_EVENT", json.toString());
            // Limits delivery to receivers in the app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (JSONException e) {
            // When the JSON cannot be built, the error is logged and no broadcast is sent.
            Logger.e(logTag, "Could not build metrics event " + event + ": " + e);
        }
    }
}
