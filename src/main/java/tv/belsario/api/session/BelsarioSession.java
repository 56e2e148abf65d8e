package tv.belsario.api.session;

import org.json.JSONObject;

import tv.belsario.devices.controllers.shared.base.BaseDeviceController;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.player.VideoManager;

/**
 * A class that holds the current details about the connected session,
 * and provides methods for handling events related to that session.
 */
public class BelsarioSession {

    // The device associated with this session
    private BelsarioScreen screen;

    // The clients for volume and video control of this session
    private VolumeClient volumeClient;
    /**
     * Built on the VideoManager singleton, not on this session's device controller, unlike the
     * volume client.
     */
    private VideoClient videoClient;

    // The event bridge for this session, for sending user-defined events
    private BaseDeviceController eventBridge;

    /**
     * The default constructor. <i><b>Do not use</b></i>. This c'tor throws an exception in all
     * cases.
     */
    private BelsarioSession()
    {
        // Private and always throwing; a session must always come from a DeviceInstance.
        throw new RuntimeException("Must initialize BelsarioSession with a DeviceInstance");
    }

    /**
     * Creates a new BelsarioSession object, keeping note of the device associated with this session
     *
     * @param deviceInstance the chosen DeviceInstance of this session
     */
    public BelsarioSession(DeviceInstance deviceInstance)
    {

        // The screen, volume client and event bridge all come from the same device instance, so
        // they stay consistent with one another.
        this.screen = new BelsarioScreen(deviceInstance);
        this.volumeClient = new VolumeClient(deviceInstance.controller);
        this.videoClient = new VideoClient(VideoManager.getInstance());
        // The device controller doubles as the channel for user-defined events.
        this.eventBridge = deviceInstance.controller;
    }

    /**
     * Call session finish on all underlying clients
     */
    void release() {
        // Called by the session manager when the session leaves the connected state; the session
        // is not reused after this.
        volumeClient.release();
        videoClient.release();
    }

    /**
     * Exposed function to access the video client of this session.
     *
     * @return the video client of the current session
     */
    public VideoClient getVideoClient() {

        return videoClient;
    }

    /**
     * Exposed function to access the screen device of this session.
     *
     * @return the screen device instance corresponding to the screen in the current session
     */
    public BelsarioScreen getBelsarioScreen() {

        return screen;
    }

    /**
     * Exposed function to access the volume client of this session.
     *
     * @return the volume client of the current session
     */
    public VolumeClient getVolumeClient() {

        return volumeClient;
    }

    /**
     * Does nothing when there is no controller, so events sent without a bridge are dropped
     * silently.
     */
    public void sendEventWithName(String eventName, JSONObject params) {

        if (eventBridge != null) {

            eventBridge.sendEvent(eventName, params);
        }
    }

}
