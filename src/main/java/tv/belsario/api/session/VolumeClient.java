package tv.belsario.api.session;

import tv.belsario.devices.controllers.shared.base.BaseDeviceController;

/**
 * The volume of the screen of a session. The sync channel has no volume messages yet, so it only
 * holds the controller until the session ends.
 */
public class VolumeClient {

    private BaseDeviceController controller;

    public VolumeClient(BaseDeviceController controller) {
        this.controller = controller;
    }

    /**
     * Clears the reference so that this client no longer holds the device controller.
     */
    void release() {
        controller = null;
    }
}
