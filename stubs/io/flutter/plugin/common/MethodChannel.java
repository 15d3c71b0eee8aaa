/*
 * Stand-in for the Flutter engine (io.flutter, a host program that can't be had here): a named
 * channel whose handler gets the Dart side's method calls through the messenger, and answers
 * each through its Result.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * The answer to one method call; it may come later than the call.
     */
    public interface Result {
        void success(Object result);
    }
}
