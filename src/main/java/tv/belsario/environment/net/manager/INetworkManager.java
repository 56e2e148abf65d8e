/*
 * Read access to the current network reading, plus registration of callbacks that receive each
 * changed reading.
 */
package tv.belsario.environment.net.manager;

import tv.belsario.environment.net.info.NetworkInfo;

/**
 * Tells the phone's network and its changes.
 */
public interface INetworkManager {

    interface NetworkChangeCallback {
        void onNetworkInfoChange(NetworkInfo networkInfo);
    }

    NetworkInfo getNetworkInfo();

    void addNetworkChangeCallback(NetworkChangeCallback callback);
}
