/*
 * Checks how VideoStatusBuilder.toVideoStatus maps a parsed video_status SyncMessage, plus an
 * optional previous status, to a VideoStatus. Each case builds the JSON through build and compares
 * every field at once through show.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import tv.belsario.sync.message.SyncMessage;

public class VideoStatusBuilderTest {

    /**
     * Guid, title, subtitle and image are fixed as v1, T, S and I. The more text is pasted raw
     * before the closing brace, so it must be empty or begin with a comma.
     */
    private static VideoStatus build(String status, long position, long duration, String more, VideoStatus previous) throws JSONException {
        return VideoStatusBuilder.toVideoStatus(SyncMessage.fromJson(new JSONObject("{\"type\":\"video_status\",\"videoStatus\":\"" + status
                + "\",\"guid\":\"v1\",\"title\":\"T\",\"subTitle\":\"S\",\"imageUrl\":\"I\",\"position\":" + position + ",\"duration\":" + duration + more + "}")), previous);
    }

    private static String show(VideoStatus s) {
        return String.join(" ", "" + s.getStatusCode(), s.getGuid(), s.getTitle(), s.getSubTitle(), s.getImageUrl(), "" + s.isLive(), "" + s.getStreamPosition(),
                "" + s.getStreamDuration(), "" + s.isAd(), "" + s.getAdPosition(), "" + s.getAdDuration());
    }

    @Test
    public void statusCodesAndTheEmptyStatus() throws JSONException {
        String[] names = {"REWINDING", "STARTED", "PLAYING", "PAUSED_BY_USER", "BUFFERING", "LOADING", "ERROR", "INTERRUPTED", "FINISHED", "STOPPED_ON_DISCONNECT"};
        for (int code = 0; code < names.length; code++) {
            assertEquals(code, build(names[code], 10, 100, "", null).getStatusCode());
        }
        // REWINDING gives a blank status. The five spaces mean four empty text fields, and isLive
        // and adPosition from the message are dropped.
        assertEquals("0     false 0 0 false 0 0", show(build("REWINDING", 10, 100, ",\"isLive\":true,\"adPosition\":2", null)));
        assertNull(VideoStatusBuilder.toVideoStatus(SyncMessage.fromJson(new JSONObject("{\"type\":\"event\"}")), null));
    }

    @Test
    public void liveAdsAndNegativeNumbers() throws JSONException {
        assertEquals("2 v1 T S I true 0 0 false 0 0", show(build("PLAYING", 10, 100, ",\"isLive\":true", null)));
        // An adPosition without adDuration does not make an ad.
        VideoStatus playing = build("PLAYING", 40, 100, ",\"adPosition\":3", null);
        assertEquals("2 v1 T S I false 40 100 false 0 0", show(playing));
        // PAUSED_BY_AD also yields code 3. It keeps the previous status's 40 of 100 instead of its
        // own 0 and -1, and reports isAd with ad position 5 and duration 30.
        assertEquals("3 v1 T S I false 40 100 true 5 30", show(build("PAUSED_BY_AD", 0, -1, ",\"adPosition\":5,\"adDuration\":30", playing)));
        assertEquals("2 v1 T S I false 0 0 false 0 0", show(build("PLAYING", -5, -1, "", null)));
    }

    @Test
    public void closedCaptionsAreCarried() throws JSONException {
        VideoTrackStatus captions = build("PLAYING", 1, 2, ",\"closedCaptions\":{\"enabled\":true,\"language\":\"es\"}", null).getVideoTrackStatus();
        assertTrue(captions.isClosedCaptionsEnabled());
        assertEquals("es", captions.getClosedCaptionsLanguage());
        assertNull(build("PLAYING", 1, 2, "", null).getVideoTrackStatus());
    }
}
