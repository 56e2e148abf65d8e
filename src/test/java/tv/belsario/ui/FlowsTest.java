/*
 * Runs the user-facing flows end to end on a Robolectric FragmentActivity. It covers smartPlay
 * with and without a screen, playing on the phone, sign-in before playback, smartHelp, the
 * first-time help card, the cast icon dialog, and ending smart play by closing its card or
 * destroying the activity. Tests click buttons found by text in the activity's view tree. They
 * read metrics from broadcast intents and playback from the play messages the screen received, and
 * poll with TestSdk.waitFor for anything asynchronous.
 */
package tv.belsario.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.belsario.TestSdk;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.IAuthenticationAdapter;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.analytics.BelsarioAnalyticsManager.VZBAnalyticsEventType;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.devices.cache.store.DeviceCache;
import tv.belsario.stubs.ScreenStandIn;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.FlowStep.StepState;
import tv.belsario.ui.flows.smartplay.SmartPlayFlow;

@RunWith(RobolectricTestRunner.class)
public class FlowsTest {

    /** The app's replacement of smart play, so a test can see how the chain ended. */
    public static class WatchedPlay extends SmartPlayFlow {
        /**
         * The field is static, so it keeps the last instance built until another WatchedPlay is
         * constructed.
         */
        static WatchedPlay last;

        public WatchedPlay(FlowNode parent) {
            super(parent);
            last = this;
        }
    }

    private TestSdk.Adapter adapter;
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private ScreenStandIn screen;

