/*
 * Drives the example app end to end inside Robolectric and prints each milestone. main starts
 * ConfigServer and sets its URL as a system property, then has JUnit run the single test. The test
 * reports a Wi-Fi connection through the connectivity shadow and starts a ScreenStandIn. It then
 * clicks cast, the screen's button on the device-selection card, and play. After each step it
 * waits on SDK state with waitFor, which polls and drains the main looper so posted UI work can
 * run.
 */
package tv.belsario.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.stubs.ConfigServer;
import tv.belsario.stubs.ScreenStandIn;

/**
 * Runs the example app under Robolectric with the config and screen stand-ins, printing each step:
 * mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    public static void main(String[] args) throws Exception {
        ConfigServer configServer = new ConfigServer("stubs/config");
        configServer.start();
        // Set before runClasses, so it is in place before the Robolectric application and the test
        // start.
        System.setProperty("tv.belsario.config.url", configServer.getBaseUrl());
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        configServer.stop();
        // Exits with 0 only when every test passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        BelsarioSessionManager sessions = sdk.getSessionManager();

        // The phone joins the Wi-Fi
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks an active, connected Wi-Fi network, then hands that network to every registered
        // network callback.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        waitFor(sdk::isActive);
        step("SDK active");

        ScreenStandIn screen = new ScreenStandIn("Living Room TV", "Chromecast");
        screen.start();
        // By SessionStateListener's list, state 2 means devices found and none connected, so the
        // screen has been discovered.
        waitFor(() -> sessions.getSessionState() == 2);
        step("screen found: Living Room TV");

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.castButton.performClick();
        // The card is found by button text over the whole window, since the activity holds no
        // reference to it.
        waitFor(() -> findButton(activity.getWindow().getDecorView(), "Living Room TV") != null);
        step("device-selection card: " + buttonTexts(activity.getWindow().getDecorView(), new ArrayList<>()));

        findButton(activity.getWindow().getDecorView(), "Living Room TV").performClick();
        waitFor(sessions::isConnected);
        step("connected to " + sessions.getCurrentSession().getBelsarioScreen().getScreenInfo());

        activity.playButton.performClick();
        // The isEmpty check comes first because last would throw on an empty list. Passes once the
        // screen's newest message has type "play".
        waitFor(() -> !screen.getReceived().isEmpty() && "play".equals(last(screen).optString("type")));
        step("video sent: " + last(screen).optString("url"));

        // Status code 2 is "playing" in VideoStatus's list. It is updated as the screen's messages
        // reach the session's VideoClient.
        waitFor(() -> sessions.getCurrentSession().getVideoClient().getVideoStatus().getStatusCode() == 2);
        step("video status PLAYING: " + sessions.getCurrentSession().getVideoClient().getVideoStatus().getTitle());

        // Waits for the disconnect to finish before stopping the screen, so the screen is still
        // present while the session ends.
        sessions.disconnectSession();
        waitFor(() -> !sessions.isConnected());
        step("disconnected");
        screen.stop();
    }

    /**
     * Newest message. Callers check first that the list is not empty, since get(-1) throws.
     */
    private static JSONObject last(ScreenStandIn screen) {
        List<JSONObject> received = screen.getReceived();
        return received.get(received.size() - 1);
    }

    private static void step(String text) {
        System.out.println("[example] " + text);
    }

    /**
     * Checks the condition, then idles the main looper so queued UI-thread work runs, and sleeps
     * 10 ms before checking again. Once more than 10000 ms have passed since the call, it throws
     * AssertionError, so an unmet condition costs about ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first search that returns the first Button whose text equals the given text, or null.
     * contentEquals compares against the CharSequence directly.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Appends the text of every Button under the view, in depth-first order, to the given list and
     * returns that same list.
     */
    private static List<String> buttonTexts(View view, List<String> texts) {
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttonTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
