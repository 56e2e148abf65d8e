package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log. Nothing is written until a sink is installed (see LogHandler).
 */
public class Logger {

    /**
     * Ordered from least to most output. A message is written when the set level's ordinal reaches
     * the message's level.
     */
    public enum TYPE {
        NONE, INFO, VERBOSE
    }

    /**
     * Where the log lines go: priority as in {@link Log}, tag and message.
     */
    public interface Sink {
        void write(int priority, String tag, String message);
    }

    private static TYPE logLevel = TYPE.INFO;

    private static Sink sink;

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        logLevel = level;
    }

    public static void setSink(Sink logSink) {
        sink = logSink;
    }

    private static void write(TYPE level, int priority, String tag, String message) {
        // At INFO, i, w and e are written while v and d are dropped. At VERBOSE, everything is
        // written.
        if (sink != null && logLevel != TYPE.NONE && logLevel.ordinal() >= level.ordinal()) {
            sink.write(priority, tag, message);
        }
    }

    public static void v(String tag, String message) {
        write(TYPE.VERBOSE, Log.VERBOSE, tag, message);
    }

    /**
     * Debug lines need VERBOSE; INFO is not enough.
     */
    public static void d(String tag, String message) {
        write(TYPE.VERBOSE, Log.DEBUG, tag, message);
    }

    public static void i(String tag, String message) {
        write(TYPE.INFO, Log.INFO, tag, message);
    }

    public static void w(String tag, String message) {
        write(TYPE.INFO, Log.WARN, tag, message);
    }

    public static void e(String tag, String message) {
        write(TYPE.INFO, Log.ERROR, tag, message);
    }

    /**
     * Writes the current stack at error level.
     */
    public static void wtf() {
        // The Throwable is made here, so the trace begins at this method.
        e("WTF", Log.getStackTraceString(new Throwable()));
    }
}
