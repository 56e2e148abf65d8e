/*
 * Static access point to the phone's network state. init must run first: until then networkManager
 * is null and every other method throws. init gets the manager from NetworkHandlerFactory, which
 * needs its context set beforehand, and starts it before publishing it.
 */
package tv.belsario.environment;

import android.content.Context;

import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.ConnectivityNetworkManager;
import tv.belsario.environment.net.manager.INetworkManager;

/**
 * The phone's surroundings: its network.
 */
public class Environment {

    private static INetworkManager networkManager;

    public static void init(Context context) {
        ConnectivityNetworkManager manager = NetworkHandlerFactory.createNetworkManager();
        // Started before it is stored, so its baseline state exists before any callback can be
        // added.
        manager.start();
        networkManager = manager;
    }

    public static void addNetworkChangeCallback(INetworkManager.NetworkChangeCallback callback) {
        networkManager.addNetworkChangeCallback(callback);
    }

    public static NetworkInfo getNetworkInfo() {
        return networkManager.getNetworkInfo();
    }

    public static boolean isConnectedToLocalNetwork() {
        // True only on Wi-Fi or Ethernet.
        return getNetworkInfo().isConnectedToLocalNetwork();
    }
}
