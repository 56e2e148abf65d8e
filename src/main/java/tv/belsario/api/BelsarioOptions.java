/*
 * Holds the app's init choices, which can only be set through Builder. The private constructor
 * leaves Builder's single instance as the way to get one, and each setter returns the Builder for
 * chaining.
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * The app's choices for init.
 */
public class BelsarioOptions {

    /**
     * Production stays on unless enableProduction(false) is called. The other fields stay null
     * when not set.
     */
    private boolean production = true;
    private LayoutsConfig layoutsConfig;
    private IAuthenticationAdapter authenticationAdapter;
    private IAuthorizationAdapter authorizationAdapter;
    private JSONObject customMetricsAttributes;

    private BelsarioOptions() {
    }

    public boolean isProduction() {
        return production;
    }

    public LayoutsConfig getLayoutsConfig() {
        return layoutsConfig;
    }

    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    public JSONObject getCustomMetricsAttributes() {
        return customMetricsAttributes;
    }

    public static class Builder {

        /**
         * build returns this same object, not a copy, so repeated build calls share one instance.
         * Setter calls made after build change options already handed out.
         */
        private final BelsarioOptions options = new BelsarioOptions();

        public Builder enableProduction(boolean production) {
            options.production = production;
            return this;
        }

        public Builder setLayoutsConfig(LayoutsConfig layoutsConfig) {
            options.layoutsConfig = layoutsConfig;
            return this;
        }

        public Builder setAuthenticationAdapter(IAuthenticationAdapter adapter) {
            options.authenticationAdapter = adapter;
            return this;
        }

        public Builder setAuthorizationAdapter(IAuthorizationAdapter adapter) {
            options.authorizationAdapter = adapter;
            return this;
        }

        public Builder setCustomMetricsAttributes(JSONObject attributes) {
            options.customMetricsAttributes = attributes;
            return this;
        }

        public BelsarioOptions build() {
            return options;
        }
    }
}
