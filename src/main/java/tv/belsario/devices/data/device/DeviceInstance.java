package tv.belsario.devices.data.device;

import tv.belsario.device.discovery.CastInstance;
import tv.belsario.device.discovery.SsdpInstance;
import tv.belsario.devices.controllers.impl.sync.SyncDeviceController;
import tv.belsario.devices.controllers.shared.base.BaseDeviceController;

/**
 * A screen that can be chosen: what discovery found of it and the controller to reach it.
 */
public class DeviceInstance {

    private final SsdpInstance deviceInfo;

    /** The sync channel to the screen's address and service port. */
    public BaseDeviceController controller;

    /**
     * Each instance builds its own controller. A device that is not a Cast route gets port 0.
     */
    public DeviceInstance(SsdpInstance deviceInfo) {
        this.deviceInfo = deviceInfo;
        // Only a Cast route tells a service port.
        int servicePort = deviceInfo instanceof CastInstance ? ((CastInstance) deviceInfo).servicePort : 0;
        // Uses ipAddress as it is at construction. A later change to deviceInfo does not move the
        // controller.
        this.controller = new SyncDeviceController(deviceInfo.ipAddress, servicePort);
    }

    public SsdpInstance getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The same screen: the same id.
     */
    public boolean isSameDevice(DeviceInstance other) {
        // Compared by id only, so a screen found again at a new address still counts as the same.
        // Null is never the same device.
        return other != null && deviceInfo.id.equals(other.deviceInfo.id);
    }
}
