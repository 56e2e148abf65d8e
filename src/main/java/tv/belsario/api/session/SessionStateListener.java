package tv.belsario.api.session;

/**
 * Hears the session state: 1 no devices, 2 devices and none connected, 3 connecting, 4 connected.
 */
public interface SessionStateListener {

    /**
     * SessionStateMapper gives 2, 3 or 4, while 1 means no devices are found.
     */
    void onSessionStateChanged(int sessionState);
}
