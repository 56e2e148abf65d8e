package tv.belsario.device.core.support;

import android.content.pm.PackageManager;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.core.SdkSettings;

/**
 * Records what the phone supports: the SDK waits for Wi-Fi only on a phone that has it.
 */
public class SupportHandler {

    /**
     * BelsarioContext must already hold a context. Without FEATURE_WIFI, waitsForWifi is set
     * false.
     */
    public static void init() {
        PackageManager packageManager = BelsarioContext.getInstance().getContext().getPackageManager();
        SdkSettings.setWaitsForWifi(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI));
    }
}
