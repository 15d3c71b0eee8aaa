/*
 * Declares the Retrofit HTTP endpoints for red pockets, pocket themes, the user's finance summary,
 * login and setting the transaction password. Each method returns an RxJava Observable that
 * carries the server response as the given result type. Most paths are relative and resolve under
 * the base URL's path. The theme path starts with "/", so Retrofit resolves it against the host
 * root and drops any path segment in the base URL.
 */
package ak.im.modules.redpacket.api

import ak.api.BaseResponse
import ak.im.modules.redpacket.FortuneData2
import ak.im.modules.redpacket.PocketCheckResult
import ak.im.modules.redpacket.PocketDetail
import ak.im.modules.redpacket.PocketList
import ak.im.modules.redpacket.PocketTheme
import ak.im.modules.redpacket.RedPocketCheckResult
import ak.im.modules.redpacket.SendPocketResult
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RedPocketApi {
    /**
     * The page number is sent as the page query parameter, for example api/pocket/list?page=2.
     */
    @GET("api/pocket/list")
    fun obtainPocketList(@Query("page") p:Int):Observable<PocketList>

    @FormUrlEncoded
    @POST("api/pocket/receive")
    fun pocketReceive(@Field("walletid") walletId:String):Observable<BaseResponse>

    /**
     * 发送红包
     */
    @FormUrlEncoded
    @POST("api/pocket/send")
    fun sendPocket(@FieldMap params:Map<String,@JvmSuppressWildcards String>):Observable<SendPocketResult>

    /**
     * 获取主题
     */
    @GET("/api/pocket/pockettheme")
    fun getPocketTheme():Observable<PocketTheme>

    /**
     * 直接根据 id 获取图片
     */
    @GET("api/pocket/themeimg")
    fun getThemeImgByID(@Query("themeid") themeId:String,
                        @Query("position") p:String):Observable<okhttp3.ResponseBody>

    /**
     * 检查红包是否有效
     */
    @GET("api/pocket/checkpocket")
    fun checkPocket(@Query("walletid") walletId:String):Observable<PocketCheckResult>

    /**
     * 获取红包信息
     */
    @GET("api/pocket/detail")
    fun getPocketDetail(@Query("walletid") walletId:String):Observable<PocketDetail>

    /**
     * 检查红包信息
     */
    @FormUrlEncoded
    @POST("api/pocket/checkredpocket")
    fun checkRedPocket(@Field("total") total:String,
                        @Field("num") num:String):Observable<RedPocketCheckResult>

    /**
     * Sends a POST with no parameters or body fields.
     */
    @POST("api/finance/myfinance")
    fun obtainFortuneData():Observable<FortuneData2>

    /**
     * The result is typed as Any, so no particular response shape is assumed here.
     */
    @POST("api/user/login")
    fun login():Observable<Any>

    /**
     * 设置交易密码
     */
    @FormUrlEncoded
    @POST("api/user/settranspwd")
    fun setTransPWD(@Field("name") deviceName:String,
                    @Field("pwd") tPwd:String,
                    @Field("pwd_confirmation") confirmation:String):Observable<BaseResponse>
}
