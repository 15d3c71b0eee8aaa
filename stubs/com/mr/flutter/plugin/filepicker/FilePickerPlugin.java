/*
 * Stand-in for the file_picker Flutter plugin (com.mr.flutter.plugin.filepicker, part of the
 * Flutter module that can't be had here). No Dart runs, so no pick is ever asked for; the plugin
 * only keeps what it is registered with.
 */
package com.mr.flutter.plugin.filepicker;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

import java.lang.ref.WeakReference;

public final class FilePickerPlugin {
    private static PluginRegistry.Registrar registrar;
    // the activity a pick would be started from
    private static WeakReference<Activity> parentActivity = new WeakReference<>(null);

    private FilePickerPlugin() {
    }

    /**
     * A null registrar (no registry) registers nothing.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        if (registrar != null) {
            FilePickerPlugin.registrar = registrar;
        }
    }

    public static void setParentActivity(Activity activity) {
        parentActivity = new WeakReference<>(activity);
    }
}
