package tv.belsario.devices.controllers.impl.sync.messages.tracks;

import org.json.JSONObject;

import tv.belsario.api.session.VideoTrackStatus;

/**
 * Reads the closedCaptions object of a video_status message.
 */
public class ClosedCaptionsConverter {

    /**
     * Null when the message carries no closed captions.
     */
    public static VideoTrackStatus toVideoTrackStatus(JSONObject closedCaptions) {
        if (closedCaptions == null) {
            return null;
        }
        // A missing enabled reads as false, and a missing language reads as an empty string.
        return new VideoTrackStatus(closedCaptions.optBoolean("enabled", false), closedCaptions.optString("language", ""));
    }
}
