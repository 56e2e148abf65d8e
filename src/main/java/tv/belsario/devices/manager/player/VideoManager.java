/*
 * Keeps one shared holder for the controller of the connected screen and passes that screen's
 * video status messages on to the app's listeners. A single relay listener is moved from the old
 * controller to the new one each time setController runs. The relay drops every other message type
 * and posts delivery to the main thread. play reads the controller once and sends it a JSON play
 * command, or logs and returns when no screen is connected.
 */
package tv.belsario.devices.manager.player;

import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.commands.VideoRequest;
import tv.belsario.devices.controllers.shared.base.BaseDeviceController;
import tv.belsario.devices.controllers.shared.base.BaseDeviceController.SyncMessageListener;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Plays videos on the connected screen and hands the screen's video messages to its listeners, on
 * the main thread.
 */
public class VideoManager {

    private static final String logTag = "VideoManager";

    private static VideoManager instance;

    /**
     * Volatile so that play and getController, called on any thread, see the latest value written
     * under setController's lock.
     */
    private volatile BaseDeviceController controller;

    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners while a message is
     * being delivered. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<SyncMessageListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * The same object is registered on every controller, so removeListener in setController finds
     * and detaches exactly this relay.
     */
    private final SyncMessageListener controllerListener = new SyncMessageListener() {
        @Override
        public void onSyncMessage(final SyncMessage message) {
            if (!(message instanceof VideoStatusMessage)) {
                return;
            }
            // The status message is captured and delivered later on the main thread, so listeners
            // never run on the controller's thread.
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    for (SyncMessageListener listener : listeners) {
                        listener.onSyncMessage(message);
                    }
                }
            });
        }
    };

    /**
     * Synchronized so that two threads calling this at the same time cannot each create an
     * instance.
     */
    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /**
     * The controller of the connected screen; null when none is connected.
     */
    public BaseDeviceController getController() {
        return controller;
    }

    /**
     * Synchronized so that the detach and attach steps of two calls cannot interleave and leave
     * the relay on a controller that is no longer held. Passing null only detaches.
     */
    public synchronized void setController(BaseDeviceController newController) {
        if (controller != null) {
            controller.removeListener(controllerListener);
        }
        controller = newController;
        if (newController != null) {
            newController.addListener(controllerListener);
        }
    }

    /**
     * Sends {"type":"play","guid","title","url"} to the connected screen.
     */
    public void play(VideoRequest request, VideoStreamInfo streamInfo) {
        // The volatile field is read once, so a concurrent setController(null) between the check
        // and send cannot cause a null dereference.
        BaseDeviceController target = controller;
        if (target == null) {
            Logger.w(logTag, "No screen connected; not playing " + request.getVideoId());
            return;
        }
        try {
            // A request without details sends "" as the title instead of failing.
            String title = request.getDetails() == null ? "" : request.getDetails().getTitle();
            target.send(new JSONObject()
                    .put("type", "play")
                    .put("guid", request.getVideoId())
                    .put("title", title)
                    .put("url", streamInfo.getStreamUrl()));
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent.
            Logger.w(logTag, "Could not build play message: " + e);
        }
    }

    public void addListener(SyncMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncMessageListener listener) {
        listeners.remove(listener);
    }
}
