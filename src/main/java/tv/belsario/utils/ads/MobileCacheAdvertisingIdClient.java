/*
 * Holds the device's advertising id in a singleton. fetchAndCacheAdId reads it from Play services
 * on the shared background pool and stores it in a volatile field. listenForAppStateChanges runs
 * the fetch again each time AppStateMonitor reports the app coming to the foreground. Readers get
 * whatever the last finished fetch left, which is null before the first fetch completes.
 */
package tv.belsario.utils.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Keeps the advertising id, fetched from Play services in the background.
 */
public class MobileCacheAdvertisingIdClient {

    private static final String logTag = "MobileCacheAdvertisingIdClient";

    private static MobileCacheAdvertisingIdClient instance;

    /**
     * Volatile because the background fetch writes it while callers on other threads read it.
     */
    private volatile String advertisingId;

    public static synchronized MobileCacheAdvertisingIdClient getInstance() {
        if (instance == null) {
            instance = new MobileCacheAdvertisingIdClient();
        }
        return instance;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void fetchAndCacheAdId() {
        final Context context = BelsarioContext.getInstance().getContext();
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // When limited ad tracking is on, the id is set to null rather than kept, so
                    // callers see the same null as after a failed fetch.
                    advertisingId = info.isLimitAdTrackingEnabled() ? null : info.getId();
                } catch (Exception e) {
                    advertisingId = null;
                    Logger.w(logTag, "Could not fetch the advertising id: " + e);
                }
            }
        });
    }

    public void listenForAppStateChanges() {
        AppStateMonitor.getInstance().addListener(new AppStateMonitor.Listener() {
            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onAppForeground() {
                fetchAndCacheAdId();
            }
        });
    }
}
