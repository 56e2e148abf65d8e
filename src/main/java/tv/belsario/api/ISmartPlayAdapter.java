package tv.belsario.api;

import android.content.Context;

import tv.belsario.utils.ICommandCallback;

/**
 * Implemented by the app: tells the SDK about its videos and plays them on the phone.
 */
public interface ISmartPlayAdapter {

    /**
     * The video object passed in is whatever getVideoInfoByGUID handed to its callback.
     */
    void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback);

    void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback);

    /**
     * Should answer with onFailure when the guid is unknown.
     */
    void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback);

    void playOnLocalDevice(Context context, Object video, long requestTime, boolean isFallback);
}
