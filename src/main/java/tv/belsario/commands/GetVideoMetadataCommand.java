/*
 * Command that gets a VideoMetadata for a video object from the smart-play adapter on a background
 * thread. It casts a success to VideoMetadata and passes a failure straight through.
 */
package tv.belsario.commands;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class GetVideoMetadataCommand extends Command<VideoMetadata> {

    private Object video;

    public GetVideoMetadataCommand(Object aVideo) {

        this.video = aVideo;
    }

    @Override
    protected void action(final ICommandCallback<VideoMetadata> callback) {

        AsyncManager.runInBackground(new Runnable() {

            @Override
            public void run() {

                // Called inside the background runnable, so action itself does not block.
                BelsarioContext.getInstance().getSmartPlayAdapter().getMetadataFromVideo(video, new ICommandCallback() {

                    @Override
                    public void onSuccess(Object successData) {

                        // The adapter must deliver a VideoMetadata.
                        handleMetadata((VideoMetadata)successData);
                    }

                    @Override
                    public void onFailure(BelsarioError failureData) {

                        callback.onFailure(failureData);
                    }

                    public void handleMetadata(VideoMetadata videoMetadata) {

                        callback.onSuccess(videoMetadata);
                    }
                });
            }
        });
    }
}
