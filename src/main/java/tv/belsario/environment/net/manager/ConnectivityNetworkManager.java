/*
 * Turns Android's default-network callbacks into NetworkInfo change notifications. start records a
 * baseline reading and registers for the system's default network. Every system callback triggers
 * a fresh reading on the main thread, and callbacks are told only when that reading differs from
 * the last one delivered. Readings map the active network's transport to WIFI, ETHERNET, OTHER or
 * NONE and include the provider's local IP address.
 */
package tv.belsario.environment.net.manager;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.device.net.model.LocalReachabilityIpProvider;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.utils.Async.AsyncManager;

/**
 * Reads the active network from ConnectivityManager and tells the callbacks, on the main thread,
 * when it changes.
 */
public class ConnectivityNetworkManager implements INetworkManager {

    private final ConnectivityManager connectivityManager;
    private final LocalReachabilityIpProvider ipProvider;
    private final CopyOnWriteArraySet<NetworkChangeCallback> callbacks = new CopyOnWriteArraySet<>();
    /**
     * Last reading seen. It is set by start and afterwards changed only inside the main-thread
     * runnable.
     */
    private NetworkInfo lastInfo;

    public ConnectivityNetworkManager(ConnectivityManager connectivityManager, LocalReachabilityIpProvider ipProvider) {
        this.connectivityManager = connectivityManager;
        this.ipProvider = ipProvider;
    }

    public void start() {
        // Taken before registering, so the callback fired on registration only notifies if the
        // state has really changed since then.
        lastInfo = getNetworkInfo();
        connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                onChange();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                onChange();
            }

            @Override
            public void onLost(Network network) {
                onChange();
            }
        });
    }

    private void onChange() {
        // The Network argument of the callbacks is ignored. The active network is read again when
        // the runnable runs, so a burst of events all see the current state.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                NetworkInfo info = getNetworkInfo();
                // Skips repeats. For example, onAvailable followed by onCapabilitiesChanged with
                // the same Wi-Fi transport and IP notifies only once.
                if (info.equals(lastInfo)) {
                    return;
                }
                lastInfo = info;
                for (NetworkChangeCallback callback : callbacks) {
                    callback.onNetworkInfoChange(info);
                }
            }
        });
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        Network network = connectivityManager.getActiveNetwork();
        // With no active network, or no capabilities for it, the transport is NONE.
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        NetworkInfo.Transport transport;
        if (capabilities == null) {
            transport = NetworkInfo.Transport.NONE;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            transport = NetworkInfo.Transport.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            transport = NetworkInfo.Transport.ETHERNET;
        } else {
            transport = NetworkInfo.Transport.OTHER;
        }
        // The IP is requested from the provider even when the transport is NONE.
        return new NetworkInfo(transport, ipProvider.getLocalIpAddress(connectivityManager));
    }

    @Override
    public void addNetworkChangeCallback(NetworkChangeCallback callback) {
        callbacks.add(callback);
    }
}
