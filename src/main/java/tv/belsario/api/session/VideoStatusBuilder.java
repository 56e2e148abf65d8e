/*
 * Converts a sync-layer message into a VideoStatus. statusToCode maps the status string to a
 * numeric code, with 0 for anything it does not know. toVideoStatus uses that code to blank every
 * field for unknown statuses and to zero position and duration for live streams. It fills the ad
 * fields only for "PAUSED_BY_AD", and there it also borrows stream position and duration from the
 * previous status. Input that is not a VideoStatusMessage yields null.
 */
package tv.belsario.api.session;

import tv.belsario.devices.controllers.impl.sync.messages.tracks.ClosedCaptionsConverter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;

class VideoStatusBuilder {

    private static int statusToCode(String status) {

        int code;

        // A switch on a null String throws NullPointerException, so the status must be non-null.
        switch(status) {
            case "LOADING":
                code = 5;
                break;
            case "STARTED":
                code = 1;
                break;
            case "PLAYING":
                code = 2;
                break;
            // Both pause reasons share code 3; toVideoStatus tells them apart through isAd.
            case "PAUSED_BY_USER":
            case "PAUSED_BY_AD":
                code = 3;
                break;
            case "BUFFERING":
                code = 4;
                break;
            case "FINISHED":
                code = 8;
                break;
            case "INTERRUPTED":
                code = 7;
                break;
            case "ERROR":
                code = 6;
                break;
            case "STOPPED_ON_DISCONNECT":
                code = 9;
                break;
            default:
                // Any unrecognised or differently cased status gives 0, which toVideoStatus treats
                // as "no video".
                code = 0;
        }

        return code;
    }

    static VideoStatus toVideoStatus(SyncMessage message, VideoStatus previousStatus) {

        VideoStatus retVal = null;


        if (message instanceof VideoStatusMessage) {

            VideoStatusMessage videoStatusMessage = (VideoStatusMessage)message;


            // Build the video status
            String guid, title, subTitle, imageUrl;
            long position, duration, adPosition, adDuration;
            VideoTrackStatus videoTrackStatus;
            boolean isLive, isAd;

            int code = statusToCode(videoStatusMessage.getVideoStatus());

            // With code 0, guid, title, subtitle and image URL all become empty strings instead of
            // the message's values.
            guid = (code != 0) ? videoStatusMessage.getGUID() : "";
            title = (code != 0) ? videoStatusMessage.getTitle() : "";
            subTitle = (code != 0) ? videoStatusMessage.getSubTitle() : "";
            imageUrl = (code != 0) ? videoStatusMessage.getImageURL() : "";
            isLive = ((code != 0) && videoStatusMessage.isLive());
            // The check ignores case, but the switch does not. So "paused_by_ad" gets code 0, and
            // isAd is then false through the code check.
            isAd = ((code != 0) && "PAUSED_BY_AD".equalsIgnoreCase(videoStatusMessage.getVideoStatus()));

            adPosition = isAd ? videoStatusMessage.getAdPosition() : 0;
            adDuration = isAd ? videoStatusMessage.getAdDuration() : 0;
            // Live streams report position and duration as 0 here.
            position = ((code != 0) && !isLive) ? videoStatusMessage.getVideoPosition() : 0;
            duration = ((code != 0) && !isLive) ? videoStatusMessage.getVideoDuration() : 0;

            // During ad playback, fall back to the previous stream position and duration
            if (isAd) {

                // previousStatus is dereferenced only on this ad path, so it must be non-null
                // whenever an ad message arrives. Example: an ad message with position 0 and a
                // previous stream position of 120000 gives a position of 120000.
                if (position <= 0) {

                    position = previousStatus.getStreamPosition();
                }

                if (duration <= 0) {

                    duration = previousStatus.getStreamDuration();
                }
            }

            // The clamps run after the ad fallback, so a negative value borrowed from
            // previousStatus also ends up as 0.
            if (duration < 0) {

                duration = 0;
            }

            if (position < 0) {

                position = 0;
            }

            // Captions are converted for every code, including 0.
            videoTrackStatus = ClosedCaptionsConverter.toVideoTrackStatus(videoStatusMessage.getClosedCaptions());

            // Argument order matters: position and duration come before the ad values, and code
            // comes before isAd.
            retVal = new VideoStatus(guid, title, subTitle, imageUrl, position, duration, adPosition, adDuration, isLive, code, isAd, videoTrackStatus);
        }

        return retVal;
    }

}
