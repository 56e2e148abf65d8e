/*
 * Starts the SDK when the app is created, passing the app id and a VideoAdapter over a fixed table
 * of two videos. The adapter casts each video object it receives to one row of that table.
 * getVideoInfoByGUID hands rows to the SDK by GUID. The SDK then asks the adapter for a row's
 * metadata, for its stream URL on a given screen type, or to play it on the phone, which here only
 * prints its title.
 */
package tv.belsario.example;

import android.app.Application;
import android.content.Context;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example app: two videos held in code, and the SDK started with an adapter over them.
 */
public class ExampleApplication extends Application {

    /**
     * Each row is {guid, title, base stream URL}, and the adapter reads these at indexes 0, 1 and
     * 2.
     */
    static final String[][] VIDEOS = {
            {"ocean-01", "Ocean Life", "https://media.example/ocean-01"},
            {"mountain-02", "Mountain Trails", "https://media.example/mountain-02"}};

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so init has been called by the time
        // ExampleActivity's buttons can be clicked.
        BelsarioContext.getInstance().init(this, "example-app", new VideoAdapter(), false);
    }

    /**
     * Linear scan by GUID. Returns null when no row matches, and getVideoInfoByGUID turns that
     * into a NOT_FOUND failure.
     */
    private static String[] find(String guid) {
        for (String[] video : VIDEOS) {
            if (video[0].equals(guid)) {
                return video;
            }
        }
        return null;
    }

    static class VideoAdapter implements ISmartPlayAdapter {

        @Override
        public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> callback) {
            String[] found = (String[]) video;
            VideoMetadata metadata = new VideoMetadata();
            metadata.setGuid(found[0]);
            metadata.setTitle(found[1]);
            callback.onSuccess(metadata);
        }

        @Override
        public void getStreamingInfoFromVideo(Object video, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
            VideoStreamInfo info = new VideoStreamInfo();
            info.setStreamUrl(((String[]) video)[2] + "." + screenType.getStreamInfo().get("format"));
            callback.onSuccess(info);
        }

        @Override
        public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
            String[] found = find(guid);
            if (found == null) {
                callback.onFailure(BelsarioError.newError("NOT_FOUND", "No video " + guid));
            } else {
                callback.onSuccess(found);
            }
        }

        @Override
        public void playOnLocalDevice(Context context, Object video, long requestTime, boolean isFallback) {
            System.out.println("[app] playing " + ((String[]) video)[1] + " on the phone");
        }
    }
}
