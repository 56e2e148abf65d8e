package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.auth.DefaultAuthorizationAdapter;
import tv.belsario.bootstrap.Bootstrapper;
import tv.belsario.commands.VideoRequest;
import tv.belsario.commands.testing.TestHarness;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.device.core.SdkSettings;
import tv.belsario.device.core.logging.LogHandler;
import tv.belsario.device.core.requests.VideoRequests;
import tv.belsario.device.core.support.SupportHandler;
import tv.belsario.device.discovery.manager.DiscoveryManager;
import tv.belsario.device.discovery.tags.TagManager;
import tv.belsario.device.net.model.CastTypes;
import tv.belsario.device.net.model.LocalReachabilityIpProvider;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.DefaultHomeDiscovery;
import tv.belsario.homeos.DefaultHomeFlows;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flows.smartplay.checks.cast.CastTypesChecker;
import tv.belsario.ui.manager.UiManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.MobileCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Core context class for the Belsario SDK.
 */
public class BelsarioContext {

    public enum SdkState {
        ACTIVE, INACTIVE, WAITING_FOR_WIFI
    }

    private static final String logTag = "BelsarioContext";

    private static BelsarioContext instance;

    private Context appContext;

    private int flags;

    public long wifiConnectedTime = -1;

    public long configFetchedTime = -1;

    private CastIconProxy castIconProxy;

    private BelsarioSessionManager sessionManager;

    private BelsarioAnalyticsManager analyticsManager;

    private HomeFlows homeFlows;

    private HomeDiscovery homeDiscovery;

    private ISmartPlayAdapter smartPlayAdapter = null;

    private TestHarness testHarness;

    private boolean authConfigured = false;
    private IAuthenticationAdapter authenticationAdapter = null;

    private IAuthorizationAdapter authorizationAdapter = null;

    private boolean initialized = false;

    private boolean suspended = false;

    private boolean enabled = false;

    private SdkState sdkState = SdkState.INACTIVE;

    private CopyOnWriteArraySet<ICommandCallback<Boolean>> sdkListeners;

    private MetadataCallback metadataCallback;

    private INetworkManager.NetworkChangeCallback networkChangeCallback = new INetworkManager.NetworkChangeCallback() {

        @Override
        public void onNetworkInfoChange(NetworkInfo networkInfo) {

            Logger.d(logTag, "NetworkInfo Changed: " + networkInfo);
            if (networkInfo.isConnectedToLocalNetwork()) {
                onWifiConnected(networkInfo);

            } else {
                onWifiDisconnected();
            }
        }
    };

    private BelsarioContext() {

        this.sdkListeners = new CopyOnWriteArraySet<>();
    }

    private void onWifiConnected(NetworkInfo networkInfo) {

        this.wifiConnectedTime = System.currentTimeMillis();

        Logger.i(logTag, "onWifiConnected network=" + networkInfo);

        // Start the DeviceManager
        Logger.i(logTag, "onWifiConnected to DiscoveryManager");
        DiscoveryManager.getInstance().onWifiConnected();

        // Init the ConfigManager
        Logger.d(logTag, "Fetching config ...");
        // Each Wi-Fi connect starts a new fetch. The SDK becomes ACTIVE only when it succeeds, and
        // it is forced INACTIVE when it fails, so isActive() tracks the latest fetch result.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode initResponse) {

                configFetchedTime = System.currentTimeMillis();
                // This is measured from the most recent Wi-Fi connect. If Wi-Fi dropped before the
                // fetch returned, wifiConnectedTime is -1, and the value comes out as
                // configFetchedTime + 1 instead of a duration.
                long fetchTime = configFetchedTime - wifiConnectedTime;

                Logger.d(logTag, "Successfully fetched config in time (ms) = " + fetchTime);

                BelsarioContext.this.sdkState = SdkState.ACTIVE;

                SdkSettings.setSdkEnabled(true);

                // Start the metrics adapter
                Logger.i(logTag, "STARTING MetricsAdapter ...");
                MetricsAdapter.start();

                // After we have successfully fetched the config, start the device manager
                Logger.i(logTag, "Config fetched to DiscoveryManager");
                DiscoveryManager.getInstance().onConfigFetched();

                // Stop existing testHarness if any
                if (testHarness != null) {
                    testHarness.stop();
                    testHarness = null;
                }

                // If config reported that this is the test device, start the testHarness
                if (ConfigManager.getInstance().isInTestMode()) {
                    testHarness = new TestHarness();
                    testHarness.start();
                }

                notifySdkModeChanged(true);
            }

