package com.sxca.mybsdk.config;

/**
 * Stand-in for the configuration of a vendor signing SDK that can't be had here.
 * Holds the name the SDK is set up with; nothing on this host sets it.
 */
public final class MYBConfig {
    public static String name = "";

    private MYBConfig() {
    }
}
