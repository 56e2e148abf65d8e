/*
 * Once init installs its sink, each Logger write goes to Log.println with the same priority, tag
 * and message.
 */
package tv.belsario.device.core.logging;

import android.util.Log;

import tv.belsario.utils.Logger;

/**
 * Sends the SDK's log to android.util.Log.
 */
public class LogHandler {

    public static void init() {
        Logger.setSink(new Logger.Sink() {
            @Override
            public void write(int priority, String tag, String message) {
                Log.println(priority, tag, message);
            }
        });
    }
}
