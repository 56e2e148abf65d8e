// Replaces com.google.android.gms.cast.CastDevice (play-services-cast, which Maven Central does not
// serve). Written from its callers in this project, with the real names and signatures of the
// members they call; the public constructor is for the screen stand-in.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A Cast receiver on the network: its id, address, names and service port.
 */
public class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String deviceId;
    private final InetAddress inetAddress;
    private final String friendlyName;
    private final String modelName;
    private final String deviceVersion;
    private final int servicePort;

    public CastDevice(String deviceId, InetAddress inetAddress, String friendlyName, String modelName, String deviceVersion, int servicePort) {
        this.deviceId = deviceId;
        this.inetAddress = inetAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.deviceVersion = deviceVersion;
        this.servicePort = servicePort;
    }

    /**
     * The device that putInBundle stored in these extras; null when they hold none.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        // The real class keeps itself as a Parcelable under this key; this stub uses a nested
        // Bundle, so it reads only extras written by its own putInBundle.
        Bundle device = extras == null ? null : extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null) {
            return null;
        }
        try {
            // An address literal: no lookup is made.
            InetAddress address = InetAddress.getByName(device.getString("address"));
            return new CastDevice(device.getString("id"), address, device.getString("friendlyName"),
                    device.getString("modelName"), device.getString("deviceVersion"), device.getInt("servicePort"));
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public void putInBundle(Bundle bundle) {
        Bundle device = new Bundle();
        device.putString("id", deviceId);
        device.putString("address", inetAddress.getHostAddress());
        device.putString("friendlyName", friendlyName);
        device.putString("modelName", modelName);
        device.putString("deviceVersion", deviceVersion);
        device.putInt("servicePort", servicePort);
        bundle.putBundle(EXTRA_CAST_DEVICE, device);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public int getServicePort() {
        return servicePort;
    }

    /**
     * A private-range, link-local or loopback address.
     */
    public boolean isOnLocalNetwork() {
        return inetAddress.isSiteLocalAddress() || inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress();
    }

    public boolean hasIPv4Address() {
        return inetAddress instanceof Inet4Address;
    }

    public boolean hasIPv6Address() {
        return inetAddress instanceof Inet6Address;
    }

    @Override
    public String toString() {
        return String.format("\"%s\" (%s)", friendlyName, deviceId);
    }
}
