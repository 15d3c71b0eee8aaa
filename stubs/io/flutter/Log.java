/*
 * Stand-in for the Flutter engine (io.flutter, a host program that can't be had here): its log
 * facade, handing on to android.util.Log.
 */
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
