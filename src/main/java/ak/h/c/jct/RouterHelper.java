package ak.h.c.jct;

import ak.application.AKApplication;
import ak.common.util.GsonUtil;
import ak.flutter.FlutterRouter;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Logger;

import android.app.Activity;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Opens a JCT page by its path from the activity in front. The page gets the login info (PARAMS)
 * as its user info and the JCT base URL; JCTFragmentEntry.PATH stands for the route carried under
 * ROUTE_URL.
 */
public final class RouterHelper {
    private static final String TAG = "RouterHelper";

    public static final RouterHelper shared = new RouterHelper();

    private RouterHelper() {
    }

    /**
     * @return whether the page was opened
     */
    public boolean push(String path, Bundle bundle) {
        Activity top = AKApplication.getTopActivity();
        if (top == null) {
            Logger.w(TAG, "no activity to open " + path);
            return false;
        }
        String url = JCTFragmentEntry.PATH.equals(path) ? bundle.getString(JCTFragmentEntry.ROUTE_URL) : path;
        if (url == null) {
            Logger.w(TAG, "no route in bundle for " + path);
            return false;
        }
        Bundle pageBundle = new Bundle();
        Serializable params = bundle.getSerializable(JCTFragmentEntry.PARAMS);
        if (params != null) {
            pageBundle.putString("userInfoKey", GsonUtil.akGson().toJson(params));
        }
        pageBundle.putString("baseUrlKey", AppConfigManager.getInstance().getServer().getmJCTBaseUrl());
        Logger.i(TAG, "push " + url);
        return FlutterRouter.INSTANCE.openPageByUrl(top, url, pageBundle);
    }
}
