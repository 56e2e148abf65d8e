package tv.belsario.homeos;

import android.content.Context;

import tv.belsario.homeos.discovery.HomeDiscovery;

/**
 * The SDK's own home discovery.
 */
public class DefaultHomeDiscovery implements HomeDiscovery {

    /**
     * The context is neither kept nor used.
     */
    public DefaultHomeDiscovery(Context context) {
    }
}
