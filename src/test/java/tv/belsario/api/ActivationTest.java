/*
 * Checks how init reacts to the config the SDK fetches. setUp resets the SDK, points it at the
 * local config server on Wi-Fi, and records the SDK listener's answers and the mode-changed
 * broadcasts in one list, in the order they arrive. Each test runs init and waits for the
 * broadcast, then checks the active flag and the recorded sequence. The Wi-Fi cases instead read
 * the private sdkState by reflection.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.TestSdk;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        heard.clear();
        TestSdk.reset();
        TestSdk.useConfigServer();
        TestSdk.setWifi(true);
        // Added before init so the first result is heard. reset gives each setUp a fresh context,
        // so listeners from earlier runs are gone.
        BelsarioContext.getInstance().addSdkListener(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                heard.add("success:" + result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                heard.add("failure:" + error.getCode());
            }
        });
        // reset also cleared the LocalBroadcastManager singleton, so only this receiver is
        // registered.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add("broadcast");
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    private void init(String appId) {
        // Passes false as the fourth argument, the form InitTest shows choosing the staging config
        // URL.
        BelsarioContext.getInstance().init(RuntimeEnvironment.getApplication(), appId, new TestSdk.Adapter(), false);
        TestSdk.waitFor(() -> heard.contains("broadcast"));
    }

    @Test
    public void enabledConfigActivates() {
        init("test-app");
        assertTrue(BelsarioContext.getInstance().isActive());
        assertEquals(Arrays.asList("success:true", "broadcast"), heard);
    }

    @Test
    public void disabledUnknownOrUnreachableConfigLeavesItInactive() {
        for (String appId : new String[] {"test-app-disabled", "no-such-app", "unreachable"}) {
            // setUp is run again by hand, so each app id starts from a reset SDK and an empty
            // list.
            setUp();
            if (appId.equals("unreachable")) {
                // Overrides the property useConfigServer just set, so this case's config request
                // does not reach the local server.
                System.setProperty("tv.belsario.config.url", "http://127.0.0.1:9");
            }
            init(appId);
            assertFalse(BelsarioContext.getInstance().isActive());
            assertEquals(Arrays.asList("failure:GENERIC_ERROR", "broadcast"), heard);
        }
    }

    @Test
    public void wifiLostWaitsForWifiOnlyOnAPhoneWithWifi() throws Exception {
        // The device reports Wi-Fi hardware. The test later turns that off to show that losing
        // Wi-Fi then leaves the SDK INACTIVE rather than WAITING_FOR_WIFI.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        init("test-app");
        // Cleared so only what follows the Wi-Fi loss is compared.
        heard.clear();
        TestSdk.setWifi(false);
        assertEquals(BelsarioContext.SdkState.WAITING_FOR_WIFI, state());
        assertEquals(Arrays.asList("failure:GENERIC_ERROR", "broadcast"), heard);

        TestSdk.setWifi(true);
        TestSdk.waitFor(() -> BelsarioContext.getInstance().isActive());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
        setUp();
        init("test-app");
        TestSdk.setWifi(false);
        assertEquals(BelsarioContext.SdkState.INACTIVE, state());
    }

    @Test
    public void testModeRunsTheAdapterChecks() {
        TestSdk.Adapter adapter = TestSdk.initActive("test-app-test");
        // In test mode the adapter is asked for info, then metadata, then stream for video-1 with
        // the chromecast screen type. These calls come after activation, so the test waits for all
        // three.
        TestSdk.waitFor(() -> adapter.calls.size() == 3);
        assertEquals(Arrays.asList("info:video-1", "metadata:video-1", "stream:video-1:chromecast"), adapter.calls);
    }

    /**
     * Reads the private sdkState field of the current instance by reflection.
     */
    private static BelsarioContext.SdkState state() throws Exception {
        Field field = BelsarioContext.class.getDeclaredField("sdkState");
        field.setAccessible(true);
        return (BelsarioContext.SdkState) field.get(BelsarioContext.getInstance());
    }
}
