/*
 * Keeps one process-wide holder, created lazily under the class lock, of the latest video request
 * and the time it was given.
 */
package tv.belsario.device.core.requests;

import tv.belsario.commands.VideoRequest;

/**
 * The video request that the flows are working on.
 */
public class VideoRequests {

    private static VideoRequests instance;

    private VideoRequest current;
    private long requestTime;

    public static synchronized VideoRequests getInstance() {
        if (instance == null) {
            instance = new VideoRequests();
        }
        return instance;
    }

    /**
     * Replaces the request and its time together, so a later call overwrites the earlier pair.
     */
    public void process(VideoRequest request, long requestTime) {
        this.current = request;
        this.requestTime = requestTime;
    }

    public VideoRequest getCurrent() {
        return current;
    }

    public long getRequestTime() {
        return requestTime;
    }
}
