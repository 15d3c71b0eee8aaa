package com.huawei.android.hms.agent;

import android.app.Activity;

/**
 * Stand-in for a phone maker's push agent SDK that can't be had here. Its push service lives in
 * the maker's system app, which this host does not have, so connecting and asking for a push
 * token both report that the service is missing.
 */
public final class HMSAgent {
    /** The push service is not installed on this device. */
    public static final int RESULT_SERVICE_MISSING = -1005;

    private HMSAgent() {
    }

    public interface ConnectHandler {
        void onConnect(int rst);
    }

    public static void init(Activity activity) {
    }

    /**
     * @param handler told the outcome; may be null
     */
    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(RESULT_SERVICE_MISSING);
        }
    }

    public static final class Push {
        private Push() {
        }

        public interface GetTokenHandler {
            void onResult(int rtn);
        }

        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(RESULT_SERVICE_MISSING);
            }
        }
    }
}
