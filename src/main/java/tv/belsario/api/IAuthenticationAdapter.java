package tv.belsario.api;

import android.app.Activity;

/**
 * Implemented by the app: the user's sign-in.
 */
public interface IAuthenticationAdapter {

    /**
     * @return null when the user is not signed in
     */
    Object getUserAuthenticationStatus();

    /**
     * Receives the activity the sign-in should start from.
     */
    void startUserAuthentication(Activity activity);
}