    @Before
    public void setUp() {
        TestSdk.reset();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.stop();
        }
    }

    private static BelsarioContext sdk() {
        return BelsarioContext.getInstance();
    }

    private void start(boolean withScreen) throws Exception {
        adapter = TestSdk.initActive("test-app");
        newActivity();
        if (withScreen) {
            screen = new ScreenStandIn("Den TV", "Chromecast").start();
            // Waits for discovery to cache the screen so that flows started afterwards can offer
            // it.
            TestSdk.waitFor(() -> !DeviceCache.getInstance().getDevices().isEmpty());
        }
    }

    private void newActivity() {
        // setup runs the activity through creation to resume, and each call replaces controller
        // and activity.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
    }

    private static Button find(View view, String text) {
        // Searches depth-first by exact text. The first matching Button in child order wins, and
        // null means none was found.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Button button(String text) {
        // Pending main-looper work runs first, so dialogs and fragments posted by flows are in the
        // view tree.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), text);
    }

    private void click(String text) {
        TestSdk.waitFor(() -> button(text) != null);
        button(text).performClick();
    }

    private String events() {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder events = new StringBuilder();
        // Joins all METRICS_EVENT extras so far into one string for substring checks. A broadcast
        // without that extra adds the text null.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            events.append(intent.getStringExtra("tv.belsario.EXTRA.METRICS_EVENT"));
        }
        return events.toString();
    }

    private List<String> played() {
        List<String> urls = new ArrayList<>();
        for (JSONObject message : screen.getReceived()) {
            if ("play".equals(message.optString("type"))) {
                urls.add(message.optString("url"));
            }
        }
        return urls;
    }

    private void connect() {
        // Opens the cast picker, picks the screen by its friendly name and waits for the session
        // manager to report a connection.
        sdk().getSessionManager().onCastIconClicked(activity);
        click("Den TV");
        TestSdk.waitFor(() -> sdk().getSessionManager().isConnected());
    }

    @Test
    public void smartPlayWithoutScreen() throws Exception {
        assertFalse(sdk().smartPlay(RuntimeEnvironment.getApplication(), "v1", 1));
        start(false);
        assertFalse(sdk().smartPlay(activity, "v1", 1));
        // Even without a screen the attempt is logged as PLAY_INITIATED, while the adapter gets no
        // call and no fragment is added.
        assertTrue(events().contains("PLAY_INITIATED"));
        assertTrue(adapter.calls.isEmpty());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void smartPlayPicksScreenThenPlaysThereAtOnce() throws Exception {
        start(true);
        assertTrue(sdk().smartPlay(activity, "v1", 1));
        // With a cached screen, smartPlay shows a picker offering Play on phone beside the screen
        // name.
        TestSdk.waitFor(() -> button("Play on phone") != null);
        click("Den TV");
        assertTrue(events().contains("DEVICE_SELECTION_SHOWN"));
        TestSdk.waitFor(() -> played().size() == 1);
        assertEquals("http://media.test/v1.hls", played().get(0));

        // Once connected, a second smartPlay goes straight to the screen, with no picker and no
        // fragment left.
        assertTrue(sdk().smartPlay(activity, "v2", 2));
        TestSdk.waitFor(() -> played().size() == 2);
        assertEquals("http://media.test/v2.hls", played().get(1));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void smartPlayOnPhone() throws Exception {
        start(true);
        sdk().smartPlay(activity, "bad1", 1);
        // bad1 reaches local:bad1:true with no click. v1 reaches local:v1:false only through Play
        // on phone, which also closes the picker.
        TestSdk.waitFor(() -> adapter.calls.contains("local:bad1:true"));
        sdk().smartPlay(activity, "v1", 1);
        click("Play on phone");
        TestSdk.waitFor(() -> adapter.calls.contains("local:v1:false"));
        assertNull(button("Den TV"));
    }

    @Test
    public void signIn() throws Exception {
        List<Activity> signIns = new ArrayList<>();
        // The adapter reads this holder as the user status. It stays null until the test marks the
        // user signed in.
        Object[] user = {null};
        start(true);
        sdk().setAuthenticationAdapter(new IAuthenticationAdapter() {
            @Override
            public Object getUserAuthenticationStatus() {
                return user[0];
            }

            @Override
            public void startUserAuthentication(Activity activity) {
                signIns.add(activity);
            }
        });
        connect();
        sdk().smartPlay(activity, "auth1", 1);
        TestSdk.waitFor(() -> signIns.size() == 1);
        assertEquals(activity, signIns.get(0));
        // With no signed-in user, the flow asks for sign-in on this activity and holds playback.
        // onUserAuthCompleted then plays the held video without asking again.
        assertTrue(played().isEmpty());
        user[0] = "signed in";
        sdk().onUserAuthCompleted(activity, true);
        TestSdk.waitFor(() -> played().size() == 1);
        assertEquals("http://media.test/auth1.hls", played().get(0));
        assertEquals(1, signIns.size());
    }

    @Test
    public void smartHelp() throws Exception {
        assertFalse(sdk().smartHelp(RuntimeEnvironment.getApplication()));
        // With Wi-Fi off at init, smartHelp refuses. The SDK turns active only after Wi-Fi
        // returns, and even then a null activity is refused.
        TestSdk.useConfigServer();
        TestSdk.setWifi(false);
        sdk().init(RuntimeEnvironment.getApplication(), "test-app", new TestSdk.Adapter());
        newActivity();
        assertFalse(sdk().smartHelp(activity));
        TestSdk.setWifi(true);
        TestSdk.waitFor(() -> sdk().isActive());
        assertFalse(sdk().smartHelp(null));

        List<VZBAnalyticsEventType> heard = new ArrayList<>();
        sdk().getAnalyticsManager().addAnalyticsListener((type, data) -> heard.add(type));
        assertTrue(sdk().smartHelp(activity));
        click("Got it");
        assertNull(button("Got it"));
        // Only the introduction card reached the analytics listener.
        assertEquals(List.of(VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown), heard);
    }

    @Test
    public void firstTimeHelpCardOnce() throws Exception {
        start(true);
        newActivity();
        // The first activity created after the screen is cached shows the help card, and the next
        // one does not.
        assertNotNull(button("Got it"));
        newActivity();
        assertNull(button("Got it"));
    }

    @Test
    public void firstTimeHelpCardDisabled() throws Exception {
        start(true);
        sdk().disableFirstTimeHelpCard();
        newActivity();
        assertNull(button("Got it"));
    }

    @Test
    public void castIcon() throws Exception {
        start(true);
        BelsarioSessionManager sessions = sdk().getSessionManager();
        // Before connecting, the icon's picker lacks both Disconnect and Play on phone, which
        // appears here only in smartPlay's picker.
        sessions.onCastIconClicked(activity);
        assertNull(button("Play on phone"));
        assertNull(button("Disconnect"));
        connect();
        assertNull(button("Den TV"));
        // While connected, the icon opens a dialog with Disconnect, which ends the session and
        // closes the dialog.
        sessions.onCastIconClicked(activity);
        click("Disconnect");
        TestSdk.waitFor(() -> !sessions.isConnected());
        assertNull(button("Disconnect"));

        // split with limit -1 keeps trailing empty parts, so the length is the number of matches
        // plus one. For example, aXbX split on X gives a, b and an empty string: 3 parts for 2
        // matches. A difference of one therefore proves exactly one more event.
        int shown = events().split("DEVICE_SELECTION_SHOWN", -1).length;
        sessions.trackDeviceSelectionShownEvent();
        assertEquals(shown + 1, events().split("DEVICE_SELECTION_SHOWN", -1).length);
    }

    @Test
    public void closedOrDestroyedCardEndsSmartPlay() throws Exception {
        start(true);
        sdk().setUiConfig(new LayoutsConfig().setFlow(SmartPlayFlow.class, WatchedPlay.class));
        sdk().smartPlay(activity, "v1", 1);
        click("Close");
        // Closing the card fails the replaced smart play flow and removes the picker.
        TestSdk.waitFor(() -> WatchedPlay.last != null && WatchedPlay.last.state == StepState.FAILED);
        assertNull(button("Den TV"));

        sdk().smartPlay(activity, "v2", 2);
        TestSdk.waitFor(() -> button("Den TV") != null);
        // Destroying the activity while the picker shows finishes the flow instead, with nothing
        // played on the screen or locally.
        controller.pause().stop().destroy();
        TestSdk.waitFor(() -> WatchedPlay.last.state == StepState.FINISHED);
        assertTrue(played().isEmpty());
        assertFalse(adapter.calls.toString().contains("local"));
    }
}
