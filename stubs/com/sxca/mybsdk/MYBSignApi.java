package com.sxca.mybsdk;

import android.content.Context;

/**
 * Stand-in for a vendor signing SDK that can't be had here. The real SDK signs only under its
 * vendor licence, with a key held on the device; no licence exists on this host, so its licence
 * check refuses every request.
 */
public final class MYBSignApi {
    /** The SDK holds no valid licence. */
    public static final String CODE_NO_LICENSE = "10001";

    private MYBSignApi() {
    }

    /**
     * Signs srcData (the JSON a web page hands over); refused here.
     */
    public static MYBSignResult sign(Context context, String srcData) {
        return new MYBSignResult(CODE_NO_LICENSE, "signing SDK licence not available");
    }
}
