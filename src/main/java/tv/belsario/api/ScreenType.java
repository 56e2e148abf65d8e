package tv.belsario.api;

import java.util.HashMap;

/**
 * A kind of screen and its stream settings from the config; the app's adapter picks a stream by
 * them.
 */
public class ScreenType {

    private String typeName;
    /**
     * Starts empty, so getStreamInfo returns null only after setStreamInfo(null).
     */
    private HashMap<String, String> streamInfo = new HashMap<>();

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Returns the map itself, not a copy. A missing key looks up as null.
     */
    public HashMap<String, String> getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(HashMap<String, String> streamInfo) {
        this.streamInfo = streamInfo;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
