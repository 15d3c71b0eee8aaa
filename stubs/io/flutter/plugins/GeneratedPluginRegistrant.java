/*
 * Stand-in for the Flutter engine's generated plugin registrant (io.flutter.plugins, part of the
 * Flutter module that can't be had here). The Dart module brings no plugins of its own here, so
 * registering runs the app's registrations (IRegistrantPlus).
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(PluginRegistry registry, IRegistrantPlus registrantPlus) {
        if (registrantPlus != null) {
            registrantPlus.addRegistrant();
        }
    }
}
