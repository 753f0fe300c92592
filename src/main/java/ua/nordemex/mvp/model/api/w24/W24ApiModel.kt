/*
 * Wraps the W24ApiService Retrofit interface so callers get Observables with their threading
 * already set. Each call is forwarded to one of two Retrofit proxies, built against Config.API_W24
 * or Config.API_W24_OLD, and the returned Observable is composed with apply(). Because the class
 * implements the same interface as the proxies, callers can hold it as a W24ApiService. No request
 * is sent until the returned Observable is subscribed.
 */
package ua.nordemex.mvp.model.api.w24

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.nordemex.Config
import ua.nordemex.mvp.model.api.RetrofitManager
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

class W24ApiModel: W24ApiService {

    /**
     * Built once, on first use, under a lock, so concurrent first calls from several threads still
     * share a single proxy. Relative endpoint paths resolve against Config.API_W24.
     */
    private val api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.getRetrofit(Config.API_W24).create(W24ApiService::class.java)
    }

    /**
     * Second proxy of the same interface, resolved against Config.API_W24_OLD. Only appInit,
     * searchByVin, calculatePrice and getUsaDeliveryDestinations are routed here.
     */
    private val apiOld by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        RetrofitManager.getRetrofit(Config.API_W24_OLD).create(W24ApiService::class.java)
    }

    override fun auth(phone: String) = api.auth(phone).compose(apply())
    override fun confirmVerification(phone: String, code: String) = api.confirmVerification(phone, code).compose(apply())
    override fun resendCode(phone: String) = api.resendCode(phone).compose(apply())
    override fun getCRMRequests(params: Map<String, String>) = api.getCRMRequests(params).compose(apply())
    override fun getCRMRequestInfo(id: String, comments_limit: Int) = api.getCRMRequestInfo(id, comments_limit).compose(apply())
    override fun getCRMRequestComments(id: String, params: Map<String, String>) = api.getCRMRequestComments(id, params).compose(apply())
    override fun addCommentToRequest(id: String, params: Map<String, String>) = api.addCommentToRequest(id, params).compose(apply())
    override fun createRequest(params: Map<String, String>) = api.createRequest(params).compose(apply())
    override fun createRequestWithAuth(params: Map<String, String>) = api.createRequestWithAuth(params).compose(apply())
    override fun markAsReadComments(id: String) = api.markAsReadComments(id).compose(apply())
    override fun commentsUnreadCount() = api.commentsUnreadCount().compose(apply())
    override fun mediaLink(id: String) = api.mediaLink(id).compose(apply())
    /**
     * From here the proxy varies per method. Calling an endpoint through the other proxy would
     * send it to the other base URL.
     */
    override fun appInit(app_id: String, signature: String) = apiOld.appInit(app_id, signature).compose(apply())
    override fun searchByVin(vin: String) = apiOld.searchByVin(vin).compose(apply())
    override fun calculatePrice(params: Map<String, String>) = apiOld.calculatePrice(params).compose(apply())
    override fun pushSubscribe(token: String, platform: String) = api.pushSubscribe(token, platform).compose(apply())
    override fun pushUnSubscribe(token: String) = api.pushUnSubscribe(token).compose(apply())
    override fun getUsaDeliveryDestinations() = apiOld.getUsaDeliveryDestinations().compose(apply())
    override fun calculate(type: String, params: Map<String, String>) = api.calculate(type, params).compose(apply())

    /**
     * Builds a fresh transformer per call so its type parameter matches that call's Observable.
     * subscribeOn starts a new thread for each subscription's request. observeOn delivers onNext,
     * onError and onComplete on the main thread, so subscribers may update views. unsubscribeOn
     * runs upstream disposal on a new thread instead of the caller's.
     */
    private fun <T> apply(): ObservableTransformer<T, T> = ObservableTransformer {
        it
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.newThread())
    }
}
