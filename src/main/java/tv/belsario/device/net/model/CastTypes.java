package tv.belsario.device.net.model;

/**
 * Whether the SDK can cast now; two shared instances, compared by identity.
 */
public class CastTypes {

    /**
     * These are the only two instances (the constructor is private), so == compares them.
     */
    private static final CastTypes UNSUPPORTED = new CastTypes();
    private static final CastTypes AVAILABLE = new CastTypes();

    private CastTypes() {
    }

    public static CastTypes unsupported() {
        return UNSUPPORTED;
    }

    public static CastTypes available() {
        return AVAILABLE;
    }
}
