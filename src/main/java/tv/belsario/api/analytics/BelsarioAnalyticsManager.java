/*
 * Turns metrics broadcasts into analytics callbacks for registered listeners. The constructor
 * registers a receiver for the metrics action, and each received intent goes to onMetricsEvent.
 * That method parses the JSON extra and reads its "EVENT" name. For the two known events it maps
 * the name to an enum value and calls every non-null listener. Listeners sit in a copy-on-write
 * set, so adding or removing one during a notification does not disturb the loop already running.
 * enable and disable only flip a static flag on MetricsDisableWorker, which every instance shares.
 */
package tv.belsario.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.utils.Logger;

public class BelsarioAnalyticsManager {

    private final static String logTag = BelsarioAnalyticsManager.class.getSimpleName();

    private Context context;
    /**
     * Public and mutable, so callers can also change it directly. Being a set, it holds each
     * listener once.
     */
    public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners;

    // Broadcast receiver for metrics events
    private BroadcastReceiver metricsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Delegates to the public method, so the same parsing can also be run with an intent
            // built by hand.
            onMetricsEvent(intent);
        }
    };

    /**
     * Enum values that listeners receive; only these two events are ever forwarded.
     */
    public enum VZBAnalyticsEventType
    {
        VZBAnalyticsEventTypeCastIntroductionCardShown,
        VZBAnalyticsEventTypeSmartInstallCardShown
    };

    public BelsarioAnalyticsManager(Context context) {
        this.context = context;
        // The set is created before the receiver is registered, so a delivered event never reaches
        // notifyListeners while the field is still null.
        mAnalyticsEventListeners = new CopyOnWriteArraySet<>();
        registerMetricsReceiver(context);
    }

    private void registerMetricsReceiver(Context context) {
        // Registered with the context rather than LocalBroadcastManager, but not exported, so this
        // receiver takes this action only from this app's own broadcasts.
        context.registerReceiver(metricsReceiver,
                new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    private void notifyListeners(VZBAnalyticsEventType eventType)
    {
        // Iterates over a snapshot taken when the loop starts, so a listener added during this
        // loop is not called until the next event.
        for (BelsarioAnalyticsListener listener : mAnalyticsEventListeners)
        {
            // CopyOnWriteArraySet accepts null, so a null passed to addAnalyticsListener can be
            // stored; it is skipped here.
            if (listener != null)
            {
                Logger.i(logTag, "Notifying listener=" + listener + " with eventType=" + eventType);
                // The second argument is always null from this class.
                listener.onAnalyticsEvent(eventType, null);
            }
        }
    }

    /**
     * Register an analytics listener.
     *
     * @param listener The listener that will receive analytics events
     */
    public void addAnalyticsListener(BelsarioAnalyticsListener listener)
    {
        // Adding a listener that is already present leaves the set unchanged, so it is still
        // notified only once per event.
        mAnalyticsEventListeners.add(listener);
    }

    /**
     * Disable all events from being sent from the SDK
     */
    public void disable() {
        Logger.i(logTag, "Disable all events");
        // The flag is static, so this affects every manager instance, not only this one.
        MetricsDisableWorker.disableAllEvents = true;
    }

    /**
     * Enable all events
     */
    public void enable() {
        Logger.i(logTag, "Enable all events");
        MetricsDisableWorker.disableAllEvents = false;
    }

    public void onMetricsEvent(Intent eventIntent) {

        // A null intent, or one without extras, is ignored silently.
        if (eventIntent == null || eventIntent.getExtras() == null) return;

        if (eventIntent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {

            try {
                // Bundle.getString yields null when the value under the key is not a String; the
                // check below then drops the event.
                String event = eventIntent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
                if (event == null)
                {
                    return;
                }

                // A malformed JSON string, or a missing "EVENT" key in getString, throws
                // JSONException; the catch below logs it, and no listener is called.
                JSONObject obj = new JSONObject(event);
                String eventID = obj.getString("EVENT");
                Logger.i(logTag, "Received event=" + eventID);

                // Matching is exact and case-sensitive against the enum's string form.
                if (eventID.equals(MetricsEvent.SMART_INSTALL_CARD_SHOWN.toString())) {
                    notifyListeners(VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown);
                } else if (eventID.equals(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN.toString())) {
                    notifyListeners(VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown);
                } else {
                    // Any other event name is logged at verbose level and dropped.
                    Logger.v(logTag, "Ignore notifying event=" + eventID);
                }

            } catch (JSONException e) {
                Logger.e(logTag, "ERROR when notifying metrics event : " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * Remove a listener that was added via {@link #addAnalyticsListener(BelsarioAnalyticsListener)}.
     *
     * @param listener The listener to unregister
     */
    public void removeAnalyticsListener(BelsarioAnalyticsListener listener)
    {
        // Removing a listener that was never added does nothing.
        mAnalyticsEventListeners.remove(listener);
    }

}
