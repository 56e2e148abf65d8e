/*
 * Fetches the app's config JSON over HTTP and keeps it in a process-wide singleton.
 * initWithoutFetch comes first and sets the app id and URL mode that getConfigUrl builds from.
 * fetchConfigInfo downloads on a background thread and answers on the UI thread. It keeps the JSON
 * only when it parses, holds data.items.sdkMode, and that mode is not DISABLED. The device getters
 * read the kept JSON and throw ConfigDBException while none is kept.
 */
package tv.belsario.config.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Fetches and holds the app's config: its SDK mode, the devices it allows and their settings.
 */
public class ConfigManager {

    private static final String logTag = "ConfigManager";

    private static ConfigManager instance;

    private Context context;
    private String appId;
    /**
     * Production URLs unless initWithoutFetch sets another mode.
     */
    private URLMode urlMode = URLMode.PRODUCTION;

    /**
     * Written on the background thread and read from any thread, hence volatile. Null until a
     * fetch succeeds, and again after one fails.
     */
    private volatile JSONObject json;
    private volatile SDKMode sdkMode;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Sets the values the config URL is built from. Nothing is fetched here.
     */
    public void initWithoutFetch(Context context, String appId, boolean canUseSignals, boolean useCache, URLMode urlMode) {
        this.context = context;
        this.appId = appId;
        this.urlMode = urlMode;
    }

    public String getConfigUrl() {
        // App id example-app gives the mode's base URL followed by "/example-app.json".
        return urlMode.getBaseUrl() + "/" + appId + ".json";
    }

    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        final String configUrl = getConfigUrl();
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                SDKMode mode = null;
                String error;
                try {
                    JSONObject fetched = new JSONObject(download(configUrl));
                    mode = SDKMode.valueOf(fetched.getJSONObject("data").getJSONObject("items").getString("sdkMode"));
                    // A DISABLED mode counts as a failure, so its config is not kept and the
                    // callback gets CONFIG_ERROR.
                    error = mode == SDKMode.DISABLED ? "SDK disabled by config" : null;
                    if (error == null) {
                        json = fetched;
                        sdkMode = mode;
                    }
                } catch (Exception e) {
                    error = "Config fetch failed: " + e;
                }
                // Any failure also clears a config kept by an earlier fetch, so the device getters
                // throw from then on.
                if (error != null) {
                    Logger.w(logTag, error);
                    json = null;
                    sdkMode = null;
                }
                // Copied into finals for the UI runnable. On success, answer is the mode just
                // kept.
                final SDKMode answer = mode;
                final String failure = error;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onFailure(BelsarioError.newError("CONFIG_ERROR", failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * Allows 10 seconds each to connect and to read, and treats any status other than 200 as an
     * error. Decodes the whole body as UTF-8, and disconnects whether or not this succeeds.
     */
    private static String download(String configUrl) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    public boolean isInTestMode() {
        return sdkMode == SDKMode.TEST;
    }

    public JSONObject getJson() {
        return json;
    }

    private JSONObject getDevices() throws ConfigDBException {
        // Read once into a local so a concurrent fetch cannot swap it between the null check and
        // its use.
        JSONObject config = json;
        if (config == null) {
            throw new ConfigDBException("No config fetched");
        }
        // A config is kept only when it holds data.items.
        JSONObject devices = config.optJSONObject("data").optJSONObject("items").optJSONObject("devices");
        // No devices object means no devices are allowed, not an error.
        return devices == null ? new JSONObject() : devices;
    }

    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        // A fresh set, so callers can change it without touching the config.
        return new HashSet<>(getDevices().keySet());
    }

    public ScreenDeviceConfig getScreenDeviceConfig(String key) throws ConfigDBException {
        JSONObject device = getDevices().optJSONObject(key);
        // Null for a key the config does not list.
        return device == null ? null : new ScreenDeviceConfig(device);
    }
}
