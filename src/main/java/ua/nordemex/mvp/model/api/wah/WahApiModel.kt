/*
 * Wraps the Retrofit proxy for the WAH API behind the same interface. Each call is forwarded to
 * the proxy, and the shared scheduler transformer is composed onto its result. Network work runs
 * on a background thread and results arrive on the Android main thread.
 */
package ua.nordemex.mvp.model.api.wah

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ua.nordemex.Config
import ua.nordemex.mvp.model.api.RetrofitManager
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.calculator.Calculation
import ua.nordemex.mvp.model.entity.dto.office.Office

class WahApiModel : WahApiService {
    /**
     * The Retrofit proxy is built on first use, not when this model is constructed.
     */
    private val api: WahApiService by lazy {
        RetrofitManager.getRetrofit(Config.API_WAH)
            .create(WahApiService::class.java)
    }

    /**
     * Each subscription and each disposal gets a new thread, while emissions are moved to the main
     * thread.
     */
    private fun <T> apply(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable ->
            observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.newThread())
        }
    }

    override fun getOffices(lang: String): Observable<List<Office>> = api.getOffices(lang)
            .compose(apply())

    override fun calculatePrice(params: Map<String, String>): Observable<Response<Calculation>> = api.calculatePrice(params)
            .compose(apply())

}
