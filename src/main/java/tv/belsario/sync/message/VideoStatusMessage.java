/*
 * Read-only typed view over the screen's status JSON. Each getter reads its key afresh on every
 * call and returns the default when the key is missing or has the wrong type.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * The screen's player state: {"type":"video_status","videoStatus","guid","title","subTitle",
 * "imageUrl","isLive","position","duration","adPosition","adDuration","closedCaptions"}. A missing
 * text is "", a missing number 0.
 */
public class VideoStatusMessage extends SyncMessage {

    /**
     * Package-private, so outside this package instances come only from SyncMessage.fromJson when
     * the type is "video_status".
     */
    VideoStatusMessage(JSONObject json) {
        super(json);
    }

    public String getVideoStatus() {
        return getJson().optString("videoStatus", "");
    }

    public String getGUID() {
        return getJson().optString("guid", "");
    }

    public String getTitle() {
        return getJson().optString("title", "");
    }

    public String getSubTitle() {
        return getJson().optString("subTitle", "");
    }

    public String getImageURL() {
        return getJson().optString("imageUrl", "");
    }

    public boolean isLive() {
        return getJson().optBoolean("isLive", false);
    }

    /**
     * A missing or non-numeric value gives 0, so 0 cannot be told apart from an absent position.
     */
    public long getVideoPosition() {
        return getJson().optLong("position", 0);
    }

    public long getVideoDuration() {
        return getJson().optLong("duration", 0);
    }

    public long getAdPosition() {
        return getJson().optLong("adPosition", 0);
    }

    public long getAdDuration() {
        return getJson().optLong("adDuration", 0);
    }

    /**
     * {"enabled","language"}, or null when the message has none.
     */
    public JSONObject getClosedCaptions() {
        // Also null when "closedCaptions" is present but is not a JSON object.
        return getJson().optJSONObject("closedCaptions");
    }
}
