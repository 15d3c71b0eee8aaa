/*
 * Sends a collect request for one piece of content once a logged-in UserSession arrives, as a
 * flatMap step. It builds a JSON body from the constructor's content fields plus the user's id,
 * then posts it with the session token to one of two endpoints chosen by content type. The reply
 * is turned into a Flowable that drops items under backpressure.
 */
package ak.jct.api

import ak.api.ApiClient
import ak.im.sdk.manager.AppConfigManager
import ak.im.utils.ActivityUtils
import com.alibaba.fastjson.JSONObject
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.functions.Function
import okhttp3.MediaType
import okhttp3.RequestBody

internal class CollectFunction(private val contentId: String, private val contentTitle: String, private val contentType: String) : Function<UserSession, Flowable<JctCollectData>> {
    override fun apply(userSession: UserSession): Flowable<JctCollectData> {
        val user = userSession.user
        val baseUrl = AppConfigManager.getInstance().server.getmJCTBaseUrl()
        val needVerifyCa = ActivityUtils.isNeedVerifyCertificate(baseUrl)
        val client = ApiClient(baseUrl, false, needVerifyCa)
        val requestBody = JSONObject()
        requestBody["contentId"] = contentId
        requestBody["memberId"] = user?.id
        requestBody["contentTitle"] = contentTitle
        requestBody["contentType"] = contentType
        val body = RequestBody.create(MediaType.parse("application/json"), requestBody.toJSONString())
        // Only this exact type goes to the directory endpoint; any other type, including an empty
        // one, goes to the demand endpoint.
        return if ("mlgxxq"==contentType) {
            client.akapi.jctDirectoryCollect(userSession.token, body).toFlowable(BackpressureStrategy.DROP)
        } else {
            client.akapi.jctDemandCollect(userSession.token, body).toFlowable(BackpressureStrategy.DROP)
        }
    }
}
