package tv.belsario.api;

/**
 * Implemented by the app: whether the user may play a video.
 */
public interface IAuthorizationAdapter {

    /**
     * Returning false sends a user who is not signed in to sign in.
     */
    boolean isUserAuthorizedToPlay(String videoId);
}
