/*
 * Stand-in for the Flutter engine (io.flutter, a host program that can't be had here). No Dart
 * runs and nothing is encoded: a channel's handler receives the method calls of the Dart side
 * as they are, through the messenger's owner (FlutterBoost's BoostFlutterView stand-in).
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Sets the handler of the calls arriving on channel; null removes it.
     */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
