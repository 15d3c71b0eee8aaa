/*
 * Declares the Retrofit endpoints the app calls over HTTP: sign-up and password reset, creating,
 * querying, listing and signing approval workflows, and a separate cg_unit group for login, member
 * info and collection lists. Each method returns an RxJava Flowable or Observable, so the request
 * is sent only when something subscribes. The implementation, base URL, HTTP client and JSON
 * converter come from whoever creates it, such as ApiClient's getAKAPI. Every path is relative, so
 * each endpoint resolves against that one base URL.
 */
package ak.api;

import ak.jct.api.JCPersoUserInfo;
import ak.jct.api.JctCollectData;
import ak.jct.api.UserSession;
import app.im.module.ApprovalListResult;
import app.im.module.ResetPasswordResult;
import app.im.module.SignUpResult;
import app.im.module.WorkflowBean;
import app.im.module.WorkflowDefineResult;
import app.im.module.WorkflowDetailResult;
import app.im.module.WorkflowPermissionResult;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface AkApiService {
    //------------------------------------------ Authentication APIs-----------------------------------------------------

    @POST("app/register_user")
    Flowable<BaseResponse> doSignUp(@QueryMap Map<String, String> data);


    @POST("app/register_verify_smscode")
    Flowable<BaseResponse> verifySMSCodeForSignUp(@QueryMap Map<String, String> data);

    @POST("app/reset_pwd_req")
    Flowable<ResetPasswordResult> getSMSCodeForResetPassword(@QueryMap Map<String, String> data);

    @POST("app/reset_pwd_check_smscode")
    Flowable<ResetPasswordResult> verifySMSCodeForResetPwd(@QueryMap Map<String, String> data);

    @POST("app/new_reset_pwd")
    Flowable<ResetPasswordResult> resetPwd(@QueryMap Map<String, String> data);

    /**
     * Same path as getSMSCodeForResetPassword, but sent as a GET with no parameters and decoded
     * into the same ResetPasswordResult.
     */
    @GET("app/reset_pwd_req")
    Flowable<ResetPasswordResult> getReqIdForResetPassword();

    @GET("app/getworkflowpermission")
    Observable<WorkflowPermissionResult> checkSignPermission(@Query("workflowid") String workflowID);

    /**
     * Same path as doSignUp, but sent as a GET and decoded into SignUpResult instead of
     * BaseResponse.
     */
    @GET("app/register_user")
    Flowable<SignUpResult> signUp(@QueryMap Map<String, String> data);

    //------------------------------------------ Signature APIs-----------------------------------------------------

    @POST("app/workflowcreate")
    Observable<WorkflowBean> createWorkflowData(@QueryMap Map<String, String> data);


    /**
     * Multipart request: the map still goes into the query string, and the RequestBody becomes a
     * single part named approvaldata. The sequence endpoint below has the same shape.
     */
    @Multipart
    @POST("app/workflowoperatorprocessparallel")
    Observable<BaseResponse> submitSignatureData(@QueryMap Map<String, String> data, @Part("approvaldata")
            RequestBody file);

    @Multipart
    @POST("app/workflowoperatorprocesssequence")
    Observable<BaseResponse> submitStepByStepSignatureData(@QueryMap Map<String, String> data, @Part("approvaldata") RequestBody file);

    @POST("app/workflowoperatorprocess")
    @FormUrlEncoded
    Observable<BaseResponse> opeatorProgress(@FieldMap Map<String, String> data);


    /**
     * The boolean is written into the query string as true or false.
     */
    @GET("app/workflowquery")
    Observable<WorkflowDetailResult> getApprovalDetails(@Query("workflowid") String workflowid, @Query("support_parallel") boolean support_parallel);


    @POST("app/workflowcreatorprocess")
    @FormUrlEncoded
    Observable<WorkflowDetailResult> creatorProgress(@Field("workflowid") String workflowID, @Field("operate") String operate, @QueryMap Map<String, String> data);

    /**
     * 查询审批列表信息
     *
     * @param type         列表类型
     * @param firstid      起始审批流id
     * @param count        取多少条
     * @param isConference 是否支持并行审批
     * @return 审批列表
     */
    @GET("app/workflowlist")
    Observable<ApprovalListResult> getApprovalList(@Query("type") String type,
                              @Query("firstworkflowid") String firstid,
                              @Query("count") int count,
                              @Query("support_parallel") boolean isConference);

    @GET("app/new_query_workflowdefine")
    Observable<WorkflowDefineResult> getNewWorkflowData(@Query("result_md5") String md5);

    //------------------------------------JCT APIs----------------------------------------------------

    @POST("cg_unit/front/cgmember/login")
    Observable<UserSession> jctLogin(@Body RequestBody body);

    /**
     * The id argument replaces {id} in the path, URL-encoded by default, and the token travels in
     * a request header named token rather than in the query.
     */
    @GET("cg_unit/front/cgmember/info/{id}")
    Observable<JCPersoUserInfo> jctPersonUserInfo(@Path("id") String id, @Header("token") String token);

    /**
     * The token header and the raw RequestBody are sent unchanged; the body's content type comes
     * from the RequestBody itself. The directory endpoint below takes the same arguments.
     */
    @POST("cg_unit/front/cg/demand/collectALL")
    Observable<JctCollectData> jctDemandCollect(@Header("token") String token, @Body RequestBody body);

    @POST("cg_unit/front/cg/directory/collectALL")
    Observable<JctCollectData> jctDirectoryCollect(@Header("token") String token, @Body RequestBody body);
}
