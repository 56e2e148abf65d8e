/*
 * Drives discovery and sessions end to end against ScreenStandIn screens, judging progress by the
 * session states a listener records in order. Each test activates the SDK with an app id and
 * starts screens. It then connects, drops Wi-Fi or stops screens, and checks the state history,
 * the device cache, reconnect flags and what the screen received. Every screen started is stopped
 * after the test.
 */
package tv.belsario.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.TestSdk;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.session.BelsarioScreen;
import tv.belsario.api.session.BelsarioSession;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.session.VideoStatus;
import tv.belsario.commands.VideoRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.devices.data.device.DeviceInstance;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.devices.manager.player.VideoManager;
import tv.belsario.stubs.ScreenStandIn;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * This list is thread-safe because the listener appends to it while the test thread polls it
     * and later compares the whole list.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    private final List<ScreenStandIn> screens = new ArrayList<>();
    private BelsarioSessionManager sessions;

    @After
    public void tearDown() {
        screens.forEach(ScreenStandIn::stop);
    }

    private void init(String appId) {
        TestSdk.initActive(appId);
        sessions = BelsarioContext.getInstance().getSessionManager();
        sessions.addSessionStateListener(states::add);
    }

    private ScreenStandIn screen(String name, String model) throws IOException {
        ScreenStandIn screen = new ScreenStandIn(name, model).start();
        screens.add(screen);
        return screen;
    }

    private static List<DeviceInstance> devices() {
        return DeviceCache.getInstance().getDevices();
    }

    private void waitForState(int state) {
        TestSdk.waitFor(() -> sessions.getSessionState() == state);
    }

    private void connect() {
        // Waits for state 2 before connecting to the first cached device, then returns once state
        // 4 is reached.
        waitForState(2);
        ConnectionManager.getInstance().connect(devices().get(0));
        waitForState(4);
    }

    @Test
    public void screensComeAndGoWithRoutesAndWifi() throws IOException {
        init("test-app");
        ScreenStandIn tv = screen("Living Room TV", "Chromecast");
        connect();
        tv.stop();
        waitForState(1);
        screen("Den TV", "Chromecast");
        waitForState(2);
        TestSdk.setWifi(false);
        waitForState(1);
        // Connecting passes through 2, 3 and 4. Losing the only screen gives 1, a new screen gives
        // 2, and Wi-Fi loss gives 1 again.
        assertEquals(Arrays.asList(2, 3, 4, 1, 2, 1), states);
        // Back on Wi-Fi, a config that is not fetched finds nothing.
        System.setProperty("tv.belsario.config.url", "http://127.0.0.1:9");
        TestSdk.setWifi(true);
        TestSdk.waitFor(() -> ConfigManager.getInstance().getJson() == null);
        // Posted main-looper work runs before the cache is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(devices().isEmpty());
    }

    @Test
    public void vizioCastRoutesAreLeftOut() throws IOException {
        init("test-app-vizio");
        screen("Vizio TV", "M55-E0");
        screen("Den TV", "Chromecast");
        // Under test-app-vizio, the M55-E0 screen is not cached; DeviceModelTest shows that model
        // classifies as BAD_DEVICE.
        assertEquals(1, devices().size());
        assertEquals("Den TV", devices().get(0).getDeviceInfo().friendlyName);
    }

    @Test
    public void connectDisconnectAndReconnectAfterWifiLoss() throws IOException {
        init("test-app");
        screen("Living Room TV", "Chromecast");
        connect();
        assertEquals(Arrays.asList(2, 3, 4), states);
        BelsarioScreen screen = sessions.getCurrentSession().getBelsarioScreen();
        // ScreenInfo prints as the friendly name, then the model in parentheses, then the address.
        assertEquals("Living Room TV (Chromecast) at 127.0.0.1", screen.getScreenInfo().toString());
        assertEquals("chromecast", screen.getScreenType().getTypeName());
        assertEquals("hls", screen.getScreenType().getStreamInfo().get("format"));
        assertFalse(sessions.didReconnect());

        TestSdk.setWifi(false);
        waitForState(1);
        TestSdk.setWifi(true);
        waitForState(4);
        // State 4 returns after Wi-Fi comes back, without another connect call, and didReconnect
        // turns true.
        assertTrue(sessions.didReconnect());

        // After an explicit disconnect, Wi-Fi loss and return only reach state 2. The connection
        // stays DISCONNECTED and didReconnect is false again.
        sessions.disconnectSession();
        waitForState(2);
        assertNull(sessions.getCurrentSession());
        TestSdk.setWifi(false);
        waitForState(1);
        TestSdk.setWifi(true);
        waitForState(2);
        assertEquals(ConnectionManager.ConnectionState.DISCONNECTED, ConnectionManager.getInstance().getConnectionState());
        assertFalse(sessions.didReconnect());
    }

    @Test
    public void eventAndPlayReachTheScreen() throws Exception {
        init("test-app");
        ScreenStandIn tv = screen("Living Room TV", "Chromecast");
        connect();
        BelsarioSession session = sessions.getCurrentSession();
        session.sendEventWithName("liked", new JSONObject().put("stars", 5));

        List<Integer> codes = new CopyOnWriteArrayList<>();
        // Records the status code current at each VideoManager message, so codes gives the order
        // of reported statuses.
        VideoManager.getInstance().addListener(message -> codes.add(session.getVideoClient().getVideoStatus().getStatusCode()));
        VideoMetadata metadata = new VideoMetadata();
        metadata.setGuid("video-1");
        metadata.setTitle("First video");
        VideoRequest request = new VideoRequest();
        request.setMetadata(metadata);
        VideoStreamInfo stream = new VideoStreamInfo();
        stream.setStreamUrl("http://media.test/video-1.hls");
        VideoManager.getInstance().play(request, stream);

        TestSdk.waitFor(() -> codes.size() == 2);
        // By the names table in VideoStatusBuilderTest, 5 then 2 is LOADING then PLAYING.
        assertEquals(Arrays.asList(5, 2), codes);
        VideoStatus status = session.getVideoClient().getVideoStatus();
        assertEquals("video-1", status.getGuid());
        assertEquals("First video", status.getTitle());
        // The event reaches the screen first, as type, name and params, ahead of the play message
        // that carries the stream URL.
        assertEquals("{\"type\":\"event\",\"name\":\"liked\",\"params\":{\"stars\":5}}", tv.getReceived().get(0).toString());
        assertEquals("http://media.test/video-1.hls", tv.getReceived().get(1).getString("url"));
    }
}
