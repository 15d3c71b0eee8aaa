/*
 * Stand-in for FlutterBoost (com.taobao.idlefish.flutterboost, a host program that can't be had
 * here): the Flutter view of a page. No Dart runs; it keeps the channel handlers and plugins the
 * app registers, and invokeMethod plays the Dart side: it delivers one method call to the
 * channel's handler and records what the app answers.
 */
package com.taobao.idlefish.flutterboost;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BoostFlutterView extends FrameLayout implements BinaryMessenger, PluginRegistry {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Set<String> plugins = new HashSet<>();

    public BoostFlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized Registrar registrarFor(String pluginKey) {
        plugins.add(pluginKey);
        return new Registrar() {
        };
    }

    @Override
    public synchronized boolean hasPlugin(String pluginKey) {
        return plugins.contains(pluginKey);
    }

    /**
     * Calls method on channel as the Dart side would, on the calling thread. The reply records
     * every answer, also one given after this returns; it is null when no handler is set.
     */
    public Reply invokeMethod(String channel, String method, Map<String, ?> arguments) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return null;
        }
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /**
     * The answers of the app to one call.
     */
    public static final class Reply implements MethodChannel.Result {
        private final List<Object> results = new ArrayList<>();

        @Override
        public synchronized void success(Object result) {
            results.add(result);
        }

        public synchronized List<Object> getResults() {
            return new ArrayList<>(results);
        }
    }
}
