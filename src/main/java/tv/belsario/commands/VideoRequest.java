package tv.belsario.commands;

import tv.belsario.api.VideoMetadata;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The app's video object with the metadata its adapter gave for it.
 */
public class VideoRequest {

    private Object videoObject;
    private VideoMetadata metadata;

    public Object getVideoObject() {
        return videoObject;
    }

    public void setVideoObject(Object videoObject) {
        this.videoObject = videoObject;
    }

    /**
     * The command's callback refers to this request, so the request stays held until the answer
     * has been handed on (the caller's callback may hold it only weakly).
     */
    public void loadMetadata(final ICommandCallback<VideoMetadata> callback) {
        // The result is not stored with setMetadata here, so the caller must store it.
        new GetVideoMetadataCommand(videoObject).execute(new ICommandCallback<VideoMetadata>() {
            // This field is never read, but dropping it would let the request be collected before
            // the answer arrives.
            private final VideoRequest request = VideoRequest.this;

            @Override
            public void onSuccess(VideoMetadata result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }

    public VideoMetadata getDetails() {
        return metadata;
    }

    /**
     * Null until setMetadata is called, and also null when the metadata has no guid.
     */
    public String getVideoId() {
        return metadata == null ? null : metadata.getGuid();
    }
}
