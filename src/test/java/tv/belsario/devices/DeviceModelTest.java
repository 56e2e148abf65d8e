/*
 * Checks how device records are built and classified: a CastInstance from a MediaRouter route
 * whose extras carry a CastDevice, SamsungInstance type, matching, JSON round trip and table row,
 * and DeviceType lookups. Routes made by cast or route are kept in routes and removed after each
 * test. The stream info a screen type reports depends on whether TestSdk has made an app active.
 */
package tv.belsario.devices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.TestSdk;
import tv.belsario.device.discovery.CastInstance;
import tv.belsario.device.discovery.SamsungInstance;
import tv.belsario.device.discovery.ServiceType;
import tv.belsario.device.model.DeviceType;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    private final List<MediaRouter.RouteInfo> routes = new ArrayList<>();

    @After
    public void tearDown() {
        routes.forEach(MediaRouter::removeRoute);
    }

    private CastInstance cast(String model) throws Exception {
        Bundle extras = new Bundle();
        // Only the id and model change with the argument; the address, friendly name, version and
        // port are fixed.
        new CastDevice("id-" + model, InetAddress.getByName("127.0.0.1"), "Den TV", model, "1.2", 8009).putInBundle(extras);
        return route(MediaRouter.addRoute("route-" + model, extras));
    }

    /**
     * Recording the route here is what lets tearDown remove it.
     */
    private CastInstance route(MediaRouter.RouteInfo route) {
        routes.add(route);
        return new CastInstance(route);
    }

    /** Opens the protected JSON calls. */
    private static class Samsung extends SamsungInstance {
        Samsung(String id, String ipAddress, String serviceUrl) {
            super(id, ipAddress, serviceUrl);
        }

        /**
         * Copies another instance into this one by way of toJson and parseJson.
         */
        void roundTrip(Samsung from) {
            parseJson(from.toJson());
        }
    }

    @Test
    public void castInstanceFromARoute() throws Exception {
        TestSdk.initActive("test-app-vizio");
        CastInstance chromecast = cast("Chromecast");
        assertEquals("id-Chromecast 127.0.0.1 127.0.0.1 Den TV Chromecast 1.2 8009 true false GOOGLECAST",
                String.join(" ", chromecast.id, chromecast.ipAddress, chromecast.hostAddress, chromecast.friendlyName,
                        chromecast.modelName, chromecast.deviceVersion, "" + chromecast.servicePort, "" + chromecast.localNetwork,
                        "" + chromecast.hasIpv6Address, chromecast.serviceType.name()));
        assertEquals(DeviceType.CHROMECAST, chromecast.getDeviceType());
        assertEquals("hls", chromecast.getScreenType().getStreamInfo().get("format"));
        assertEquals(DeviceType.SONY_ANDROID_TV, cast("KD-55X BRAVIA").getDeviceType());
        assertEquals(DeviceType.BAD_DEVICE, cast("M55-E0").getDeviceType());
        // A route without CastDevice extras still yields a CastInstance, with castDevice null.
        assertNull(route(MediaRouter.addRoute("no-cast-device", new Bundle())).castDevice);
    }

    @Test
    public void samsungInstance() {
        Samsung tv = new Samsung("ID-1", "127.0.0.1", "http://127.0.0.1:8001/api/v2/");
        tv.modelNumber = "14_UE40";
        assertEquals(DeviceType.SAMSUNGTV_SMART, tv.getDeviceType());
        tv.modelNumber = "LinuxTV";
        assertEquals(DeviceType.SAMSUNGTV_SMART, tv.getDeviceType());
        tv.modelNumber = "UN55";
        assertEquals(DeviceType.SAMSUNGTV_TIZEN, tv.getDeviceType());
        // Ids and URLs that differ only in letter case still match, but a different ipAddress does
        // not.
        assertTrue(tv.isSameDevice(new SamsungInstance("id-1", "127.0.0.1", "HTTP://127.0.0.1:8001/api/v2/")));
        assertFalse(tv.isSameDevice(new SamsungInstance("id-1", "127.0.0.2", "http://127.0.0.1:8001/api/v2/")));

        tv.friendlyName = "A very long living room television";
        tv.sid = "sid-9";
        Samsung parsed = new Samsung("other", "127.0.0.9", "x");
        // The parsed instance starts with another id, address and URL. Equal debug strings
        // therefore show that the JSON form and the copy constructor carry every field the debug
        // string prints.
        parsed.roundTrip(tv);
        SamsungInstance copy = new SamsungInstance(parsed);
        assertEquals(tv.toDebugString(), copy.toDebugString());
        // The 34-character friendly name is cut to its first 20 characters, and sid is not part of
        // the row.
        assertEquals(String.format("0   %-20s %-15s %-41s %-15s %-31s %-15s %-15s %s\n", "A very long living r", "SAMSUNG_MSF", "", "UN55",
                "127.0.0.1", "127.0.0.1", "ID-1", tv.serviceUrl), copy.toTableRow());
    }

    @Test
    public void deviceTypes() {
        // Unknown keys give UNKNOWN rather than null.
        assertEquals(DeviceType.TEST_DEVICE_PAIRING, DeviceType.fromKey("lg_webos"));
        assertEquals(DeviceType.ROKU, DeviceType.fromKey("ROKU"));
        assertEquals(DeviceType.UNKNOWN, DeviceType.fromKey("no_such_screen"));
        assertTrue(DeviceType.SAMSUNGTV_SMART.supportsService(ServiceType.DIAL));
        assertFalse(DeviceType.CHROMECAST.supportsService(ServiceType.DIAL));
        // The assertArrayEquals call also checks the order DIAL, ECP, UNKNOWN.
        assertArrayEquals(new ServiceType[]{ServiceType.DIAL, ServiceType.ECP, ServiceType.UNKNOWN}, DeviceType.ROKU.getAllServices());

        // Stream info is read when toScreenType is called. It is empty with no active app and has
        // format hls after initActive.
        TestSdk.reset();
        assertEquals("chromecast", DeviceType.CHROMECAST.toScreenType().toString());
        assertTrue(DeviceType.CHROMECAST.toScreenType().getStreamInfo().isEmpty());
        TestSdk.initActive("test-app");
        assertEquals("hls", DeviceType.CHROMECAST.toScreenType().getStreamInfo().get("format"));
    }
}
