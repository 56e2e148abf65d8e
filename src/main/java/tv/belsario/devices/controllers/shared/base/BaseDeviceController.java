package tv.belsario.devices.controllers.shared.base;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Logger;

/**
 * The channel to one screen: connect, send messages, and hear the screen's messages.
 */
public abstract class BaseDeviceController {

    private static final String logTag = "BaseDeviceController";

    /**
     * Hears each message from the screen, on the thread that read it.
     */
    public interface SyncMessageListener {
        void onSyncMessage(SyncMessage message);
    }

    /**
     * Copy-on-write: listeners added or removed during notifyListeners do not change that pass.
     * Adding the same listener twice keeps one.
     */
    private final CopyOnWriteArraySet<SyncMessageListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Opens the channel; blocks, so it is called off the main thread.
     */
    public abstract void connect() throws IOException;

    public abstract void disconnect();

    /**
     * Sends one message to the screen; dropped (and logged) when not connected.
     */
    public abstract void send(JSONObject message);

    /**
     * Sends the app's event: {"type":"event","name","params"}.
     */
    public void sendEvent(String name, JSONObject params) {
        try {
            // A null params is sent as an empty object, never left out. For example,
            // sendEvent("pause", null) sends type "event", name "pause" and params {}.
            send(new JSONObject().put("type", "event").put("name", name).put("params", params == null ? new JSONObject() : params));
        } catch (JSONException e) {
            Logger.w(logTag, "Could not build event " + name + ": " + e);
        }
    }

    public void addListener(SyncMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncMessageListener listener) {
        listeners.remove(listener);
    }

    protected void notifyListeners(SyncMessage message) {
        // Listeners run in turn on the reading thread. One that throws stops the rest for that
        // message.
        for (SyncMessageListener listener : listeners) {
            listener.onSyncMessage(message);
        }
    }
}
