/*
 * Immutable snapshot of one network reading. Its equality lets ConnectivityNetworkManager tell a
 * real change apart from a repeated event.
 */
package tv.belsario.environment.net.info;

/**
 * The phone's current network: its transport and the phone's local IP address on it.
 */
public class NetworkInfo {

    public enum Transport {
        WIFI, ETHERNET, OTHER, NONE
    }

    private final Transport transport;
    private final String localIpAddress;

    public NetworkInfo(Transport transport, String localIpAddress) {
        this.transport = transport;
        this.localIpAddress = localIpAddress;
    }

    public Transport getTransport() {
        return transport;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    /**
     * Only WIFI and ETHERNET count as local. OTHER, meaning any other transport, and NONE do not.
     */
    public boolean isConnectedToLocalNetwork() {
        return transport == Transport.WIFI || transport == Transport.ETHERNET;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NetworkInfo)) {
            return false;
        }
        NetworkInfo info = (NetworkInfo) other;
        // Equal only when both the transport and the IP match. Two null IPs count as equal.
        return transport == info.transport
                && (localIpAddress == null ? info.localIpAddress == null : localIpAddress.equals(info.localIpAddress));
    }

    @Override
    public int hashCode() {
        // Uses only the transport. This stays consistent with equals, because equal objects always
        // share a transport.
        return transport.hashCode();
    }

    @Override
    public String toString() {
        return "NetworkInfo{transport=" + transport + ", localIp=" + localIpAddress + "}";
    }
}
