/*
 * Checks an app's ISmartPlayAdapter against the config's test video by chaining commands. It looks
 * up the GUID, fetches the returned video object's metadata, then sends one stream request per
 * allowed device key, each turned into a ScreenType. Every answer goes through Step, which logs it
 * and continues only while running is true. stop therefore ends the chain at the next answer
 * without cancelling commands already sent.
 */
package tv.belsario.commands.testing;

import java.util.Set;

import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.commands.GetStreamingInfoCommand;
import tv.belsario.commands.GetVideoInfoCommand;
import tv.belsario.commands.GetVideoMetadataCommand;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.model.DeviceType;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * On a test device (config in TEST mode), checks the app's adapter: the config's test video is
 * looked up, then its metadata and its stream for each screen type the config allows are asked for.
 */
public class TestHarness {

    private static final String logTag = "TestHarness";

    /**
     * Volatile so a stop made on one thread is seen by callbacks on another.
     */
    private volatile boolean running = false;

    public void start() {
        running = true;
        // Reads data.items.testVideoGuid from the fetched config. A missing key gives null, which
        // is passed on to the lookup as the GUID.
        String guid = ConfigManager.getInstance().getJson().optJSONObject("data").optJSONObject("items").optString("testVideoGuid", null);
        Logger.i(logTag, "Checking the adapter with test video " + guid);
        new GetVideoInfoCommand(guid).execute(new Step<Object>("getVideoInfoByGUID") {
            @Override
            void next(Object video) {
                new GetVideoMetadataCommand(video).execute(new Step<VideoMetadata>("getMetadataFromVideo") {
                    @Override
                    void next(VideoMetadata metadata) {
                        Set<String> allowedDevices;
                        try {
                            // The config can be dropped between steps, as ConfigManager clears it
                            // after a failed fetch. The chain then ends with an error log.
                            allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();
                        } catch (ConfigDBException e) {
                            Logger.e(logTag, "No config: " + e);
                            return;
                        }
                        // Requests for all device keys go out without waiting on each other, so
                        // their answers can be logged in any order.
                        for (String key : allowedDevices) {
                            new GetStreamingInfoCommand(video, DeviceType.fromKey(key).toScreenType()).execute(new Step<VideoStreamInfo>("getStreamingInfoFromVideo(" + key + ")") {
                                @Override
                                void next(VideoStreamInfo streamInfo) {
                                    Logger.i(logTag, "Stream URL: " + streamInfo.getStreamUrl());
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    public void stop() {
        running = false;
    }

    /**
     * Logs one answer of the adapter and, while the harness runs, goes on to the next check.
     */
    private abstract class Step<T> implements ICommandCallback<T> {

        private final String name;

        Step(String name) {
            this.name = name;
        }

        abstract void next(T result);

        @Override
        public void onSuccess(T result) {
            if (running) {
                Logger.i(logTag, name + " answered " + result);
                next(result);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            // A failure is only logged, and that branch of the chain goes no further.
            if (running) {
                Logger.e(logTag, name + " failed: " + error);
            }
        }
    }
}
