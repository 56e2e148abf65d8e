/*
 * Keeps the latest VideoStatus of a session's screen by listening to a VideoManager.
 * VideoStatusBuilder merges each sync message with the previous status, and a null result leaves
 * the status unchanged. The constructor registers the listener and release removes it, which stops
 * further updates.
 */
package tv.belsario.api.session;

import tv.belsario.devices.controllers.shared.base.BaseDeviceController;
import tv.belsario.devices.manager.player.VideoManager;
import tv.belsario.sync.message.SyncMessage;

/**
 * The video on the screen of a session: each video message from the screen updates its status.
 */
public class VideoClient {

    private final VideoManager videoManager;

    /**
     * Starts as an empty status with code 0 and no track status. Volatile so a reader on another
     * thread sees each replacement.
     */
    private volatile VideoStatus videoStatus = new VideoStatus("", "", "", "", 0, 0, 0, 0, false, 0, false, null);

    private final BaseDeviceController.SyncMessageListener listener = new BaseDeviceController.SyncMessageListener() {
        @Override
        public void onSyncMessage(SyncMessage message) {
            VideoStatus status = VideoStatusBuilder.toVideoStatus(message, videoStatus);
            if (status != null) {
                videoStatus = status;
            }
        }
    };

    public VideoClient(VideoManager videoManager) {
        this.videoManager = videoManager;
        videoManager.addListener(listener);
    }

    public VideoStatus getVideoStatus() {
        return videoStatus;
    }

    void release() {
        videoManager.removeListener(listener);
    }
}
