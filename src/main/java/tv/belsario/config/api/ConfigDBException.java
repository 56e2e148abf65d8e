package tv.belsario.config.api;

/**
 * The config is not fetched.
 */
public class ConfigDBException extends Exception {

    /**
     * Thrown when no config is held, whether none was fetched or a failed fetch dropped it.
     */
    public ConfigDBException(String message) {
        super(message);
    }
}
