/*
 * Test helpers shared by the Robolectric tests. reset clears the SDK's singletons and static
 * settings by reflection. useConfigServer starts one local ConfigServer per test JVM and points
 * the config URL property at it. setWifi fakes connectivity through the ConnectivityManager shadow
 * and tells the registered network callbacks. waitFor drives the main looper until a condition
 * holds. initActive chains these in that order, so a test begins with a fresh SDK reading the
 * local config. Adapter answers the SDK's video calls at once, based on the guid's prefix, and
 * records each call for assertions.
 */
package tv.belsario;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.device.core.SdkSettings;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.stubs.ConfigServer;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/** Shared test set-up: the config stand-in, Wi-Fi and a fresh SDK. */
public class TestSdk {

    /**
     * Names of classes whose static field of their own type holds the single instance. Nulling
     * those fields makes the next getInstance build a fresh object. MediaRouter and
     * LocalBroadcastManager are in the list, so their instances and registered receivers do not
     * carry over from one test to the next.
     */
    private static final String[] SINGLETONS = {
            "tv.belsario.api.BelsarioContext", "tv.belsario.config.api.ConfigManager",
            "tv.belsario.utils.model.session.app.AppSessionModel", "tv.belsario.utils.appstatemonitor.AppStateMonitor",
            "tv.belsario.utils.ads.MobileCacheAdvertisingIdClient", "tv.belsario.device.discovery.tags.TagManager",
            "tv.belsario.device.core.requests.VideoRequests", "tv.belsario.device.discovery.manager.DiscoveryManager",
            "tv.belsario.devices.cache.store.DeviceCache", "tv.belsario.devices.manager.connection.ConnectionManager",
            "tv.belsario.devices.manager.player.VideoManager", "tv.belsario.ui.FlowManager",
            "tv.belsario.ui.manager.UiManager", "androidx.mediarouter.media.MediaRouter",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    private static ConfigServer configServer;

    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    // Only static fields typed as the class itself are cleared. For example,
                    // AppStateMonitor's instance is nulled, and its listener set, an instance
                    // field, goes away with the dropped object.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A name that cannot be loaded fails the test instead of silently leaving that
                // singleton in place.
                throw new AssertionError(e);
            }
        }
        // These settings live in statics outside the singletons, so they are put back to what the
        // tests expect: SDK off, first-time help card on, metrics off with no events blocked, and
        // INFO logging.
        SdkSettings.setSdkEnabled(false);
        SdkSettings.setFirstTimeHelpCardEnabled(true);
        MetricsAdapter.disable();
        MetricsDisableWorker.disableAllEvents = false;
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 000 ms after entry. The condition is checked before each idle, so one
        // that is already true returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Each round runs the queued main-looper tasks, then parks 10 ms so background threads
            // such as the shared executor get time to post their results.
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
        }
    }

    public static void setWifi(boolean up) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = manager.getActiveNetwork();
        if (up) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // The handle is read again after the new info is set, so the capabilities and
            // callbacks refer to the new active network.
            network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(manager).setNetworkCapabilities(network, capabilities);
        } else {
            // With no active info there is no active network; network still holds the handle read
            // before, and the onLost calls receive it.
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        // Every callback registered with the manager is told of the change. Then the looper is
        // idled, so work the callbacks posted runs before the caller goes on.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            if (up) {
                callback.onAvailable(network);
            } else {
                callback.onLost(network);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void useConfigServer() {
        try {
            // Started once and kept for the JVM's life. Later calls only set the property again,
            // which a test may have cleared or replaced.
            if (configServer == null) {
                configServer = new ConfigServer("stubs/config");
                configServer.start();
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("tv.belsario.config.url", configServer.getBaseUrl());
    }

    /** A fresh SDK on Wi-Fi, initialised with a new Adapter for the app id, waited until active. */
    public static Adapter initActive(String appId) {
        return initActive(appId, new BelsarioOptions.Builder().enableProduction(false).build());
    }

    public static Adapter initActive(String appId, BelsarioOptions options) {
        // reset comes first, so the init below builds a new BelsarioContext and config state.
        reset();
        useConfigServer();
        setWifi(true);
        Adapter adapter = new Adapter();
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), appId, adapter, options);
        // Returns only once the context reports active; otherwise waitFor fails at its deadline.
        waitFor(() -> BelsarioContext.getInstance().isActive());
        return adapter;
    }

    /** The app's adapter over videos named by guid: "bad..", "auth..", "nostream..". Records calls. */
    public static class Adapter implements ISmartPlayAdapter {

        /**
         * Copy-on-write because the SDK can call the adapter on other threads while the test waits
         * on or reads the list.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            calls.add("metadata:" + video);
            // A guid starting with "bad" answers NO_VIDEO. Any other guid gets metadata titled
            // "Title of <guid>", with authentication required when the guid starts with "auth".
            if (video.toString().startsWith("bad")) {
                callback.onFailure(BelsarioError.newError("NO_VIDEO", "unknown video " + video));
                return;
            }
            VideoMetadata metadata = new VideoMetadata();
            metadata.setGuid(video.toString());
            metadata.setTitle("Title of " + video);
            metadata.setAuthenticationRequired(video.toString().startsWith("auth"));
            callback.onSuccess(metadata);
        }

        @Override
        public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
            calls.add("stream:" + video + ":" + screenType);
            if (video.toString().startsWith("nostream")) {
                callback.onFailure(BelsarioError.newError("NO_STREAM", "no stream for " + video));
                return;
            }
            VideoStreamInfo info = new VideoStreamInfo();
            // The URL ends with the screen type's format entry; for example, video-1 with format
            // hls ends in "video-1.hls".
            info.setStreamUrl("http://media.test/" + video + "." + screenType.getStreamInfo().get("format"));
            callback.onSuccess(info);
        }

        @Override
        public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
            calls.add("info:" + guid);
            // Returns the guid itself as the video object, so later metadata and stream calls
            // receive that same string.
            callback.onSuccess(guid);
        }

        @Override
        public void playOnLocalDevice(Context context, Object video, long requestTime, boolean isFallback) {
            // Only records the call and whether it is a fallback; nothing is played.
            calls.add("local:" + video + ":" + isFallback);
        }
    }
}
