package tv.belsario.config.api;

/**
 * The config's data.items.sdkMode.
 */
public enum SDKMode {
    /**
     * Constant names are what Enum.valueOf accepts, so renaming a constant changes the accepted
     * names.
     */
    DISABLED, ENABLED, TEST
}
