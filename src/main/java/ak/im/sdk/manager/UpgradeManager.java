package ak.im.sdk.manager;

import ak.common.callback.ResultCallback;
import ak.event.NewAppVersionEvent;
import ak.group.event.AppEvent;
import ak.im.BuildConfig;
import ak.im.utils.ActivityUtils;
import ak.im.utils.AttachmentDownloader;
import ak.im.utils.EventBusHelper;
import ak.im.utils.HttpUtils;
import ak.im.utils.Logger;
import app.im.module.ServerConfig;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Looks for a newer version of the app in the server's update file ("ota" of the file store):
 * JSON with "version_code" (compared with this build's), and what the update dialog shows and
 * downloads ("version_name", "url", "description", ...).
 */
public class UpgradeManager {
    private static final String TAG = "UpgradeManager";
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_LATEST = 0;
    public static final int RESULT_NEW_VERSION = 1;

    private UpgradeManager() {
    }

    private static class Holder {
        static final UpgradeManager INSTANCE = new UpgradeManager();
    }

    public static UpgradeManager getSingleton() {
        return Holder.INSTANCE;
    }

    /**
     * Checks in the background. A newer version is announced to the screens (NewAppVersionEvent
     * and AppEvent, with the update file's JSON as check bean), typed as a manual or an automatic
     * check.
     *
     * @param callback told RESULT_NEW_VERSION, RESULT_LATEST or RESULT_FAILED; may be null
     */
    public void startCheckUpgradeTask(boolean isManual, ResultCallback callback) {
        String type = isManual ? NewAppVersionEvent.MANUAL_CHECK : NewAppVersionEvent.AUTO_CHECK;
        Observable.fromCallable(this::fetchUpdateInfo)
                .subscribeOn(Schedulers.io())
                .subscribe(info -> {
                    int latestCode = info.getIntValue("version_code");
                    Logger.i(TAG, "latest version:" + latestCode + ",current:" + BuildConfig.VERSION_CODE);
                    if (latestCode > BuildConfig.VERSION_CODE) {
                        EventBusHelper.sendEvent(new NewAppVersionEvent(type, info));
                        EventBusHelper.sendEvent(new AppEvent(type, info));
                        report(callback, RESULT_NEW_VERSION);
                    } else {
                        report(callback, RESULT_LATEST);
                    }
                }, e -> {
                    Logger.w(TAG, "check upgrade failed:" + e.getMessage());
                    report(callback, RESULT_FAILED);
                });
    }

    private JSONObject fetchUpdateInfo() throws IOException {
        ServerConfig server = AppConfigManager.getInstance().getServer();
        String ota = server.getQiniuOta();
        if (TextUtils.isEmpty(ota)) {
            throw new IOException("server has no update file");
        }
        // The update file is named by a full address or by its key in the file store.
        String url = ota.startsWith("http://") || ota.startsWith("https://")
                ? ota : AttachmentDownloader.getDownloadUrlByKey(ota, null);
        OkHttpClient client = HttpUtils.getOkHttpClientBuilder(url, null, ActivityUtils.isNeedVerifyCertificate(url)).build();
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("update file not got, http " + response.code());
            }
            JSONObject info = JSON.parseObject(body.string());
            if (info == null || !info.containsKey("version_code")) {
                throw new IOException("illegal update file");
            }
            return info;
        }
    }

    private void report(ResultCallback callback, int result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
