package tv.belsario.api;

/**
 * The stream the app's adapter picked for a screen.
 */
public class VideoStreamInfo {

    /**
     * Null until the adapter sets it.
     */
    private String streamUrl;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
}
