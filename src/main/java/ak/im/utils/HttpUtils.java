package ak.im.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp clients for the app's servers and plain downloads from them.
 */
public final class HttpUtils {
    /** Header that carries the app server's access token. */
    public static final String ACCESS_TOKEN_HEADER = "X-Access-Token";
    /** Header that names the server a file belongs to, as AKGlideModule sends it. */
    public static final String SERVER_ID_HEADER = "X-Server-Id";
    private static final long DEFAULT_TIMEOUT_SECONDS = 30;

    private HttpUtils() {
    }

    /**
     * A client builder with the app's time-outs.
     *
     * @param baseUrl           the server the client talks to, may be null
     * @param accessToken       sent on every request when not empty
     * @param verifyCertificate false for the app's own servers, which use certificates of their
     *                          own: the chain is then not checked, but the host must still be
     *                          baseUrl's host
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String baseUrl, String accessToken, boolean verifyCertificate) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (!TextUtils.isEmpty(accessToken)) {
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header(ACCESS_TOKEN_HEADER, accessToken).build()));
        }
        if (!verifyCertificate) {
            trustOwnServer(builder, baseUrl);
        }
        return builder;
    }

    /**
     * The body of a GET on url.
     *
     * @param timeoutMs   connect and read time-out
     * @param accessToken sent when not empty
     * @param serverId    names the file's server when not empty
     * @throws IOException when the request fails or the answer is not a success
     */
    public static byte[] getBytesFromHttpsUrl(String url, int timeoutMs, String accessToken, String serverId) throws IOException {
        OkHttpClient client = getOkHttpClientBuilder(url, accessToken, ActivityUtils.isNeedVerifyCertificate(url))
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        Request.Builder request = new Request.Builder().url(url).get();
        if (!TextUtils.isEmpty(serverId)) {
            request.header(SERVER_ID_HEADER, serverId);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed, http " + response.code() + ": " + url);
            }
            return body.bytes();
        }
    }

    private static void trustOwnServer(OkHttpClient.Builder builder, String baseUrl) {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        } catch (GeneralSecurityException e) {
            Logger.w("HttpUtils", "can not set up tls for own server: " + e);
            return;
        }
        HttpUrl url = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        String host = url == null ? null : url.host();
        builder.hostnameVerifier((hostname, session) -> host == null || host.equalsIgnoreCase(hostname));
    }
}
