/*
 * Exposes native methods to JavaScript running in a WebView hosted by an IBaseActivity.
 * invokeAndroidMethodSync picks its work from the action name. Most actions read the JSON payload
 * and open a Flutter page through openFlutterPage, which routes through JctUtil with login.
 * 'consult' builds a shared web-page message and then either opens a chat or starts an automatic
 * add-friend flow. Only a successful 'myb-sign' and the blocked 'consult' case send a non-null
 * string back to the page; nativeGoBack passes a back request to the home-page fragment.
 */
package app.im.module

import ak.common.R
import ak.jct.api.JctUtil
import ak.common.util.GsonUtil
import ak.group.event.ToastEventFactory
import ak.flutter.FlutterRouter
import ak.im.sdk.manager.AppConfigManager
import ak.im.sdk.manager.MessageManager
import ak.im.sdk.manager.UserManager
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.MainActivity
import ak.im.utils.ActivityUtils
import ak.im.utils.EventBusHelper
import ak.im.utils.Logger
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import com.kinggrid.iapppdf.emdev.ui.AbstractActionActivity
import com.sxca.mybsdk.config.MYBConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * iBase supplies the Context used for Flutter routing and the Activity used for chats and for the
 * MainActivity check.
 */
class WebViewCallback(val iBase: IBaseActivity) {

    @JavascriptInterface
    fun getJctUser(): String {
        // Hands the configured user string from AppConfigManager straight back to JavaScript.
        return AppConfigManager.getInstance().jctUser
    }

