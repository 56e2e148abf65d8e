package tv.belsario.api.session;

import tv.belsario.devices.manager.connection.ConnectionManager.ConnectionState;

/**
 * The session state of a connection state, when devices are found.
 */
public class SessionStateMapper {

    public static int toSessionState(ConnectionState connectionState) {
        switch (connectionState) {
            case CONNECTING:
                return 3;
            case CONNECTED:
                return 4;
            // Any other connection state maps to 2. State 1 never comes from here, because this
            // mapping applies only when devices are found.
            default:
                return 2;
        }
    }
}
