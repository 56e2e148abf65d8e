/*
 * Looks up the active network and answers only when that network runs over Wi-Fi, returning the
 * first IPv4 address among its link addresses.
 */
package tv.belsario.device.net.model;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.net.Inet4Address;

/**
 * The phone's IPv4 address on the current Wi-Fi network, or null when there is none.
 */
public class LocalReachabilityIpProvider {

    public String getLocalIpAddress(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        // No active network, no capabilities, or a non-Wi-Fi transport such as mobile data all
        // give null.
        if (capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return null;
        }
        LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
        if (linkProperties != null) {
            // IPv6 entries are skipped and the first IPv4 entry wins; a link with only IPv6
            // addresses falls through to null.
            for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                if (linkAddress.getAddress() instanceof Inet4Address) {
                    return linkAddress.getAddress().getHostAddress();
                }
            }
        }
        return null;
    }
}
