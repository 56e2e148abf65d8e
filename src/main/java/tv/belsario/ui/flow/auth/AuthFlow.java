/*
 * Decides at start whether the user must sign in before the current video request can play. The
 * flow simply finishes when no authentication adapter is set, no video is requested, the video
 * needs no authentication, or the authentication status or authorization check passes. Otherwise
 * it launches the adapter's sign-in screen on the current activity and ends its parent chain
 * through a FinishFlow.
 */
package tv.belsario.ui.flow.auth;

import android.app.Activity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.commands.VideoRequest;
import tv.belsario.device.core.requests.VideoRequests;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flow.base.UiFlow;
import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Logger;

public class AuthFlow extends UiFlow {

    public AuthFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        // Off the main thread super.start posts a task that calls start() again on the UI thread
        // and returns false, so the checks below run only there.
        if (!super.start())
            return false;

        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(tag, "NO AUTH: adapter not set");
            finish();
            return true;
        }

        VideoRequest videoRequest = VideoRequests.getInstance().getCurrent();
        if(videoRequest == null || !videoRequest.getDetails().isAuthenticationRequired()) {
            Logger.d(tag, "NO AUTH: no requested video or auth not required");
            finish();
            return true;
        }

        // Need to do authentication
        // If required auth not done, redirect user to do so
        if(BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() == null &&
                !BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(videoRequest.getVideoId())) {
            Logger.d(tag, "START AUTH: Starting authorization");
            Activity activity = FlowManager.getInstance().getCurrentActivity();
            BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(activity);
            // Handing a FinishFlow up makes a ChildFlow parent see a finished child with a
            // FinishFlow and finish in turn, whereas the plain finish() calls pass null and let
            // the parent carry on.
            finishWith(new FinishFlow(this));
            return true;
        }

        // We are already authorized
        Logger.d(tag, "YES AUTH: User already authorized");
        finish();
        return true;
    }
}
