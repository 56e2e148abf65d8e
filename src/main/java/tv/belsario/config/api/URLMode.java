package tv.belsario.config.api;

/**
 * Where the SDK's config is fetched from. The system property tv.belsario.config.url, when set,
 * replaces the base URL.
 */
public enum URLMode {

    PRODUCTION("https://config.belsario.tv/sdk/v1/apps"),
    STAGING("https://config-staging.belsario.tv/sdk/v1/apps");

    private final String baseUrl;

    URLMode(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * The property is read on every call and overrides both modes alike, so a later change applies
     * to the next call.
     */
    public String getBaseUrl() {
        return System.getProperty("tv.belsario.config.url", baseUrl);
    }
}
