package tv.belsario.auth;

import tv.belsario.api.IAuthorizationAdapter;

/**
 * Used when the app gives no authorization adapter: no video is authorised on its own, so a user
 * who is not signed in is sent to sign in.
 */
public class DefaultAuthorizationAdapter implements IAuthorizationAdapter {

    @Override
    public boolean isUserAuthorizedToPlay(String videoId) {
        // Ignores videoId and gives the same answer for every video, including a null id.
        return false;
    }
}
