package ak.api;

import app.im.module.ServerConfig;

import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app server's lookup of the account name that a login key (phone number, account ID, ...)
 * and password belong to.
 */
public interface UserNameApi {

    /**
     * params: "type" (kind of key), "key", "passwd", and "login_type" for a single sign-on
     * login. Sent in the form body, so the password stays out of the URL.
     */
    @FormUrlEncoded
    @POST("app/query_username")
    Observable<UserNameResult> getUserName(@FieldMap Map<String, String> params);

    class UserNameResult {
        /** 0 when the key and password were accepted. */
        @SerializedName("return_code")
        public int returnCode;
        @SerializedName("description")
        public String description;
        @SerializedName("username")
        public String username;
        /** Names the user to the app server's other calls (workflows, wallet). */
        @SerializedName("access_token")
        public String accessToken;
        /** Set locally when the name comes from the stored login, not from the server. */
        public transient boolean fromCache;
        /** The discovered server the lookup went to. */
        public transient ServerConfig server;
    }
}
