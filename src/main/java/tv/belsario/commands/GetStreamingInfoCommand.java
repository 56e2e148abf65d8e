/*
 * Command that fetches a VideoStreamInfo for a video object and a target screen type. It calls the
 * smart-play adapter from BelsarioContext on a background thread. Adapter failures are passed to
 * the caller unchanged.
 */
package tv.belsario.commands;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class GetStreamingInfoCommand extends Command<VideoStreamInfo> {

    private Object video;
    private ScreenType screenType;

    public GetStreamingInfoCommand(Object video, ScreenType screenType) {

        this.video = video;
        this.screenType = screenType;
    }

    @Override
    protected void action(final ICommandCallback<VideoStreamInfo> callback) {

        // action returns at once; the adapter is called later on the thread that AsyncManager
        // provides.
        AsyncManager.runInBackground(new Runnable() {

            @Override
            public void run() {

                // The raw callback type means the adapter's success data is cast to
                // VideoStreamInfo, so the adapter must deliver that type.
                BelsarioContext.getInstance().getSmartPlayAdapter().getStreamingInfoFromVideo(video, screenType, new ICommandCallback() {

                    @Override
                    public void onSuccess(Object successData) {

                        handleStreamingInfo((VideoStreamInfo)successData);
                    }

                    @Override
                    public void onFailure(BelsarioError failureData) {

                        callback.onFailure(failureData);
                    }

                    // Forwards the typed result to the caller's callback.
                    public void handleStreamingInfo(VideoStreamInfo videoStreamInfo) {

                        callback.onSuccess(videoStreamInfo);
                    }
                });
            }
        });
    }
}
