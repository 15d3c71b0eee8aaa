/*
 * Static helpers for the jct module, exposed to Java through @JvmStatic. One group clears database
 * tables, preference stores and MMKV when a version code is below a fixed threshold. The other
 * talks to the server: getUserInfo logs in, while doCollect and openFlutterPageWithLogin start
 * from the session returned by getLoginInfo and pass it through this package's Function and
 * Consumer objects. getJctUser is exposed to web pages.
 */
package ak.jct.api

import ak.api.ApiClient
import ak.common.AppContext
import ak.database.DatabaseHelper
import app.im.module.FlutterExtraParams
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ActivityUtils
import ak.im.utils.Logger
import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class JctUtil {
    companion object {
        @JvmStatic
        fun forbbinIM(): Boolean = false

        //判断上次数据更新是否是旧版本，如果是旧版本，清理掉数据表
        @JvmStatic
        fun clearJCTOldDataBase(appVersionCode: Int) {
            // Any code below 73 wipes the data of every table; 73 and above leave the database
            // untouched.
            if (appVersionCode < 73) {
                DatabaseHelper.getDataBaseHelper().deleteAllTableData()
            }

        }

        //判断是否需要清理掉使用了SharedPreferences的内容
        @JvmStatic
        fun isNeedClearJCTPreferences(): Boolean {
            val context = AppContext.get()
            // A missing key reads as 0, which is below 7081, so an install with no stored code
            // counts as needing cleanup.
            val localVersionCode =
                context.getSharedPreferences("simple_data", 0).getInt("simple_data_app_ver_key", 0)
            return localVersionCode < 7081
        }

        //清理掉上次使用了SharedPreferences的内容
        @JvmStatic
        fun clearOldVersionPreferencesData(context: Context) {
            if (isNeedClearJCTPreferences()) {
                try {
                    // Clearing simple_data also removes the version key that
                    // isNeedClearJCTPreferences reads. Any exception from these stores or from
                    // MMKV is only logged, so the caller carries on.
                    val simpleSP = context.getSharedPreferences("simple_data", 0)
                    val asimImSP = context.getSharedPreferences("asim_im_settings_pref", 0)
                    val enterprise_pref = context.getSharedPreferences("enterprise_pref", 0)
                    enterprise_pref.edit().clear().apply()
                    asimImSP.edit().clear().apply()
                    simpleSP.edit().clear().apply()
                    MMKV.defaultMMKV().clearAll()
                } catch (e: Exception) {
                    ActivityUtils.logException(e)
                }
            }
        }

        //获取系统登录信息
        @JvmStatic
        fun getUserInfo(pin: String, name: String, pwd: String, pubKey: String): Single<UserSession> {
            val baseUrl = AppConfigManager.getInstance().server.getmJCTBaseUrl()
            val needVerifyCa = ActivityUtils.isNeedVerifyCertificate(baseUrl)
            val client = ApiClient(baseUrl, false, needVerifyCa)
            val requestBody = JSONObject()
            // Only the user name is RSA-encrypted with the given key; the password goes into the
            // body as passed.
            requestBody["userName"] = encryptDataWithPublicKey(name, pubKey)
            requestBody["password"] = pwd
            // Certificate fields are added only when a pin is given and signing it yields a
            // non-empty signature; otherwise this is a plain name-and-password login.
            if (!TextUtils.isEmpty(pin)) {
                val signStr = AppConfigManager.getInstance().signLocalPlainPasswordWithCFCA(AppContext.get(), pin)
                if (!TextUtils.isEmpty(signStr)) {
                    requestBody["source"] = AppConfigManager.getInstance().plainPassword
                    requestBody["signStr"] = signStr
                    requestBody["loginMode"] = "010"
                    requestBody["dn"] = "jct"
                }
            }
            val body = RequestBody.create(MediaType.parse("application/json"), requestBody.toJSONString())
            // With singleOrError, the Single fails if the call emits no item or more than one.
            return client.akapi.jctLogin(body).singleOrError()
        }

        //收藏
        @JvmStatic
        fun doCollect(jsonData: String) {
            val param = JSON.parseObject(jsonData)
            // Each field must be present as a string, or this cast throws before any request is
            // made.
            val contentId = param["contentId"] as String
            val contentTitle = param["contentTitle"] as String
            val contentType = param["contentType"] as String
            // If getLoginInfo returns null, the safe calls skip the request. Otherwise the session
            // flows into CollectFunction on an io thread, and both success and failure end in a
            // toast.
            AppConfigManager.getInstance().getLoginInfo(AppConfigManager.getInstance().jctPin)
                    ?.flatMap(CollectFunction(contentId, contentTitle, contentType))
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(CollectSuccessConsumer, ErrorToastConsumer)
        }

        @JvmStatic
        fun encryptDataWithPublicKey(data: String, pubKey: String): String {
            return RSAUtils.encryptBASE64(RSAUtils.encryptByPublicKey(data, pubKey))
        }

        /**
         * 网页里面获取登录后的用户信息，通过这个方法获取
         * 必须使用@JavascriptInterface
         */
        @JavascriptInterface
        fun getJctUser(): String {
            // Each call is logged under the WebViewCallback tag.
            val jctUser = AppConfigManager.getInstance().jctUser
            Logger.i("WebViewCallback","getJctUser was invoked")
            return jctUser
        }

        //打开jct flutter页面
        @JvmStatic
        fun openFlutterPageWithLogin(context: Context, page: String, extraParams: FlutterExtraParams?, generalValue: String?) {
            // The session is turned into JSON on an io thread and delivered on the main thread,
            // where FlutterPageOpener starts the page. Errors are swallowed, so no page opens and
            // nothing is shown.
            AppConfigManager.getInstance().getLoginInfo(AppConfigManager.getInstance().jctPin)
                    .map(ToJsonFunction)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(FlutterPageOpener(extraParams, generalValue, context, page), EmptyErrorConsumer)
        }
    }
}
