/*
 * Scans for Google Cast routes through the media router and turns each route the config allows
 * into a DeviceInstance in the DeviceCache. A Wi-Fi connection only logs. A fetched config starts
 * or restarts the scan. A failed fetch or lost Wi-Fi stops the scan, disconnects while keeping the
 * selected device, and empties the cache. A route that reappears for the kept device reconnects
 * it, and a vanished route removes its device and drops its connection.
 */
package tv.belsario.device.discovery.manager;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.discovery.CastInstance;
import tv.belsario.device.model.DeviceType;
import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Finds the screens the config allows: the Google Cast scan runs while the config is fetched and
 * Wi-Fi is up, and fills the DeviceCache.
 */
public class DiscoveryManager {

    private static final String logTag = "DiscoveryManager";

    private static DiscoveryManager instance;

    /**
     * Holds the application context. init must run before onConfigFetched, because the scan passes
     * this context to MediaRouter.getInstance.
     */
    private Context context;

    /**
     * Non-null only while the scan's callback is registered; stopCastScan uses it to tell whether
     * there is a callback to remove.
     */
    private MediaRouter mediaRouter;

    private final MediaRouter.Callback castCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            onCastRouteAdded(route);
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            onCastRouteRemoved(route);
        }
    };

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only logs; scanning begins in onConfigFetched.
     */
    public void onWifiConnected() {
        Logger.i(logTag, "Wi-Fi connected; the scan starts once the config is fetched");
    }

    public void onConfigFetched() {
        onMainThread(this::startCastScan);
    }

    public void onConfigFetchFailed() {
        Logger.i(logTag, "Config fetch failed");
        stopAndClear();
    }

    public void onWifiDisconnected() {
        Logger.i(logTag, "Wi-Fi disconnected");
        stopAndClear();
    }

    private void startCastScan() {
        // Removing any earlier callback first means a second config fetch restarts the scan rather
        // than registering the callback twice.
        stopCastScan();
        Logger.i(logTag, "Starting Google Cast scan");
        mediaRouter = MediaRouter.getInstance(context);
        // The discovery flag asks the router to search actively for routes while this callback is
        // registered.
        mediaRouter.addCallback(MediaRouteSelector.EMPTY, castCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    private void stopCastScan() {
        if (mediaRouter != null) {
            mediaRouter.removeCallback(castCallback);
            mediaRouter = null;
        }
    }

    /**
     * Runs as one main-thread step. The scan stops, the selected device is disconnected but kept
     * so that a later scan can reconnect it, and then the cache is emptied.
     */
    private void stopAndClear() {
        onMainThread(() -> {
            stopCastScan();
            ConnectionManager.getInstance().disconnect(true);
            DeviceCache.getInstance().clear();
        });
    }

    /**
     * The media router is reached on the main thread only.
     */
    private static void onMainThread(Runnable runnable) {
        if (AsyncManager.isMain()) {
            runnable.run();
        } else {
            AsyncManager.runOnUI(runnable);
        }
    }

    /**
     * A route without a Cast device is ignored. An allowed route replaces any cached device with
     * the same id. If that id matches the device kept after a disconnect, connecting to it counts
     * as a reconnection.
     */
    private void onCastRouteAdded(MediaRouter.RouteInfo route) {
        CastInstance castInstance = new CastInstance(route);
        if (castInstance.castDevice == null) {
            return;
        }
        if (!isAllowed(castInstance)) {
            Logger.i(logTag, "Left out " + castInstance);
            return;
        }
        DeviceInstance device = new DeviceInstance(castInstance);
        DeviceCache.getInstance().add(device);

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        if (connectionManager.getConnectionState() == ConnectionManager.ConnectionState.DISCONNECTED
                && device.isSameDevice(connectionManager.getSelectedDevice())) {
            // Kept for reconnection when Wi-Fi was lost.
            connectionManager.connect(device);
        }
    }

    /**
     * A device is allowed when its type is not BAD_DEVICE and its key is in the config's allowed
     * set. When the config store throws, every device is left out.
     */
    private static boolean isAllowed(CastInstance castInstance) {
        DeviceType deviceType = castInstance.getDeviceType();
        try {
            return deviceType != DeviceType.BAD_DEVICE && ConfigManager.getInstance().getAllowedDeviceSet().contains(deviceType.key);
        } catch (ConfigDBException e) {
            Logger.w(logTag, "No config; left out " + castInstance);
            return false;
        }
    }

    private void onCastRouteRemoved(MediaRouter.RouteInfo route) {
        // getDevices returns a copy, so removing from the cache inside this loop does not disturb
        // the iteration.
        for (DeviceInstance device : DeviceCache.getInstance().getDevices()) {
            if (device.getDeviceInfo() instanceof CastInstance
                    && ((CastInstance) device.getDeviceInfo()).routeInfo.getId().equals(route.getId())) {
                DeviceCache.getInstance().remove(device);
                ConnectionManager connectionManager = ConnectionManager.getInstance();
                if (connectionManager.getConnectionState() != ConnectionManager.ConnectionState.DISCONNECTED
                        && device.isSameDevice(connectionManager.getSelectedDevice())) {
                    // Ends like a lost Wi-Fi: kept, and connected again if the route comes back.
                    connectionManager.disconnect(true);
                }
            }
        }
    }
}
