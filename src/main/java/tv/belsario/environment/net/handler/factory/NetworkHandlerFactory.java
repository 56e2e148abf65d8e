/*
 * Static setters store the application context and IP provider that createNetworkManager later
 * passes on. Both must be set before the call: with no context, getSystemService throws, and with
 * no provider, every later getNetworkInfo on the manager throws.
 */
package tv.belsario.environment.net.handler.factory;

import android.content.Context;
import android.net.ConnectivityManager;

import tv.belsario.device.net.model.LocalReachabilityIpProvider;
import tv.belsario.environment.net.manager.ConnectivityNetworkManager;

/**
 * Makes the network manager from the context and IP provider set on it.
 */
public class NetworkHandlerFactory {

    private static LocalReachabilityIpProvider ipProvider;
    private static Context applicationContext;

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        ipProvider = provider;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static ConnectivityNetworkManager createNetworkManager() {
        // Each call builds a new manager around the current context and provider.
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return new ConnectivityNetworkManager(connectivityManager, ipProvider);
    }
}
