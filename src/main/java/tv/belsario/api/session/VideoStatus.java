/*
 * The state of the video on the session's screen: identity and labels, stream and ad timing, live
 * and ad flags, a numeric status code and the closed-caption track. Every field is final and set
 * in the one constructor, so a status never changes once made. VideoClient swaps in a whole new
 * object per message, which gives readers a consistent snapshot without locking.
 */
package tv.belsario.api.session;

/**
 * The state of the video on the screen of a session, as the app reads it.
 */
public class VideoStatus {

    private final String guid;
    private final String title;
    private final String subTitle;
    private final String imageUrl;
    private final long streamPosition;
    private final long streamDuration;
    private final long adPosition;
    private final long adDuration;
    private final boolean live;
    private final int statusCode;
    private final boolean ad;
    private final VideoTrackStatus videoTrackStatus;

    /**
     * Arguments follow field order. VideoClient's starting value passes empty strings, zero times,
     * code 0, false flags and a null track status.
     */
    public VideoStatus(String guid, String title, String subTitle, String imageUrl, long streamPosition, long streamDuration,
                       long adPosition, long adDuration, boolean live, int statusCode, boolean ad, VideoTrackStatus videoTrackStatus) {
        this.guid = guid;
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.streamPosition = streamPosition;
        this.streamDuration = streamDuration;
        this.adPosition = adPosition;
        this.adDuration = adDuration;
        this.live = live;
        this.statusCode = statusCode;
        this.ad = ad;
        this.videoTrackStatus = videoTrackStatus;
    }

    public String getGuid() {
        return guid;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getStreamPosition() {
        return streamPosition;
    }

    public long getStreamDuration() {
        return streamDuration;
    }

    public long getAdPosition() {
        return adPosition;
    }

    public long getAdDuration() {
        return adDuration;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * 0 no video, 1 started, 2 playing, 3 paused, 4 buffering, 5 loading, 6 error, 7 interrupted,
     * 8 finished, 9 stopped on disconnect.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public boolean isAd() {
        return ad;
    }

    /**
     * Null when the screen told of no closed captions.
     */
    public VideoTrackStatus getVideoTrackStatus() {
        // Also null in the starting status VideoClient creates.
        return videoTrackStatus;
    }
}