            @Override
            public void onFailure(BelsarioError error) {

                Logger.w(logTag, "FAILED FETCHING config!");

                BelsarioContext.this.sdkState = SdkState.INACTIVE;

                // Reset to -1, the same "not set" marker used for wifiConnectedTime.
                BelsarioContext.this.configFetchedTime = -1;

                SdkSettings.setSdkEnabled(false);

                // If config fetch failed, then clear the device manager
                Logger.d(logTag, "Clearing device manager ...");
                DiscoveryManager.getInstance().onConfigFetchFailed();

                notifySdkModeChanged(false);
            }
        });
    }

    private void onWifiDisconnected() {


        // Use -1 to mean "not connected", so the next config fetch time is measured from a fresh
        // connect.
        wifiConnectedTime = -1;

        Logger.d(logTag, "Uninit on wifi disconnected");

        // Wait for Wi-Fi if the settings ask for it, otherwise become INACTIVE
        if (SdkSettings.waitsForWifi()) {
            sdkState = SdkState.WAITING_FOR_WIFI;
        } else {
            sdkState = SdkState.INACTIVE;
        }

        Logger.d(logTag, "Clearing device manager ...");
        DiscoveryManager.getInstance().onWifiDisconnected();

        Logger.d(logTag, "Disabling metrics ...");
        MetricsAdapter.disable();

        notifySdkModeChanged(false);
    }

    /**
     * Each listener gets exactly one callback: onSuccess(true) when enabled, or onFailure with
     * GENERIC_ERROR when disabled. A local broadcast is sent in both cases.
     */
    private void notifySdkModeChanged(boolean isEnabled) {
        if (isEnabled) {
            Logger.i(logTag, "BELSARIO SDK ENABLED. Notifying all listeners.");
            // Invoke all listeners with success, indicating that SDK is now enabled
            for (ICommandCallback<Boolean> listener : sdkListeners) {
                listener.onSuccess(true);
            }
        }
        else {
            Logger.w(logTag, "BELSARIO SDK DISABLED. Notifying all listeners.");
            // Invoke all listeners with failure, indicating that SDK is now disabled
            for (ICommandCallback<Boolean> listener : sdkListeners) {
                listener.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
            }
        }

        // Send a local broadcast
        Intent modeChangedIntent = new Intent("tv.belsario.action.SDK_MODE_CHANGED");
        // This needs a non-null appContext. It is set in init before the first call, but a direct
        // setContext(null) would break it.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(modeChangedIntent);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one usage error is logged
     * per call.
     */
    private boolean validateInitArgs(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions belsarioOptions) {
        if (application == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
            return false;
        }

        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(appId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
            return false;
        }

        if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
            return false;
        }

        if (belsarioOptions == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
            return false;
        }

        return true;
    }

    /**
     * Returns false if the SDK cannot run on this platform (For ex: a TV device)
     */

    private boolean isPlatformSupported(Context application) {
        boolean isPlatformSupported = true;

        // check device type
        if (application != null) {
            UiModeManager uiModeManager = (UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE);
            // getSystemService can return null. A null UiModeManager is treated as supported
            // rather than as a failure.
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                isPlatformSupported = false;
            }
        }

        return isPlatformSupported;
    }

    /**
     * This is lazy and has no synchronization, so the first call is expected on a single thread.
     */
    public static BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();

            Logger.d(logTag, "New instance of Remote Control created");
        }

        return instance;
    }

    private void initAdvertisingId() {
        // Fetch Advertising ID
        MobileCacheAdvertisingIdClient mobileCacheAdvertisingIdClient = MobileCacheAdvertisingIdClient.getInstance();
        mobileCacheAdvertisingIdClient.fetchAndCacheAdId();
        mobileCacheAdvertisingIdClient.listenForAppStateChanges();
    }

    private void registerNetworkCallback() {
        Environment.addNetworkChangeCallback(networkChangeCallback);
    }

    private void configureLogging() {
        // Any level other than VERBOSE, including INFO, is turned into NONE at init. A call to
        // enableVerboseLogging before init keeps logs on, while enableInfoLogging before init does
        // not.
        if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    public Context getContext() {
        return appContext;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * This overload and setContext(Context) both replace appContext. Note that init later
     * overwrites it with the application context.
     */
    public void setContext(Application application) {
        this.appContext = application;
    }

    public void handleActivityContext(Context context) {
        // The activity is passed via method call rather than stored
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            FlowManager.getInstance().getController().onActivityResumed(activity);
        }
    }

    public void setSdkState(SdkState status) {
        sdkState = status;
    }

    public void addSdkListener(ICommandCallback<Boolean> listener) {
        this.sdkListeners.add(listener);
    }

    public void removeSdkListener(ICommandCallback<Boolean> listener) {
        this.sdkListeners.remove(listener);
    }

    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    public void setTags(String... tags) {
        TagManager.getInstance().setTags(tags);
    }

    public void addCustomEventAttributes(JSONObject customEventAttributes) {
        AppSessionModel.getInstance().addCustomAttributes(customEventAttributes);
    }

    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    /**
     * Unlike init, this stores whatever Context is passed, including an Activity, as-is.
     */
    public void setContext(Context activity) {
        this.appContext = activity;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    public boolean isAuthConfigured() {
        return authConfigured;
    }

    public void disableFirstTimeHelpCard() {
        SdkSettings.setFirstTimeHelpCardEnabled(false);
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return this.smartPlayAdapter;
    }

    /**
     * Use this method to enable verbose logging.
     */
    public void enableVerboseLogging() {
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    /*    Returns true if the core Belsario SDK is ready to start connect sessions.
     *    False otherwise. */
    public boolean isActive() {
        return sdkState == SdkState.ACTIVE;
    }

    /**
     * Use this method to disable all logging.
     */
    public void disableLogging() {
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    public BelsarioAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return castIconProxy;
    }

    public HomeDiscovery getHomeDiscovery() {
        return homeDiscovery;
    }

    public HomeFlows getHomeFlows() {
        return homeFlows;
    }

    public BelsarioSessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Use this method to enable info logging.
     */
    public void enableInfoLogging() {
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /**
     * Marks the Belsario SDK as suspended.
     */
    public void suspend() {
        suspended = true;
    }

    /**
     * Singular init method that must be called to run the app with Belsario capabilities.  Safe to
     * call this multiple times.  If the ConfigManagers int method fails, this will trigger all
     * of the associated listeners with a GENERIC_ERROR error.
     *
     * @param application
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter) {

        init(application, appId, smartPlayAdapter, true);

    }

    /**
     * Singular init method that must be called to run the app with Belsario capabilities.  Safe to
     * call this multiple times.  If the ConfigManagers int method fails, this will trigger all
     * of the associated listeners with a GENERIC_ERROR error.
     *
     * @param application
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, boolean isProductionMode) {

        init(application, appId, smartPlayAdapter, new BelsarioOptions.Builder().enableProduction(isProductionMode).build());
    }

    /**
     * Singular init method that must be called to run the app with Belsario capabilities.  Safe to
     * call this multiple times.  If the ConfigManagers int method fails, this will trigger all
     * of the associated listeners with a GENERIC_ERROR error.
     *
     * @param application
     */

    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions belsarioOptions) {

        // Only the first init that passes every check sets initialized, at the very end. A call
        // rejected for platform or arguments leaves the flag false, so a later call with valid
        // arguments still runs the full setup.
        if (initialized) {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
            return;
        }

        // The platform check comes before argument validation, so on a television UI mode the call
        // returns without logging any argument error, even when arguments are also invalid.
        if (!isPlatformSupported(application)) {
            return;
        }

        if (!validateInitArgs(application, appId, smartPlayAdapter, belsarioOptions)) {
            return;
        }

        configureLogging();

        // Store the application context instead of any Activity, so this long-lived singleton does
        // not hold a UI object.
        appContext = application.getApplicationContext();

        this.smartPlayAdapter = smartPlayAdapter;

        // Create API objects
        this.castIconProxy = new CastIconProxy(application);

        this.sessionManager = new BelsarioSessionManager(application);

        this.analyticsManager = new BelsarioAnalyticsManager(application);

        this.homeFlows = new DefaultHomeFlows();

        this.homeDiscovery = new DefaultHomeDiscovery(application);

        // This is always false here, so ConfigManager is never initialised with signals enabled by
        // this path.
        boolean canUseSignals = false;

        boolean isProductionMode = belsarioOptions.isProduction();

        URLMode urlMode = isProductionMode ? URLMode.PRODUCTION : URLMode.STAGING;

        Logger.i(logTag, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + isProductionMode + ")");
        // Config is prepared here but not fetched; the fetch starts in onWifiConnected, because it
        // is only tried while on a local network.
        ConfigManager.getInstance().initWithoutFetch(appContext, appId, canUseSignals, false, urlMode);

        // Start from app-configured value for layouts config
        LayoutsConfig layoutsConfig = belsarioOptions.getLayoutsConfig();
        if (layoutsConfig != null) {
            FlowManager.setLayoutsConfig(layoutsConfig);
        }

        // Init the AuthenticationAdapter
        if (belsarioOptions.getAuthenticationAdapter() != null) {
            IAuthorizationAdapter authorizationAdapter =
                    belsarioOptions.getAuthorizationAdapter() != null ?
                            belsarioOptions.getAuthorizationAdapter() : new DefaultAuthorizationAdapter();
            setAuthenticationAndAuthorizationAdapters(belsarioOptions.getAuthenticationAdapter(), authorizationAdapter);
        }

        // Initialize the metrics adapter
        MetricsAdapter.init(application);

        // Set custom attributes set at time of init
        AppSessionModel.getInstance().setCustomAttributes(belsarioOptions.getCustomMetricsAttributes());

        // Init the AppStateMonitor
        Logger.i(logTag, "Initializing AppStateMonitor");
        AppStateMonitor.getInstance().init(application);

        // Init the DeviceManager
        Logger.i(logTag, "Initializing DiscoveryManager");
        DiscoveryManager.getInstance().init(application);

        Logger.i(logTag, "Initializing Environment");

        // The reachability provider and context must be set on the factory before
        // Environment.init, which is called next.
        NetworkHandlerFactory.setLocalReachabilityIPProvider(new LocalReachabilityIpProvider());
        NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
        Environment.init(application);

        SupportHandler.init();

        LogHandler.init();

        initAdvertisingId();

        // Registration must come after Environment.init, because the callback drives
        // DiscoveryManager and ConfigManager, which are both set up earlier in this method.
        registerNetworkCallback();

        new Bootstrapper();

        // Configure for an initial WiFi state to start the SDK in the beginning
        // where the network observer may not have been invoked before the init
        if (Environment.isConnectedToLocalNetwork()) {
            onWifiConnected(Environment.getNetworkInfo());
        } else {
            onWifiDisconnected();
        }

        // Set last, so that the duplicate-init guard does not block a retry if any earlier step
        // throws.
        initialized = true;

    }

    /**
     * Clears the suspended mark of the Belsario SDK.
     */
    public void resume() {
        suspended = false;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public boolean isEnabled() {
        return enabled;
    }

    int getFlags() {
        return flags;
    }

    public void onUserAuthCompleted(Context context, boolean success) {
        Logger.d(logTag, "OnUserAuthCompleted");
        if (success && context instanceof Activity) {

            Activity activity = (Activity) context;
            FlowManager.getInstance().getController().dedupActivity(activity);
        }
    }

    public void setAuthenticationAdapter(IAuthenticationAdapter authenticationAdapter) {
        this.setAuthenticationAndAuthorizationAdapters(authenticationAdapter, new DefaultAuthorizationAdapter());
    }

    /**
     * Any call marks auth as configured, even when it is passed null adapters.
     */
    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authenticationAdapter, IAuthorizationAdapter authorizationAdapter) {
        this.authConfigured = true;
        this.authenticationAdapter = authenticationAdapter;
        this.authorizationAdapter = authorizationAdapter;
    }

    public void setCustomMetricsAttributes(JSONObject customAttributes) {
        AppSessionModel.getInstance().setCustomAttributes(customAttributes);
    }

    /**
     * Use this method to update UI configuration after initialization
     *
     * @param uiConfig
     */

    public void setUiConfig(LayoutsConfig uiConfig) {
        if (uiConfig != null) {
            FlowManager.setLayoutsConfig(uiConfig);
        }
    }

    /**
     * Order of checks: adapter present, then SDK active, then context not null. A non-Activity
     * context passes every check and returns true, but no flow is started.
     */
    public boolean smartHelp(Context context) {

        if (smartPlayAdapter == null) {
            Logger.e(logTag, "VZBSDK: SMARTHELP - Belsario SDK was not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        if (!isActive()) {
            Logger.w(logTag, "SMARTHELP invoked while SDK was inactive");
            return false;
        }

        // Check that all params are valid

        if (context == null) {
            Logger.e(logTag, "VZBSDK: SMARTHELP - context cannot be null.");
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            FlowManager.getInstance().getController().smartHelp(activity);
        }

        return true;
    }

    /**
     * API used to smartPlay video.
     *
     * @param belsarioVideoRequest - the app's video object; its metadata is fetched through the
     *                           {@link ISmartPlayAdapter}.
     * @return false if the SDK was not initialized or the request was short-cut to play on the phone,
     * true otherwise.
     */
    public boolean smartPlay(Context context, Object belsarioVideoRequest, long requestTime) {

        if (smartPlayAdapter == null) {
            Logger.e(logTag, "VZBSDK: SMARTPLAY - Belsario SDK was not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        // Check that smartcast is enabled
        if (!UiManager.getInstance().isSmartCastEnabled()) {
            CastTypesChecker castTypesChecker = new CastTypesChecker();
            if (castTypesChecker.getCastType() == CastTypes.unsupported()) {

                MetricsAdapter.sendPlayInitiatedMetric(belsarioVideoRequest);

                Logger.i(logTag, "Cannot SmartPlay so short-cutting to play on phone");
                return false;
            }
        }

        // Convert the adapter object into the belsario interface object
        VideoRequest request = new VideoRequest();
        request.setVideoObject(belsarioVideoRequest);

        // The callback is kept in a field because it holds only weak references. Without a strong
        // reference here, it could be collected before loadMetadata answers.
        metadataCallback = new MetadataCallback(context, belsarioVideoRequest, request, requestTime, smartPlayAdapter);

        request.loadMetadata(metadataCallback);

        return true;
    }

    /**
     * Callback for handling metadata set on a Video Request/ {@link VideoRequest} object
     */
    private static class MetadataCallback implements ICommandCallback {

        WeakReference<Context> contextRef;
        WeakReference<Object> objectRef;
        WeakReference<VideoRequest> requestRef;
        WeakReference<ISmartPlayAdapter> adapterRef;
        long requestTime;

        MetadataCallback(Context context, Object object, VideoRequest request, long requestTime, ISmartPlayAdapter adapter) {
            // Use weak references to prevent leaks
            contextRef = new WeakReference<>(context);
            objectRef = new WeakReference<>(object);
            requestRef = new WeakReference<>(request);
            adapterRef = new WeakReference<>(adapter);

            this.requestTime = requestTime;
        }

        /**
         * Metadata must be set on the request before it is processed. The flow is started only
         * when the context is an Activity.
         */
        public void onMetadataLoaded(VideoMetadata videoMetadata) {

            // Verify that Android objects are still available
            Context context = contextRef.get();
            VideoRequest request = requestRef.get();

            // If context or request activities are leaked, then abort
            if (context == null || request == null)
                return;

            request.setMetadata(videoMetadata);

            VideoRequests.getInstance().process(request, requestTime);

            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                // Call method that uses passed activity
                FlowManager.getInstance().getController().smartPlay(activity);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {

            // Verify that Android objects are still available
            Context context = contextRef.get();
            Object videoRequest = objectRef.get();
            VideoRequest request = requestRef.get();
            ISmartPlayAdapter adapter = adapterRef.get();

            // If context or request activities are leaked, then abort
            if (context == null || videoRequest == null || request == null || adapter == null)
                return;

            Logger.d(logTag, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", request));

            // The final true is passed on every fallback from this metadata failure path.
            adapter.playOnLocalDevice(context, videoRequest, requestTime, true);
        }

        @Override
        public void onSuccess(Object result) {
            // This cast assumes loadMetadata reports a VideoMetadata. Any other result type throws
            // a ClassCastException here.
            onMetadataLoaded((VideoMetadata) result);
        }
    }

}
