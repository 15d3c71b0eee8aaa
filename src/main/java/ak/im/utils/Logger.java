/*
 * Every level method passes its Android priority to log, which checks it against the level held in
 * one static shared by all callers.
 */
package ak.im.utils;

import android.util.Log;

/**
 * The app's log: android.util.Log with every tag prefixed by the app's, and nothing below the set
 * level written.
 */
public final class Logger {
    private static final String TAG_PREFIX = "AKey-";
    /**
     * Starts at VERBOSE, the lowest priority, so everything is written until setLevel raises it.
     */
    private static int level = Log.VERBOSE;

    private Logger() {
    }

    /**
     * minLevel is an android.util.Log priority; Log.WARN, for example, drops v, d and i calls.
     */
    public static void setLevel(int minLevel) {
        level = minLevel;
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        // String.valueOf writes a null msg as the text "null".
        Log.println(priority, TAG_PREFIX + tag, String.valueOf(msg));
    }
}
