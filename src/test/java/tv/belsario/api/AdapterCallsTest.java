/*
 * Checks that the command classes pass TestSdk.Adapter's answers through unchanged, and how the
 * authentication and authorization adapters are chosen. run executes one command, turns its answer
 * into a string (a title for metadata, the URL for stream info, the code for an error, otherwise
 * the value's text) and waits for it. As a result, answers holds the results in command order.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.TestSdk;
import tv.belsario.auth.DefaultAuthorizationAdapter;
import tv.belsario.commands.GetStreamingInfoCommand;
import tv.belsario.commands.GetVideoInfoCommand;
import tv.belsario.commands.GetVideoMetadataCommand;
import tv.belsario.device.model.DeviceType;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class AdapterCallsTest {

    private final List<String> answers = new ArrayList<>();

    private <T> void run(Command<T> command) {
        // Counts from the current size, so the wait works for each of several commands in a row.
        int before = answers.size();
        command.execute(new ICommandCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answers.add(result instanceof VideoMetadata ? ((VideoMetadata) result).getTitle()
                        : result instanceof VideoStreamInfo ? ((VideoStreamInfo) result).getStreamUrl() : String.valueOf(result));
            }

            @Override
            public void onFailure(BelsarioError error) {
                answers.add(error.getCode());
            }
        });
        // The command may answer later; waitFor idles the main looper until the list grows past
        // its size from before this call.
        TestSdk.waitFor(() -> answers.size() > before);
    }

    @Test
    public void commandsHandOnTheAdaptersAnswers() {
        TestSdk.initActive("test-app");
        run(new GetVideoInfoCommand("video-1"));
        run(new GetVideoMetadataCommand("video-1"));
        run(new GetVideoMetadataCommand("bad-1"));
        run(new GetStreamingInfoCommand("video-1", DeviceType.CHROMECAST.toScreenType()));
        run(new GetStreamingInfoCommand("nostream-1", DeviceType.CHROMECAST.toScreenType()));
        // bad-1 and nostream-1 fail with the adapter's codes, and the chromecast screen type's
        // format gives the .hls ending.
        assertEquals(Arrays.asList("video-1", "Title of video-1", "NO_VIDEO", "http://media.test/video-1.hls", "NO_STREAM"), answers);
    }

    @Test
    public void authenticationAdapters() {
        IAuthenticationAdapter authentication = new IAuthenticationAdapter() {
            @Override
            public Object getUserAuthenticationStatus() {
                return null;
            }

            @Override
            public void startUserAuthentication(Activity activity) {
            }
        };
        IAuthorizationAdapter authorization = videoId -> true;
        TestSdk.initActive("test-app", new BelsarioOptions.Builder().enableProduction(false)
                .setAuthenticationAdapter(authentication).setAuthorizationAdapter(authorization).build());
        BelsarioContext sdk = BelsarioContext.getInstance();
        // With an authentication adapter in the options, auth counts as configured, and both given
        // adapters come back as the same objects.
        assertTrue(sdk.isAuthConfigured());
        assertSame(authentication, sdk.getAuthenticationAdapter());
        assertSame(authorization, sdk.getAuthorizationAdapter());

        // A second initActive resets the SDK and builds a context without auth adapters; setting
        // only the authentication adapter afterwards is enough for isAuthConfigured.
        TestSdk.initActive("test-app");
        sdk = BelsarioContext.getInstance();
        assertFalse(sdk.isAuthConfigured());
        sdk.setAuthenticationAdapter(authentication);
        assertTrue(sdk.isAuthConfigured());
        // With no authorization adapter given, the default one is used, and it refuses video-1.
        assertFalse(sdk.getAuthorizationAdapter().isUserAuthorizedToPlay("video-1"));
        assertTrue(sdk.getAuthorizationAdapter() instanceof DefaultAuthorizationAdapter);
    }
}
