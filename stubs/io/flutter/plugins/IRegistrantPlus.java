/*
 * Stand-in for the Flutter engine's generated plugin registrant (io.flutter.plugins, part of the
 * Flutter module that can't be had here): the app's own plugin registrations, run by
 * GeneratedPluginRegistrant.
 */
package io.flutter.plugins;

public interface IRegistrantPlus {
    void addRegistrant();
}
