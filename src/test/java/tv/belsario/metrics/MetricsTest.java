/*
 * Checks that metrics events sent through MetricsAdapter reach analytics listeners and go out as
 * local broadcasts whose extra holds the event JSON, with custom attributes and tags merged in.
 * setUp activates the SDK with metrics attributes app and plan. The sent helper collects only the
 * broadcasts that one call produced.
 */
package tv.belsario.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.TestSdk;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    private final List<VZBAnalyticsEventType> heard = new ArrayList<>();
    private BelsarioContext sdk;

    @Before
    public void setUp() throws Exception {
        TestSdk.initActive("test-app", new BelsarioOptions.Builder().enableProduction(false)
                .setCustomMetricsAttributes(new JSONObject("{\"app\":\"demo\",\"plan\":\"free\"}")).build());
        sdk = BelsarioContext.getInstance();
        sdk.getAnalyticsManager().addAnalyticsListener((type, params) -> heard.add(type));
    }

    private List<JSONObject> sent(MetricsEvent... events) throws Exception {
        // Counting first lets the method return only this call's broadcasts, since the shadow
        // keeps every intent sent so far.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        for (MetricsEvent event : events) {
            MetricsAdapter.sendMetric(event);
        }
        // Runs posted main-looper work so the broadcasts exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        List<JSONObject> result = new ArrayList<>();
        for (Intent intent : intents.subList(before, intents.size())) {
            result.add(new JSONObject(intent.getStringExtra("tv.belsario.EXTRA.METRICS_EVENT")));
        }
        return result;
    }

    @Test
    public void analyticsListenersHearTheCardEvents() throws Exception {
        sent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN, MetricsEvent.DEVICE_SELECTION_SHOWN, MetricsEvent.SMART_INSTALL_CARD_SHOWN);
        // Only two of the three types are heard, because DEVICE_SELECTION_SHOWN produces no
        // listener call.
        assertEquals(Arrays.asList(VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown,
                VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown), heard);

        BelsarioAnalyticsManager manager = sdk.getAnalyticsManager();
        // A JSON object whose only key is NAME and a string that is not JSON are both ignored
        // without throwing, so the count stays at 2.
        for (String bad : new String[] {"{\"NAME\":\"x\"}", "not json"}) {
            manager.onMetricsEvent(new Intent().putExtra("tv.belsario.EXTRA.METRICS_EVENT", bad));
        }
        assertEquals(2, heard.size());
    }

    @Test
    public void eventsCarryAttributesAndTagsAndStopWhenDisabledOrOffline() throws Exception {
        sdk.addCustomEventAttributes(new JSONObject("{\"plan\":\"paid\",\"region\":\"eu\"}"));
        sdk.setTags("living-room", "beta");
        JSONObject event = sent(MetricsEvent.PLAY_INITIATED).get(0);
        assertEquals("PLAY_INITIATED", event.getString("EVENT"));
        assertEquals("demo", event.getString("app"));
        // Event attributes override the options' attributes key by key: plan changes from free to
        // paid, region is added and app stays demo.
        assertEquals("paid", event.getString("plan"));
        assertEquals("eu", event.getString("region"));
        assertEquals("[\"living-room\",\"beta\"]", event.getJSONArray("TAGS").toString());

        sdk.setCustomMetricsAttributes(null);
        // Clearing the metrics attributes removes app, which came only from them.
        assertTrue(!sent(MetricsEvent.PLAY_INITIATED).get(0).has("app"));

        // While analytics is disabled no broadcast goes out, and enable brings sending back. Wi-Fi
        // loss also stops sending.
        sdk.getAnalyticsManager().disable();
        assertEquals(0, sent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN).size());
        sdk.getAnalyticsManager().enable();
        assertEquals(1, sent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN).size());

        TestSdk.setWifi(false);
        assertEquals(0, sent(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN).size());
    }
}