    /**
     * 同步返回
     * @param action 调用方法名称
     * @param srcData 需要传递的json
     */
    @JavascriptInterface
    fun invokeAndroidMethodSync(action: String, srcData: String): String? {
        // Stays null for every action except a successful 'myb-sign', so the page gets null from
        // all other paths that reach the end.
        var s: String? = null
        Logger.i("WebViewCallback", "check action:$action,src:$srcData")
        // An action name with no branch here does nothing and returns null.
        when (action) {
            "product_comment" -> {
                // Only the 'id' field is read, and it becomes demandId; a payload without 'id'
                // gives a null demandId.
                val `object` = JSON.parseObject(srcData)
                openFlutterPage("aKeyChat://flutter/ProductEvaluatePage", FlutterExtraParams().apply { demandId = `object`.getString("id") })
            }
            "myb-sign" -> {
                val result = AppConfigManager.getInstance().signWithMYBAPI(srcData)
                // A result code of "0" means success and the signed value is returned; any other
                // code, for example "1", yields null.
                s = if ("0" == result.resultCode) {
                    result.resultValue
                } else {
                    null
                }
            }
            "collect" -> JctUtil.doCollect(srcData)
            "consult" -> {
                // 会员类型为 10 且审核状态不是 30 时不能咨询
                val userMe = UserManager.getInstance().userMe
                // If there is no current user, this check is skipped. A blocked user, for example
                // memberType 10 with auditState 20, gets a toast and the literal "not-auth" so the
                // page can react.
                if (userMe != null && userMe.memberType == 10 && userMe.auditState != 30) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(R.string.not_auth_hint_for_consult))
                    return "not-auth"
                }
                val jo = JSON.parseObject(srcData)
                // 'account' is required; without it a toast is shown and null is returned before
                // any message is built.
                if (!jo.containsKey("account")) {
                    EventBusHelper.sendEvent(ToastEventFactory.newToastEvent("please put 'account' into your json"))
                    return null
                }
                val account = jo["account"] as String
                val contactBean = UserManager.getInstance().getUserByAkid(account)
                // Each optional share field falls back to an empty string when the key is absent
                // or holds JSON null.
                val title = jo["share_web_title"] as String? ?: ""
                val url = jo["share_web_url"] as String? ?: ""
                val desc = jo["share_web_desc"] as String? ?: ""
                val iconUrl = jo["share_web_icon"] as String? ?: ""
                val category = jo["share_web_category"] as String? ?: ""
                val thumbUrl = jo["share_web_thumb"] as String? ?: ""
                val webMessageBuilder = WebMessageBuilder()
                // share_web_thumb feeds the app icon while share_web_icon feeds the web thumbnail;
                // the category becomes the app name.
                webMessageBuilder.setChatType("single")
                        .setMessageContentType("webpage")
                        .setAppId("jct")
                        .setAppName(category)
                        .setAppIcon(thumbUrl)
                        .setWebUrl(url)
                        .setWebDes(desc)
                        .setWebThumbUrl(iconUrl)
                        .setWebTitle(title)
                // The message is built before branching on the contact, so the same message goes
                // either to the chat or to the add-friend flow.
                val message = MessageManager.generateOneShareWebMessage(webMessageBuilder)

                // For a known contact, the single chat opens directly with the message. Otherwise
                // the friendship is requested and the message goes to the automatic add-friend
                // flow.
                if (contactBean != null) {
                    ActivityUtils.startChatActivity(iBase.getActivity(), contactBean.jid, message, "single", null)
                } else {
                    UserManager.getInstance().requestAutoAddFriend(account, null, "akeyid")
                    ActivityUtils.generateAutoAddFriendSub(MYBConfig.name, false, true, iBase, account, message)
                    // Emits once on the main thread, so AddFriendConsumer checks friend requests
                    // after the add request has been issued.
                    Observable.just("start").observeOn(AndroidSchedulers.mainThread()).subscribe(AddFriendConsumer.instance)
                }
            }
            "product_collect" -> FlutterRouter.openPageByUrl(AbstractActionActivity.context ?: iBase.getActivity(), "aKeyChat://flutter/ProductCollectSubmit")
            "complain" -> openFlutterPage("aKeyChat://flutter/NewComplainSubmit", GsonUtil.akGson().fromJson(srcData, FlutterExtraParams::class.java))
            "demand_docking" -> {
                // Gson maps the whole payload onto FlutterExtraParams, which is passed on
                // unchanged.
                val params = GsonUtil.akGson().fromJson(srcData, FlutterExtraParams::class.java)
                Logger.i("WebViewCallback", "demand_docking $srcData")
                openFlutterPage("aKeyChat://flutter/DemandDockingNewFormPage", params)
            }
            "notice_enroll" -> {
                val params = GsonUtil.akGson().fromJson(srcData, FlutterExtraParams::class.java)
                Logger.i("WebViewCallback", "notice_enroll $srcData")
                openFlutterPage("aKeyChat://flutter/DemandDockingRegistrationFormPage",
                        FlutterExtraParams().apply {
                            // The registration form reuses the payload's demandId and demandTitle
                            // as its notice id and title.
                            noticeId = params.demandId
                            noticeTitle = params.demandTitle
                        })
            }
            "guide_declare" -> {
                val params = GsonUtil.akGson().fromJson(srcData, FlutterExtraParams::class.java)
                Logger.i("WebViewCallback", "guide_declare $srcData")
                openFlutterPage("aKeyChat://flutter/DemandDockingApplicationNewFormPage", FlutterExtraParams().apply {
                    // As with notice_enroll, demandId and demandTitle are copied into the
                    // guide-specific fields.
                    guideId = params.demandId
                    guideTitle = params.demandTitle
                })
            }
        }

        return s
    }

    private fun openFlutterPage(uri: String, parameters: FlutterExtraParams) {
        // Every Flutter route from this class goes through JctUtil's login-aware opener with the
        // host's context and a null last argument.
        JctUtil.openFlutterPageWithLogin(iBase.context, uri, parameters, null)
    }

    @JavascriptInterface
    fun nativeGoBack() {
        Logger.i("WebViewCallback", "front end invoke native go back")
        // Does nothing unless the host activity is MainActivity; in that case the home-page
        // fragment handles the back step.
        if (iBase.getActivity() is MainActivity) (iBase.getActivity() as MainActivity).jctHomePageFragment.invokeNativeGoBack()
    }

    companion object
}
