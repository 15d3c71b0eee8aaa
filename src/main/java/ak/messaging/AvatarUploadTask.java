package ak.messaging;

import ak.event.UpdateMyInfoResultEvent;
import ak.im.sdk.manager.TokenManager;
import ak.im.utils.ActivityUtils;
import ak.im.utils.EventBusHelper;
import ak.im.utils.HttpUtils;
import ak.im.utils.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads my new avatar, the full image (uris[0]) then the thumbnail (uris[1]), to the file store:
 * for each file the server hands out an upload address and token (avatar record type), the file is
 * posted there, and the upload's reply gives the file's own address. Both go to the callback; a failure
 * is reported as a failed avatar update (UpdateMyInfoResultEvent, code 1).
 */
public class AvatarUploadTask {
    private static final String TAG = "AvatarUploadTask";
    private static final MediaType IMAGE_PNG = MediaType.parse("image/png");

    private final Uri[] uris;
    private final AvatarUploadResultCallbackAdapter callback;

    /**
     * @param context the screen asking; the upload needs none of it
     */
    public AvatarUploadTask(Context context, Uri[] uris, AvatarUploadResultCallbackAdapter callback) {
        this.uris = uris;
        this.callback = callback;
    }

    @SuppressLint("CheckResult")
    public void exec() {
        Observable.fromCallable(() -> new String[]{upload(uris[0]), upload(uris[1])})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(urls -> {
                    Logger.i(TAG, "avatar uploaded:" + urls[0] + "," + urls[1]);
                    callback.afterUpload(urls[0], urls[1]);
                }, e -> {
                    ActivityUtils.logRXException(e);
                    EventBusHelper.sendEvent(new UpdateMyInfoResultEvent(false, 1, null));
                });
    }

    private String upload(Uri uri) throws IOException {
        if (uri == null || uri.getPath() == null) {
            throw new IOException("no file to upload");
        }
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            throw new IOException("file not found:" + file);
        }
        Akeychat.GetSeaweedfsUploadTokenResponse token = TokenManager.getSingleton()
                .getFreeSeaweedUploadTokenFromServer(Akeychat.RecordType.Avatar, file.length());
        if (token == null) {
            throw new IOException("no upload token");
        }
        String url = token.getUploadUrl();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(IMAGE_PNG, file))
                .build();
        Request request = new Request.Builder().url(url)
                .header("Authorization", "Bearer " + token.getUploadToken())
                .post(body)
                .build();
        OkHttpClient client = HttpUtils.getOkHttpClientBuilder(url, null, ActivityUtils.isNeedVerifyCertificate(url)).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed, http " + response.code() + ": " + url);
            }
            return JSON.parseObject(response.body().string()).getString("url");
        }
    }
}
