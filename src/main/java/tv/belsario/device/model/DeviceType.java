/*
 * Lists the kinds of screen the app can recognise, alongside unknown, test and wildcard entries.
 * Each constant carries a display family and title, a key used for config lookup and by fromKey,
 * flags for local-network-only and pairing, and the discovery service types it requires and may
 * offer. Discovery code resolves a key to a constant with fromKey and asks whether a service
 * belongs to a type with supportsService. Each type can also return its ScreenDeviceConfig from
 * the shared ConfigManager, or a ScreenType built from that config.
 */
package tv.belsario.device.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import tv.belsario.api.ScreenType;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.device.discovery.ServiceType;
import tv.belsario.utils.Logger;

public enum DeviceType {

    //
    // Device families
    //

    ANDROID(
            "Android",
            "Android", "android", false, false,
            new ServiceType[]{
                    ServiceType.UNKNOWN
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    // Default device type when we fail to identify a specific device
    UNKNOWN(
            "unknown",
            "Unknown", "unknown", false, false,
            new ServiceType[]{
                    ServiceType.UNKNOWN
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * CastInstance.getDeviceType returns this for cast routes that match the Vizio filters.
     */
    BAD_DEVICE(
            "bad device",
            "Bad device", "bad_device", false, false,
            new ServiceType[]{
                    ServiceType.UNKNOWN
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    //
    // Special test device
    //

    TEST_DEVICE(
            "Test Device",
            "Test Device", "test_device", false, false,
            new ServiceType[]{
                    ServiceType.TEST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * This is the only test constant with localNetworkOnly set.
     */
    TEST_DEVICE_WITH_CHROMECAST(
    "Test Device With Chromecast",
                    "Test Device With Chromecast", "test_device_with_chromecast_with_googlecast_client", true, false,
    new ServiceType[]{
            ServiceType.TEST
    },
    new ServiceType[]{
            ServiceType.UNKNOWN
    }
    ),

    TEST_DEVICE_WITH_NO_APP_INSTALL(
            "Test Device",
            "Test Device", "test_device_with_no_app_install", false, false,
            new ServiceType[]{
                    ServiceType.TEST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    TEST_DEVICE_WITH_PAIRING_NO_APP_INSTALL(
            "Test Device",
            "Test Device", "test_device_with_pairing_no_app_install", false, false,
            new ServiceType[]{
                    ServiceType.TEST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * Shares the key lg_webos with LG_WEBOS. fromKey returns the first constant in declaration
     * order, so that key resolves to this constant, and getDeviceConfig reads the same config
     * entry for both.
     */
    TEST_DEVICE_PAIRING(
            "Test Device Pairing",
            "Test Device Pairing", "lg_webos", false, false,
            new ServiceType[]{
                    ServiceType.TEST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    //
    // Wildcard devices
    //

    // Wildcard device type for WAN devices
    WAN_DEVICE(
            "WAN",
            "WAN", "WAN", true, false,
            new ServiceType[]{
                    ServiceType.WAN_DEVICE
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    // Wildcard device type for WiFi devices
    WIFI_DEVICE(
            "WIFI",
            "WIFI", "WIFI", true, false,
            new ServiceType[]{
                    ServiceType.WIFI_DEVICE
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    //
    // Individual device types
    //

    APPLETV(
            "Apple TV",
            "Apple TV", "appletv", false, false,
            new ServiceType[]{
                    ServiceType.AIRPLAY
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * Either DIAL or ECP satisfies supportsService; getAllServices returns DIAL, ECP, UNKNOWN in
     * that order.
     */
    ROKU(
            "Roku",
            "Roku", "roku", true, false,
            new ServiceType[]{
                    ServiceType.DIAL,
                    ServiceType.ECP
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    FIRETV(
            "Fire TV",
            "Amazon Fire TV", "firetv", true, false,
            new ServiceType[]{
                    ServiceType.DIAL
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * CHROMECAST and SONY_ANDROID_TV both require GOOGLECAST; CastInstance chooses between them by
     * whether the model name contains "bravia".
     */
    CHROMECAST(
            "Chromecast",
            "Chromecast", "chromecast", true, false,
            new ServiceType[]{
                    ServiceType.GOOGLECAST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    LG_NETCAST(
            "LG TV",
            "LG Netcast TV", "lg_netcast", true, false,
            new ServiceType[]{
                    ServiceType.MEDIA_RENDERER
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    LG_WEBOS(
            "LG TV",
            "LG WebOS TV", "lg_webos", false, false,
            new ServiceType[]{
                    ServiceType.LG_WEBOS
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * Its key, vizio_smartcast, is the one CastInstance looks for in the allowed-device set before
     * applying the Vizio filters.
     */
    VIZIO_SMARTCAST(
            "Vizio TV",
            "Vizio TV", "vizio_smartcast", true, false,
            new ServiceType[]{
                    ServiceType.VIZIOCAST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * Same family and title as VIZIO_SMARTCAST, but reached through DIAL instead of VIZIOCAST.
     */
    VIZIO(
            "Vizio TV",
            "Vizio TV", "vizio", true, false,
            new ServiceType[]{
                    ServiceType.DIAL
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    SONYTV_2014(
            "Sony TV",
            "Sony TV", "sonytv_2014", true, false,
            new ServiceType[]{
                    ServiceType.SONY_SCALAR_WEB_API
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    SONY_ANDROID_TV(
            "Sony Android TV",
            "Sony Android TV", "sony_android_tv", true, false,
            new ServiceType[]{
                    ServiceType.GOOGLECAST
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    SONY_BDP(
            "Sony Blu-Ray Player",
            "Sony Blu-Ray Player", "sony_bdp", true, false,
            new ServiceType[]{
                    ServiceType.DIAL
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    /**
     * SamsungInstance returns this for model numbers starting with "14" or "linux" and
     * SAMSUNGTV_TIZEN for all others, so the two share the SAMSUNG_MSF service.
     */
    SAMSUNGTV_SMART(
            "Samsung TV",
            "Samsung TV", "samsungtv_smart", false, false,
            new ServiceType[]{
                    ServiceType.SAMSUNG_MSF,
                    ServiceType.DIAL
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    SAMSUNGTV_TIZEN(
            "Samsung TV",
            "Samsung Tizen TV", "samsungtv_tizen", true, false,
            new ServiceType[]{
                    ServiceType.SAMSUNG_MSF
            },
            new ServiceType[]{
                    ServiceType.UNKNOWN
            }
    ),

    //
    // Xbox One
    //
    XBOX_ONE(
            "Xbox",
            "XBOX", "xbox_one", false, false,
            new ServiceType[]{
                    ServiceType.MEDIA_RENDERER
            },
            new ServiceType[]{
                    ServiceType.DIAL
            }
    );

    // String representing the device family
    public final String family;
    /**
     * Human-readable name, not unique: three test constants share "Test Device".
     */
    public final String title;
    /**
     * Used by fromKey, as the ScreenType name and as the config lookup key; lg_webos appears on
     * two constants.
     */
    public final String key;
    public final boolean localNetworkOnly;
    /**
     * False for every constant declared here.
     */
    public final boolean pairingRequired;

    // Required and optional services of this device type
    private final ServiceType[] requiredServices;
    private final ServiceType[] optionalServices;

    private DeviceType(String family, String title, String key, boolean localNetworkOnly, boolean pairingRequired, ServiceType[] required, ServiceType[] optional) {

        this.family = family;
        this.title = title;
        this.key = key;
        this.localNetworkOnly = localNetworkOnly;
        this.pairingRequired = pairingRequired;

        this.requiredServices = required;
        this.optionalServices = optional;
    }

    /**
     * Scans in declaration order, ignoring case, and returns the first match; an unmatched key
     * gives UNKNOWN. For example, "ROKU" gives ROKU. A null key throws NullPointerException at the
     * lowercase call.
     */
    public static DeviceType fromKey(String key) {

        key = key.toLowerCase();

        for (DeviceType deviceType : DeviceType.values()) {

            if (deviceType.key.equalsIgnoreCase(key)) {
                return deviceType;
            }
        }

        return UNKNOWN;
    }

    /**
     * Checks required services first, then optional ones, logging which list matched. Every
     * constant except XBOX_ONE lists UNKNOWN as optional, so supportsService(ServiceType.UNKNOWN)
     * is true for all but XBOX_ONE, whose only optional service is DIAL.
     */
    public boolean supportsService(ServiceType service) {

        for (ServiceType requiredService : requiredServices) {

            if (service == requiredService) {
                Logger.v("DeviceType", service + " is a required service");
                return true;
            }
        }

        for (ServiceType optionalService : optionalServices) {

            if (service == optionalService) {
                Logger.v("DeviceType", service + " is another service");
                return true;
            }
        }

        Logger.v("DeviceType", service + " is not required service");
        return false;
    }

    public ServiceType[] getRequiredServices() {
        return requiredServices;
    }

    /**
     * Returns required services followed by optional ones, with duplicates kept. UNKNOWN yields
     * [UNKNOWN, UNKNOWN] and XBOX_ONE yields [MEDIA_RENDERER, DIAL].
     */
    public ServiceType[] getAllServices() {

        Collection<ServiceType> allServices = new ArrayList<ServiceType>();
        allServices.addAll(Arrays.asList(requiredServices));
        allServices.addAll(Arrays.asList(optionalServices));

        return allServices.toArray(new ServiceType[0]);
    }

    public String getFamily() {
        return family;
    }

    /**
     * Never returns null: a missing entry and an unavailable config both give a fresh default
     * ScreenDeviceConfig, and only the unavailable case logs a warning.
     */
    public ScreenDeviceConfig getDeviceConfig() {

        ScreenDeviceConfig deviceConfig;

        try {
            deviceConfig = ConfigManager.getInstance().getScreenDeviceConfig(key);
            if (deviceConfig == null) {
                deviceConfig = new ScreenDeviceConfig();
            }
        } catch (ConfigDBException e) {
            Logger.w("DeviceType", "Config not available");
            deviceConfig = new ScreenDeviceConfig();
        }

        return deviceConfig;
    }

    /**
     * Names the ScreenType by key and gives it its own HashMap copy of the config's stream info,
     * so later edits to that map do not change the config object.
     */
    public ScreenType toScreenType() {

        ScreenType screenType = new ScreenType();
        screenType.setTypeName(key);
        screenType.setStreamInfo(new HashMap<>(this.getDeviceConfig().mStreamInfo));

        return screenType;
    }
}
