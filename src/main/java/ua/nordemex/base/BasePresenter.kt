/*
 * Base presenter holding the attached view, both API models, and Preference-backed tokens and
 * login flag. attachView must come before checkViewAttached, which otherwise throws. detachView
 * drops the view and clears every Disposable added through addSubscription. handleError sends a
 * throwable to ErrorRouteHelper with the current view.
 */
package ua.nordemex.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import ua.nordemex.Constants
import ua.nordemex.mvp.model.api.error.ErrorRouteHelper
import ua.nordemex.mvp.model.api.w24.W24ApiModel
import ua.nordemex.mvp.model.api.wah.WahApiModel
import ua.nordemex.utils.Preference

open class BasePresenter<T: IBaseView> : IPresenter<T> {
    var pushToken by Preference(Constants.PREF_PUSH_TOKEN, "")
    var authToken by Preference(Constants.PREF_AUTH_TOKEN, "")
    @set:JvmName("setIsAuth") var isAuth by Preference(Constants.PREF_IS_AUTH, false)

    @JvmField val w24Api = W24ApiModel()
    @JvmField val wahApi = WahApiModel()

    @get:JvmName("rootView") var rootView: T? = null
        private set

    fun getRootView() = rootView
    fun getW24Api() = w24Api
    fun getWahApi() = wahApi
    fun setAuth(value: Boolean) { isAuth = value }

    /**
     * clear() disposes the held subscriptions but keeps the container usable, so the presenter can
     * be attached again later.
     */
    private var compositeSubscription = CompositeDisposable()

    //region IPresenter
    override fun attachView(rootView: T) {
        this.rootView = rootView
    }

    override fun detachView() {
        rootView = null
        compositeSubscription.clear()
    }
    //endregion

    //region view attachment
    private fun isViewAttached(): Boolean {
        return rootView != null
    }

    fun checkViewAttached() {
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    private class MvpViewNotAttachedException : RuntimeException("Please call IPresenter.attachView(IBaseView) before" + " requesting data to the IPresenter")
    //endregion

    //region mine
    fun addSubscription(s: Disposable) {
        compositeSubscription.add(s)
    }

    /**
     * rootView may be null here if this is called after detachView, and it is passed on as is.
     */
    fun handleError(throwable: Throwable) : Int {
        return ErrorRouteHelper.route(rootView, throwable)
    }
    //endregion
}
