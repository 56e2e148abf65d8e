package tv.belsario.api.session;

import java.util.Locale;

import tv.belsario.api.ScreenType;
import tv.belsario.devices.data.device.DeviceInstance;

/**
 * A class containing details about the screen device of a BelsarioSession.
 */
public class BelsarioScreen {

    /** The type of the screen. */
    private ScreenType screenType;

    /** Screen-specific device info for the current screen in session */
    private ScreenInfo screenInfo;

    /**
     * The default constructor. <i><b>Do not use</b></i>. This c'tor throws an exception in all
     * cases.
     */
    public BelsarioScreen() {
        // Kept public yet always throws, so the only usable path is the package-private
        // constructor taking a DeviceInstance.
        throw new RuntimeException("Must initialize BelsarioScreen with a DeviceInstance");
    }

    BelsarioScreen(DeviceInstance deviceInstance) {
        this.screenType = deviceInstance.getDeviceInfo().getScreenType();
        this.screenInfo = new ScreenInfo(deviceInstance);
    }

    public ScreenInfo getScreenInfo() {
        return this.screenInfo;
    }

    public ScreenType getScreenType() {
        return this.screenType;
    }

    @Override
    public String toString() {
        // Screen info and screen type on separate lines, formatted with Locale.US so the output
        // does not vary by device locale.
        return String.format(Locale.US, "%s\n%s",
                this.getScreenInfo().toString(),
                this.getScreenType().toString());
    }
}
