/*
 * Builds an AkApiService implementation bound to one base URL. The constructor only stores the
 * settings. getAKAPI builds an OkHttp client through HttpUtils, with or without the current access
 * token, then a Retrofit instance with the app's Gson converter and the RxJava2 call adapter,
 * which lets the endpoints return Flowable or Observable.
 */
package ak.api;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.HttpUtils;
import ak.network.ConverterFactoryProvider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient{
    public ApiClient(String baseUrl, boolean insertToken, boolean enableDebug){
        this.baseUrl = baseUrl;
        this.requireAccessToken = insertToken;
        this.enableDebug = enableDebug;
    }

    private OkHttpClient.Builder buildOkHttpClient(){
        OkHttpClient.Builder builder;
        if (requireAccessToken) {
            // The token is read when getAKAPI runs and is passed on as a plain value.
            String token = AppConfigManager.getInstance().getAccessToken();
            builder = HttpUtils.getOkHttpClientBuilder(baseUrl, token, enableDebug);
            return builder;
        } else
            return HttpUtils.getOkHttpClientBuilder(baseUrl, null, enableDebug);
    }

    public AkApiService getAKAPI(){
        OkHttpClient client = buildOkHttpClient().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ConverterFactoryProvider.getAKGsonConvertFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(AkApiService.class);
    }

    private String baseUrl;
    private boolean requireAccessToken;
    private boolean enableDebug;
}
