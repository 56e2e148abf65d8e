/*
 * Copies a device's friendly name, model name and IP address out of its SSDP record at
 * construction. Later reassignments of that record's fields do not show here.
 */
package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.device.discovery.SsdpInstance;
import tv.belsario.devices.data.device.DeviceInstance;

/**
 * The name, model and address of the screen of a session.
 */
public class ScreenInfo {

    private final String name;
    private final String model;
    private final String address;

    public ScreenInfo(DeviceInstance deviceInstance) {
        SsdpInstance device = deviceInstance.getDeviceInfo();
        this.name = device.friendlyName;
        this.model = device.modelName;
        this.address = device.ipAddress;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // A screen named Living Room TV with model Chromecast reads "Living Room TV (Chromecast)
        // at " plus its address. Locale.US keeps the formatting the same on any phone locale.
        return String.format(Locale.US, "%s (%s) at %s", name, model, address);
    }
}
