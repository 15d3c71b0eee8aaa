package ak.main.feature.jct.api;

import ak.api.AkApiService;
import ak.api.ApiClient;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.ActivityUtils;

/**
 * Hands out the JCT API for a login session. One service is built per session token and JCT base
 * URL, and reused until either changes.
 */
public final class JctApiProvider {
    private static String cachedKey;
    private static AkApiService cachedApi;

    private JctApiProvider() {
    }

    public static synchronized AkApiService getJCtAPI(String token) {
        String baseUrl = AppConfigManager.getInstance().getServer().getmJCTBaseUrl();
        String key = baseUrl + "\n" + token;
        if (cachedApi == null || !key.equals(cachedKey)) {
            cachedApi = new ApiClient(baseUrl, false, ActivityUtils.isNeedVerifyCertificate(baseUrl)).getAKAPI();
            cachedKey = key;
        }
        return cachedApi;
    }
}
