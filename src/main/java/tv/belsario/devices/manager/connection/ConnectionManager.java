package tv.belsario.devices.manager.connection;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

import tv.belsario.api.BelsarioContext;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.player.VideoManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * The one screen chosen and the state of its connection. Each state change sends the local
 * broadcast tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED, on the main thread.
 *
 * After disconnect(true) (Wi-Fi lost) the device stays selected while DISCONNECTED: it is kept for
 * reconnection, and connecting to it again is a reconnection.
 */
public class ConnectionManager {

    public enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    public static final String ACTION_SELECTED_DEVICE_STATE_CHANGED = "tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED";

    private static final String logTag = "ConnectionManager";

    private static ConnectionManager instance;

    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;

    private volatile DeviceInstance selectedDevice;

    /**
     * Set by connect from the state before it. Cleared on disconnect and on a failed connect.
     */
    private volatile boolean reconnected;

    // Counts connects and disconnects, so that a connect's late result is dropped.
    private int attempt;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * The device connected or connecting, or kept for reconnection; null when none.
     */
    public DeviceInstance getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * True when the current connection is to the device kept after Wi-Fi was lost.
     */
    public boolean didReconnect() {
        return reconnected;
    }

    /**
     * Opens the device's controller off the main thread: CONNECTING, then CONNECTED, or
     * DISCONNECTED when it fails. A device already connected is disconnected first.
     */
    public void connect(final DeviceInstance device) {
        // Always moves to the main thread, so the state, the selection and attempt change only
        // there.
        if (!AsyncManager.isMain()) {
            AsyncManager.runOnUI(() -> connect(device));
            return;
        }
        // Checked before selectedDevice is replaced. A reconnect needs DISCONNECTED and the kept
        // device.
        boolean isReconnect = connectionState == ConnectionState.DISCONNECTED && device.isSameDevice(selectedDevice);
        if (selectedDevice != null) {
            // Disconnects the old controller even for the same device, so connecting to it again
            // restarts its channel.
            selectedDevice.controller.disconnect();
            VideoManager.getInstance().setController(null);
        }
        // Example: connect takes attempt 1, then a disconnect makes it 2, so that connect's result
        // arrives with 1 and is dropped.
        final int thisAttempt = ++attempt;
        selectedDevice = device;
        reconnected = isReconnect;
        Logger.i(logTag, (isReconnect ? "Reconnecting to " : "Connecting to ") + device.getDeviceInfo());
        setState(ConnectionState.CONNECTING);

        AsyncManager.runInBackground(() -> {
            IOException failure = null;
            try {
                device.controller.connect();
            } catch (IOException e) {
                failure = e;
            }
            final IOException error = failure;
            // The result returns to the main thread, where attempt is compared.
            AsyncManager.runOnUI(() -> onConnectResult(device, thisAttempt, error));
        });
    }

    private void onConnectResult(DeviceInstance device, int thisAttempt, IOException error) {
        if (thisAttempt != attempt) {
            // A later connect or a disconnect came first.
            device.controller.disconnect();
            return;
        }
        if (error == null) {
            // The video manager gets the controller only once it is connected.
            VideoManager.getInstance().setController(device.controller);
            setState(ConnectionState.CONNECTED);
        } else {
            Logger.w(logTag, "Could not connect to " + device.getDeviceInfo() + ": " + error);
            // A failed connect forgets even a kept device, so finding it again does not reconnect.
            selectedDevice = null;
            reconnected = false;
            setState(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * @param keepForReconnect false for the user's own disconnect (the device is forgotten), true
     *                         when Wi-Fi is lost (the device is kept and connected again when found)
     */
    public void disconnect(final boolean keepForReconnect) {
        if (!AsyncManager.isMain()) {
            AsyncManager.runOnUI(() -> disconnect(keepForReconnect));
            return;
        }
        // With nothing selected there is no state change and no broadcast.
        if (selectedDevice == null) {
            return;
        }
        // Bumped so that a connect still in flight drops its result.
        attempt++;
        selectedDevice.controller.disconnect();
        VideoManager.getInstance().setController(null);
        Logger.i(logTag, "Disconnected from " + selectedDevice.getDeviceInfo() + (keepForReconnect ? ", kept for reconnection" : ""));
        if (!keepForReconnect) {
            selectedDevice = null;
        }
        reconnected = false;
        setState(ConnectionState.DISCONNECTED);
    }

    private void setState(ConnectionState state) {
        // Only real changes broadcast, so calling disconnect(true) twice sends one broadcast.
        if (state == connectionState) {
            return;
        }
        // Set before broadcasting, so receivers read the new state.
        connectionState = state;
        Context context = BelsarioContext.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SELECTED_DEVICE_STATE_CHANGED));
        }
    }
}
