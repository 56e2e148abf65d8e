/*
 * Holds three process-wide flags in volatile static fields, so a value set on one thread is seen
 * by reads on any other; each setter simply replaces its flag.
 */
package tv.belsario.device.core;

/**
 * Process-wide switches of the SDK.
 */
public class SdkSettings {

    /**
     * The SDK starts disabled, without waiting for Wi-Fi, and with the first-time help card on.
     */
    private static volatile boolean sdkEnabled = false;
    private static volatile boolean waitsForWifi = false;
    private static volatile boolean firstTimeHelpCardEnabled = true;

    public static boolean isSdkEnabled() {
        return sdkEnabled;
    }

    public static void setSdkEnabled(boolean enabled) {
        sdkEnabled = enabled;
    }

    public static boolean waitsForWifi() {
        return waitsForWifi;
    }

    public static void setWaitsForWifi(boolean waits) {
        waitsForWifi = waits;
    }

    public static boolean isFirstTimeHelpCardEnabled() {
        return firstTimeHelpCardEnabled;
    }

    public static void setFirstTimeHelpCardEnabled(boolean enabled) {
        firstTimeHelpCardEnabled = enabled;
    }
}
