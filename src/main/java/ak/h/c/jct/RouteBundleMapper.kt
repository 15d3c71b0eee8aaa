/*
 * Builds the Bundle handed to a Flutter page from a user session: the session as JSON under
 * userInfoKey and the server's JCT base URL under baseUrlKey. Only the user info route also gets
 * CFCA info, tagged cfca_info and serialized, under generalKey. That entry is skipped when no CFCA
 * info exists or the JSON is empty.
 */
package ak.h.c.jct

import ak.im.sdk.manager.AppConfigManager
import ak.jct.api.CFCAToFlutter as CfcaToFlutter
import ak.jct.api.UserSession
import ak.common.util.GsonUtil
import android.os.Bundle
import com.google.gson.Gson

/**
 * 根据路由生成意图参数
 *
 * @property owner JCTFragment 循环引用类
 * @property route String 路由
 */
internal class RouteBundleMapper(private val owner: JCTFragment, private val route: String)
    : io.reactivex.functions.Function<UserSession, Bundle> {
    override fun apply(t: UserSession): Bundle = Bundle().apply {
        val baseUrl = AppConfigManager.getInstance().server.getmJCTBaseUrl()
        putString("userInfoKey", Gson().toJson(t))
        putString("baseUrlKey", baseUrl)
        if (route == "aKeyChat://flutter/UserInfoPage") {
            AppConfigManager.getInstance().getCFCAInfo(owner.activity)?.let { info ->
                GsonUtil.akGson().toJson(CfcaToFlutter("cfca_info", info)).let {
                    if (it.isNotEmpty()) this.putString("generalKey", it)
                }
            }
        }
    }
}
