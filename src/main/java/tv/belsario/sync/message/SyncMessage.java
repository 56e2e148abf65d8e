package tv.belsario.sync.message;

import org.json.JSONObject;

/**
 * One message of the sync channel: its type and its JSON.
 */
public class SyncMessage {

    public static final String TYPE_VIDEO_STATUS = "video_status";

    private final String type;
    private final JSONObject json;

    protected SyncMessage(JSONObject json) {
        this.json = json;
        // A message without "type" has the type "".
        this.type = json.optString("type", "");
    }

    /**
     * A VideoStatusMessage for "video_status", a plain SyncMessage for any other type.
     */
    public static SyncMessage fromJson(JSONObject json) {
        // A missing or other type gives a plain SyncMessage, which VideoManager does not forward.
        if (TYPE_VIDEO_STATUS.equals(json.optString("type"))) {
            return new VideoStatusMessage(json);
        }
        return new SyncMessage(json);
    }

    public String getType() {
        return type;
    }

    public JSONObject getJson() {
        // The same object, not a copy, so changes to it show in later getters.
        return json;
    }
}
