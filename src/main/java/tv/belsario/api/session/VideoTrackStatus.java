package tv.belsario.api.session;

/**
 * The closed captions of the video playing on the screen: on or off, and their language.
 */
public class VideoTrackStatus {

    private final boolean closedCaptionsEnabled;
    /**
     * Kept as given, even when captions are off.
     */
    private final String closedCaptionsLanguage;

    public VideoTrackStatus(boolean closedCaptionsEnabled, String closedCaptionsLanguage) {
        this.closedCaptionsEnabled = closedCaptionsEnabled;
        this.closedCaptionsLanguage = closedCaptionsLanguage;
    }

    public boolean isClosedCaptionsEnabled() {
        return closedCaptionsEnabled;
    }

    public String getClosedCaptionsLanguage() {
        return closedCaptionsLanguage;
    }
}
