/*
 * Plain holder for the GUID, title and sign-in flag that an ISmartPlayAdapter fills in for a video
 * and passes back through its callback.
 */
package tv.belsario.api;

/**
 * What the app's adapter tells of a video.
 */
public class VideoMetadata {

    private String guid;
    private String title;
    /**
     * False unless the adapter sets it.
     */
    private boolean authenticationRequired;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }
}
