package tv.belsario.commands;

import tv.belsario.api.VideoMetadata;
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

    public void loadMetadata(ICommandCallback<VideoMetadata> callback) {
        new GetVideoMetadataCommand(videoObject).execute(callback);
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }

    public VideoMetadata getDetails() {
        return metadata;
    }

    public String getVideoId() {
        return metadata == null ? null : metadata.getGuid();
    }
}
