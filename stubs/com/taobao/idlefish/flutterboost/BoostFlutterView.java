/*
 * Stand-in for FlutterBoost (com.taobao.idlefish.flutterboost, a host program that can't be had
 * here): the Flutter view of a page. No Dart runs; it keeps the channel handlers the app
 * registers.
 */
package com.taobao.idlefish.flutterboost;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoostFlutterView extends FrameLayout implements BinaryMessenger, PluginRegistry {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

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
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
        };
    }
}
