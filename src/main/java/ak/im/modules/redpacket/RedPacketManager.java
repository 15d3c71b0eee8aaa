package ak.im.modules.redpacket;

import ak.im.modules.redpacket.api.RedPocketApi;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.ActivityUtils;
import ak.im.utils.HttpUtils;
import ak.network.ConverterFactoryProvider;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Red packets and the wallet: the red packet server's API, reached with the user's access token.
 */
public class RedPacketManager {
    public static final RedPacketManager instance = new RedPacketManager();

    private RedPocketApi api;
    private String apiBaseUrl;
    private String apiToken;

    private RedPacketManager() {
    }

    /**
     * The API of the server the configuration names; made again when that server or the access
     * token changed.
     */
    public synchronized RedPocketApi getWealedgerAPI() {
        String baseUrl = AppConfigManager.getInstance().getServer().getRedPacketBaseUrl();
        if (!baseUrl.endsWith("/")) baseUrl += "/";
        String token = AppConfigManager.getInstance().getAccessToken();
        if (api == null || !baseUrl.equals(apiBaseUrl) || !String.valueOf(token).equals(apiToken)) {
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ConverterFactoryProvider.getAKGsonConvertFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(HttpUtils.getOkHttpClientBuilder(baseUrl, token,
                            ActivityUtils.isNeedVerifyCertificate(baseUrl)).build())
                    .build()
                    .create(RedPocketApi.class);
            apiBaseUrl = baseUrl;
            apiToken = String.valueOf(token);
        }
        return api;
    }
}
