/*
 * Entry points that start the UI flows. Each start is moved to the main thread, stops the current
 * root flow, builds the class the router returns for the requested one with a null parent, and
 * starts it. onActivityResumed records the activity and may start the help flow once per app data,
 * and dedupActivity starts smart play again for the current request.
 */
package tv.belsario.ui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.core.SdkSettings;
import tv.belsario.device.core.requests.VideoRequests;
import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flows.deviceselection.DeviceSelectionFlow;
import tv.belsario.ui.flows.help.HelpFlow;
import tv.belsario.ui.flows.smartplay.SmartPlayFlow;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Starts the SDK's flows in the app's activities, one root flow at a time: a new one stops the
 * running one.
 */
public class UiManager {

    private static final String logTag = "UiManager";
    private static final String PREFS = "tv.belsario.ui";
    /**
     * Preference key that records that the help card was shown.
     */
    private static final String HELP_CARD_SHOWN = "firstTimeHelpCardShown";

    private static UiManager instance;

    /**
     * The single running root flow, or null.
     */
    private FlowNode root;

    public static synchronized UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    /**
     * True only while ConnectionManager reports CONNECTED.
     */
    public boolean isSmartCastEnabled() {
        return ConnectionManager.getInstance().getConnectionState() == ConnectionManager.ConnectionState.CONNECTED;
    }

    public void startCastFlow(Activity activity) {
        startRoot(activity, DeviceSelectionFlow.class);
    }

    public void smartPlay(Activity activity) {
        startRoot(activity, SmartPlayFlow.class);
    }

    public void smartHelp(Activity activity) {
        startRoot(activity, HelpFlow.class);
    }

    /**
     * Shows the first-time help card once ever, while it is enabled, the SDK is active and
     * screens are found.
     */
    public void onActivityResumed(Activity activity) {
        // Recorded before any check, so later cards target this activity even when no help card is
        // shown.
        FlowManager.getInstance().setCurrentActivity(activity);
        if (!SdkSettings.isFirstTimeHelpCardEnabled() || !BelsarioContext.getInstance().isActive()
                || DeviceCache.getInstance().getDevices().isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Stored in private preferences, so the card is offered once until the app's data is
        // cleared.
        if (prefs.getBoolean(HELP_CARD_SHOWN, false)) {
            return;
        }
        // Written before the flow starts, so a card that fails to show is still never offered
        // again.
        prefs.edit().putBoolean(HELP_CARD_SHOWN, true).apply();
        smartHelp(activity);
    }

    /**
     * Runs smart play again for the current video request, in the given activity.
     */
    public void dedupActivity(Activity activity) {
        FlowManager.getInstance().setCurrentActivity(activity);
        // Does nothing without a current request.
        if (VideoRequests.getInstance().getCurrent() != null) {
            smartPlay(activity);
        }
    }

    private void startRoot(final Activity activity, final Class cls) {
        // Flows show cards, so they run on the main thread.
        if (!AsyncManager.isMain()) {
            // The reposted call runs on the main thread and so passes the check above.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    startRoot(activity, cls);
                }
            });
            return;
        }
        FlowManager.getInstance().setCurrentActivity(activity);
        // Stopped before being replaced, so two root flows never run at once.
        if (root != null) {
            root.stop();
        }
        try {
            // The class needs a constructor taking one FlowNode. The null parent marks a root,
            // which for example hides "Play on phone" in DeviceSelectionFlow.
            root = (FlowNode) FlowManager.getRouter().resolve(cls).getDeclaredConstructor(FlowNode.class)
                    .newInstance((Object) null);
        } catch (ReflectiveOperationException e) {
            Logger.e(logTag, "Cannot build flow " + cls + ": " + e);
            // Cleared, so that the next start does not stop the already stopped flow.
            root = null;
            return;
        }
        // The result of start is ignored, and root stays set even if the flow refused to start.
        root.start();
    }
}
