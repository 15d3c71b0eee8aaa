/*
 * Stand-in for the Flutter engine (io.flutter, a host program that can't be had here): where the
 * plugins of a Flutter view are registered, each under its key.
 */
package io.flutter.plugin.common;

public interface PluginRegistry {
    /**
     * Registers the plugin pluginKey and returns its registrar.
     */
    Registrar registrarFor(String pluginKey);

    /**
     * What a plugin registers with.
     */
    interface Registrar {
    }
}
