package tv.belsario.device.discovery;

/**
 * The protocols a screen is found or reached by.
 */
public enum ServiceType {
    /**
     * parseJson reads these by name, so a renamed constant no longer parses from stored JSON.
     */
    UNKNOWN,
    TEST,
    WAN_DEVICE,
    WIFI_DEVICE,
    AIRPLAY,
    DIAL,
    ECP,
    GOOGLECAST,
    MEDIA_RENDERER,
    LG_WEBOS,
    VIZIOCAST,
    SONY_SCALAR_WEB_API,
    SAMSUNG_MSF
}
