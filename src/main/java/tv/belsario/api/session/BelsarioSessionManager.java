package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.metrics.MetricsTracker;
import tv.belsario.ui.FlowManager;

/**
 * A class handling application session state related events and methods.
 */
public class BelsarioSessionManager {

    // Broadcast receiver for Device cache changes to detect new connected sessions
    private BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both receivers respond the same way: the session state is recomputed from the device
            // cache and the connection manager.
            refreshSessionState();
        }
    };

    // Broadcast receiver for changes to selected device to detect new connected sessions
    private BroadcastReceiver selectedDeviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshSessionState();
        }
    };

    // Set of listeners to be notified of session state changes
    private CopyOnWriteArraySet<SessionStateListener> stateListeners = new CopyOnWriteArraySet<>();

    // The current state of the connected session (1: no devices, 3: connecting, 4: connected)
    private int sessionState = 1;

    // The current session that is connected
    private BelsarioSession session;

    public BelsarioSessionManager(Context context) {

        registerReceivers(context);
    }

    private void refreshSessionState() {

        int state;

        // An empty device cache forces state 1, whatever the connection manager reports.
        if (DeviceCache.getInstance().getDevices().isEmpty()) {

            state = 1;

        } else {

            state = SessionStateMapper.toSessionState(ConnectionManager.getInstance().getConnectionState());
        }

        // If there was a change in state
        if (state != sessionState) {

            setSessionState(state);
        }
    }

    private void setSessionState(int newSessionState) {

        // If the session is newly connected
        if (4 == newSessionState) {

            DeviceInstance selectedDeviceInstance = ConnectionManager.getInstance().getSelectedDevice();

            // If no new running device, skip setting the connected state
            if (selectedDeviceInstance == null) {

                return;
            }

            // Create the new session
            session = new BelsarioSession(selectedDeviceInstance);
        } else {

            // Clear the current session
            this.clearSession();
        }

        // Update session state
        sessionState = newSessionState;

        // Call session state listeners
        for (SessionStateListener listener : stateListeners) {

            if (listener != null) {

                listener.onSessionStateChanged(sessionState);
            }
        }
    }

    private void registerReceivers(Context context) {

        // Local broadcasts only, so these receivers take events from within this app process.
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceCacheReceiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(selectedDeviceReceiver, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // To check if a session is already connected
        refreshSessionState();
    }

    private void clearSession() {

        // Call session finish on controllers
        if (session != null) {

            session.release();
        }

        // Set to null even when there was no session, so the field is always empty outside state
        // 4.
        session = null;
    }

    /**
     * Adds a listener for session state changes.
     *
     * @param listener the listener that will receive session state change notifications
     */
    public void addSessionStateListener(SessionStateListener listener) {

        stateListeners.add(listener);
    }

    /**
     * Returns a boolean indicating whether or not the current session just reconnected.
     *
     * @return flag indicating reconnection of session (true for reconnect, false otherwise)
     */
    public boolean didReconnect() {

        return ConnectionManager.getInstance().didReconnect();
    }

    /**
     * Exposed method for disconnecting the session
     */
    public void disconnectSession() {

        // Without a connected session this is a no-op and does not call the connection manager.
        if (getCurrentSession() != null) {

            ConnectionManager.getInstance().disconnect(false);
        }
    }

    /**
     * Exposed method for fetching the current session object.
     *
     * @return the currently connected BelsarioSession object
     */
    public BelsarioSession getCurrentSession() {

        // Returns null unless the state is 4, even when a session object is still held.
        if (isConnected()) {

            return session;
        }

        return null;
    }

    public int getSessionState() {

        return sessionState;
    }

    /**
     * Checks whether there is a valid connected session and returns a boolean flag for this.
     *
     * @return true if there is a valid connected session, false otherwise
     */
    public boolean isConnected() {

        return sessionState == 4;
    }

    /**
     * Checks if a device is currently connecting and returns a boolean flag for this.
     *
     * @return true if a device is currently connecting, false otherwise
     */
    public boolean isConnecting() {

        return sessionState == 3;
    }

    public void onCastIconClicked(Activity activity) {

        FlowManager.getInstance().getUIManager().startCastFlow(activity);
    }

    /**
     * Removes the listener for session state changes.
     *
     * @param listener the listener to be removed
     */
    public void removeSessionStateListener(SessionStateListener listener) {

        stateListeners.remove(listener);
    }

    /**
     * Tracks that the device selection screen has been shown.
     */
    public void trackDeviceSelectionShownEvent() {

        MetricsTracker.trackDeviceSelectionShown();
    }
}
