/*
 * Declares the HTTP endpoints as a Retrofit interface. Each annotated method becomes a request
 * whose path, query and form parameters are bound from its arguments, and it returns an Observable
 * that runs the call when subscribed. The base URL is not set here: W24ApiModel builds this
 * interface against two base URLs and picks one for each method. Every response except
 * createRequest's is wrapped in Response<T>.
 */
package ua.nordemex.mvp.model.api.w24

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.calculator.Calculation
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator
import ua.nordemex.mvp.model.entity.dto.crm.CommentsUnread
import ua.nordemex.mvp.model.entity.dto.crm.Request
import ua.nordemex.mvp.model.entity.dto.crm.info.Comment
import ua.nordemex.mvp.model.entity.dto.crm.info.File
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestInfo
import ua.nordemex.mvp.model.entity.dto.init.Auth
import ua.nordemex.mvp.model.entity.dto.service.ServiceRequest
import ua.nordemex.mvp.model.entity.dto.usa_destinations.DeliveryFromUsaDestination
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult

interface W24ApiService {
    @FormUrlEncoded
    @POST("wah/auth/register")
    fun auth(
            @Field("phone") phone: String
    ): Observable<Response<Auth>>

    @FormUrlEncoded
    @POST("wah/auth/verify")
    fun confirmVerification(
            @Field("phone") phone: String,
            @Field("code") code: String
    ): Observable<Response<Auth>>

    @GET("wah/auth/resend-code")
    fun resendCode(
            @Query("phone") phone: String
    ): Observable<Response<Auth>>

    @GET("crm-requests")
    fun getCRMRequests(
            @QueryMap params: Map<String, String>
    ): Observable<Response<List<Request>>>

    /**
     * {id} is replaced by the URL-encoded id, and comments_limit is added as a query. For example,
     * id "42" with limit 5 requests crm-requests/42?comments_limit=5.
     */
    @GET("crm-requests/{id}")
    fun getCRMRequestInfo(
            @Path("id") id: String,
            @Query("comments_limit") comments_limit: Int
    ): Observable<Response<RequestInfo>>

    @GET("crm-requests/{id}/comments")
    fun getCRMRequestComments(
            @Path("id") id: String,
            @QueryMap params: Map<String, String>
    ): Observable<Response<List<Comment>>>

    @FormUrlEncoded
    @POST("crm-requests/{id}/add-comment")
    fun addCommentToRequest(
            @Path("id") id: String,
            @FieldMap params: Map<String, String>
    ): Observable<Response<RequestInfo>>

    /**
     * The body is parsed directly as ServiceRequest, with no Response wrapper.
     */
    @FormUrlEncoded
    @POST("crm-requests/store")
    fun createRequest(
            @FieldMap params: Map<String, String>
    ): Observable<ServiceRequest>

    @FormUrlEncoded
    @POST("crm-requests/verified-store")
    fun createRequestWithAuth(
            @FieldMap params: Map<String, String>
    ): Observable<Response<ServiceRequest>>

    @POST("crm-requests/{id}/comments/mark-as-read")
    fun markAsReadComments(
            @Path("id") id: String
    ): Observable<Response<ServiceRequest>>

    @GET("comments/count/unread")
    fun commentsUnreadCount(): Observable<Response<CommentsUnread>>

    @GET("media/{id}")
    fun mediaLink(
            @Path("id") id: String
    ): Observable<Response<File>>


    @FormUrlEncoded
    @POST("auth/identity/json")
    fun appInit(
            @Field("app_id") app_id: String,
            @Field("signature") signature: String
    ): Observable<Response<Auth>>

    @GET("vin/search/json/")
    fun searchByVin(
            @Query("vin") vin: String
    ): Observable<Response<VinSearchResult>>

    @GET("calculator/simple8487/json")
    fun calculatePrice(
            @QueryMap params: Map<String, String>
    ): Observable<Response<Calculation>>


    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL and
     * drop any path the base URL carries. The relative paths above are appended to it instead.
     */
    @FormUrlEncoded
    @POST("/api/v3/push/subscribe")
    fun pushSubscribe(
            @Field("token") token: String,
            @Field("platform") platform: String
    ): Observable<Response<String>>

    @FormUrlEncoded
    @POST("/api/v3/push/unsubscribe")
    fun pushUnSubscribe(
            @Field("token") token: String
    ): Observable<Response<String>>

    @GET("calculator/copartyard/json")
    fun getUsaDeliveryDestinations(): Observable<Response<Map<String, DeliveryFromUsaDestination>>>

    /**
     * {type} is path-encoded, so a type containing a slash is sent as %2F and stays one segment.
     * For example, type "x" requests calculator/x with the map as its query.
     */
    @GET("calculator/{type}")
    fun calculate(@Path("type") type: String, @QueryMap params: Map<String, String>): Observable<Response<Calculator>>
}
