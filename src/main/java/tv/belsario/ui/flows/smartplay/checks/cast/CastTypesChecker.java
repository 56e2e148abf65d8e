package tv.belsario.ui.flows.smartplay.checks.cast;

import tv.belsario.device.core.SdkSettings;
import tv.belsario.device.net.model.CastTypes;
import tv.belsario.devices.cache.store.DeviceCache;

/**
 * Whether a video can be cast now: the SDK is enabled and a screen is found.
 */
public class CastTypesChecker {

    /**
     * Unsupported when the SDK is disabled or no screen is found. The connection and network are
     * not checked.
     */
    public CastTypes getCastType() {
        if (!SdkSettings.isSdkEnabled() || DeviceCache.getInstance().getDevices().isEmpty()) {
            return CastTypes.unsupported();
        }
        return CastTypes.available();
    }
}
