/*
 * Opens a Flutter page once the session JSON is ready. It packs that string and the current base
 * URL into a Bundle. It adds the extra params and the general value only when they are non-null,
 * so the page sees them as absent otherwise, and then routes to the given url.
 */
package ak.jct.api

import ak.flutter.FlutterRouter
import app.im.module.FlutterExtraParams
import ak.im.sdk.manager.AppConfigManager
import android.content.Context
import android.os.Bundle
import io.reactivex.functions.Consumer

internal class FlutterPageOpener(val extraParams: FlutterExtraParams?, val generalValue: String?, val context: Context, private val url: String) : Consumer<String> {
    override fun accept(userInfo: String) {
        val bundle = Bundle()
        val baseUrl = AppConfigManager.getInstance().server.getmJCTBaseUrl()
        bundle.putString("userInfoKey", userInfo)
        bundle.putString("baseUrlKey", baseUrl)
        if (extraParams != null) {
            bundle.putParcelable("extraParamsKey", extraParams)
        }
        if (generalValue != null){
            bundle.putString("generalKey",generalValue)
        }
        FlutterRouter.openPageByUrl(context, url, bundle)
    }
}
