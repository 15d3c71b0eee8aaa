/*
 * Stand-in for FlutterBoost (com.taobao.idlefish.flutterboost, a host program that can't be had
 * here): the activity that holds one Flutter page. No Dart runs; the page is its container name
 * (the route) and params, and a BoostFlutterView that carries its channels and plugins, which
 * the subclass registers as the activity is created.
 */
package com.taobao.idlefish.flutterboost.containers;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.idlefish.flutterboost.BoostFlutterView;

import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public abstract class BoostFlutterActivity extends Activity {
    private BoostFlutterView boostFlutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boostFlutterView = new BoostFlutterView(this);
        setContentView(boostFlutterView);
        onRegisterPlugins(boostFlutterView);
    }

    public BoostFlutterView getBoostFlutterView() {
        return boostFlutterView;
    }

    /**
     * The route of the page.
     */
    public abstract String getContainerName();

    public abstract Map getContainerParams();

    public abstract void onRegisterPlugins(PluginRegistry registry);
}
