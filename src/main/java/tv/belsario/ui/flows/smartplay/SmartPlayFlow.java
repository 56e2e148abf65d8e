/*
 * Child-driven sequence for one playback. When a screen is already connected it starts AuthFlow
 * directly; otherwise it starts DeviceSelectionFlow first and AuthFlow after it finishes.
 * authStarted tells which child has just finished. Once AuthFlow finishes, play sends the stream
 * to the connected screen, or plays locally when no screen is connected or no stream for the
 * screen can be found.
 */
package tv.belsario.ui.flows.smartplay;

import android.app.Activity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.commands.GetStreamingInfoCommand;
import tv.belsario.commands.VideoRequest;
import tv.belsario.device.core.requests.VideoRequests;
import tv.belsario.devices.manager.connection.ConnectionManager;
import tv.belsario.devices.manager.player.VideoManager;
import tv.belsario.ui.FlowManager;
import tv.belsario.ui.flow.auth.AuthFlow;
import tv.belsario.ui.flow.base.ChildFlow;
import tv.belsario.ui.flow.base.FlowNode;
import tv.belsario.ui.flows.deviceselection.DeviceSelectionFlow;
import tv.belsario.ui.manager.UiManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Plays the current video request: picks a screen when none is connected, checks sign-in, then
 * plays on the connected screen or, with none, on the phone.
 */
public class SmartPlayFlow extends ChildFlow {

    /**
     * False until AuthFlow starts. A child that finishes while it is false must be the device
     * selection.
     */
    private boolean authStarted;

    public SmartPlayFlow(FlowNode parent) {
        super(parent);
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // Connected means the device step is skipped.
        if (UiManager.getInstance().isSmartCastEnabled()) {
            startAuth();
        } else {
            startChild(DeviceSelectionFlow.class);
        }
        return true;
    }

    @Override
    protected boolean handleChildFinished(FlowNode child) {
        if (!super.handleChildFinished(child))
            return false;

        // For example: selection finishes, so auth starts. Auth finishes, so play runs.
        if (authStarted) {
            play();
        } else {
            startAuth();
        }
        return true;
    }

    private void startAuth() {
        authStarted = true;
        startChild(AuthFlow.class);
    }

    private void play() {
        // Requires a current request, since its video object is read below without a null check.
        final VideoRequest request = VideoRequests.getInstance().getCurrent();
        // Captured before the asynchronous command, so the fallback uses the activity that was
        // current when playback began.
        final Activity activity = FlowManager.getInstance().getCurrentActivity();
        // Checked again because selection may have ended with "Play on phone", or the connection
        // may have dropped.
        if (!UiManager.getInstance().isSmartCastEnabled()) {
            playOnPhone(activity, request, false);
            return;
        }
        // The stream is requested for the selected device's screen type, which assumes a selected
        // device exists while connected.
        new GetStreamingInfoCommand(request.getVideoObject(),
                ConnectionManager.getInstance().getSelectedDevice().getDeviceInfo().getScreenType())
                .execute(new ICommandCallback<VideoStreamInfo>() {
                    @Override
                    public void onSuccess(VideoStreamInfo info) {
                        VideoManager.getInstance().play(request, info);
                        finish();
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        Logger.w(tag, "No stream for the screen, playing on the phone: " + error);
                        // isFallback true tells the local player that this followed a failed
                        // screen lookup.
                        playOnPhone(activity, request, true);
                    }
                });
    }

    private void playOnPhone(Activity activity, VideoRequest request, boolean isFallback) {
        // Passes the time the request was made along with the video.
        BelsarioContext.getInstance().getSmartPlayAdapter().playOnLocalDevice(activity, request.getVideoObject(),
                VideoRequests.getInstance().getRequestTime(), isFallback);
        finish();
    }
}
