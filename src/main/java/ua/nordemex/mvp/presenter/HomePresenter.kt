/*
 * Starts the app session for the home screen and keeps a few values in Preference-delegated
 * properties, two of which OfficesPresenter reads and writes under the same keys. initApp saves
 * the device language and asks Firebase for the instance token, subscribing it for pushes once it
 * arrives. It also requests an app session from the W24 API and loads offices once, guarded by a
 * stored flag. onResume refreshes the unread comment count. Each request goes through
 * addSubscription, and view calls use getRootView() with safe calls, so they are skipped while no
 * view is attached.
 */
package ua.nordemex.mvp.presenter

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.Locale
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.HomeContract
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.crm.CommentsUnread
import ua.nordemex.mvp.model.entity.dto.init.Auth
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.repository.OfficeRepository
import ua.nordemex.utils.AppUtils
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.Preference

class HomePresenter: BasePresenter<HomeContract.View>(), HomeContract.Presenter {

    private val LOG = "HomePresenter"

    /**
     * Each property is delegated to Preference by key, with the second argument as its default;
     * the phone and email keys match those in OfficesPresenter, so both presenters touch one pair
     * of values.
     */
    private var lang by Preference("pref_language", "uk")
    private var sessionToken by Preference("pref_session_token", "")
    private var companyPhone by Preference("pref_company_phone", "0 800 00 00 00")
    private var companyEmail by Preference("pref_company_email", "office@company.example")
    private var isLoadedStartData by Preference("pref_is_loaded_data", false)

    private val repository = OfficeRepository()

    override fun initApp() {

        // Overwrites the stored language with the device locale's code on every start, so the uk
        // default holds only until the first call.
        lang = Locale.getDefault().language
        // The token arrives asynchronously, alongside the init request below; pushSubscribe runs
        // only from this callback, so without a token no push subscription is tried.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(result: InstanceIdResult) {
                        Log.i(LOG, "TOKEN received")
                        pushToken = result.token
                        pushSubscribe()
                    }

                })

        addSubscription(
                getW24Api().appInit("APP_ID_PLACEHOLDER", AuthUtils.signatureApp()).subscribe(object : Consumer<Response<Auth>> {
                    override fun accept(response: Response<Auth>) {
                        // A response without data or session token throws inside the success
                        // consumer; RxJava routes that to the error consumer, which reports
                        // errorAppInit instead of success.
                        sessionToken = response.data?.appSessionToken ?: throw NullPointerException()
                        getRootView()?.hideLoading()
                        getRootView()?.successAppInit()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        handleError(e)
                        getRootView()?.errorAppInit()
                        getRootView()?.hideLoading()
                    }
                }))
        // Started right after the init request is issued, without waiting for its result.
        fetchOffices()
    }

    override fun onResume() {
        checkUnreadComments()
    }
    
    private fun pushSubscribe() {
        // An empty token is skipped silently; a failed request only reaches handleError, and the
        // view is told of success alone.
        if (pushToken.isNotEmpty()) {
            addSubscription(
                    getW24Api().pushSubscribe(pushToken, "android").subscribe(object : Consumer<Response<String>> {
                        override fun accept(response: Response<String>) {
                            getRootView()?.successPushSubscribe()
                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            handleError(e)
                        }
                    }))
        }
    }
    
    private fun fetchOffices() {

        // Once any emission has set the flag, later starts skip the office load entirely.
        if (!isLoadedStartData) {
            // Cached offices first, then the list from the API; the first office supplies the company contacts
            addSubscription(Observable.concatArray(repository.getAll(), getWahApi().getOffices(AppUtils.getLanguageCode()))
                    .subscribe(object : Consumer<List<Office>> {
                        override fun accept(list: List<Office>) {
                            // Set by the first list emitted, which comes from repository.getAll(),
                            // so the flag flips even if the API call later fails; both the cached
                            // and the API list are written back through insertList.
                            isLoadedStartData = true
                            repository.insertList(list)
                            if (list.isNotEmpty()) {
                                val office = list[0]
                                // The first office must have both an email and a phone, else the
                                // error handler gets it. With an empty list the stored contacts
                                // keep their defaults.
                                companyEmail = office.email ?: throw NullPointerException()
                                companyPhone = office.phone ?: throw NullPointerException()
                            }
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            handleError(e)
                        }
                    }))
        }
    }

    fun checkUnreadComments() {
        addSubscription(getW24Api().commentsUnreadCount()
                .subscribe(object : Consumer<Response<CommentsUnread>> {
                    override fun accept(response: Response<CommentsUnread>) {
                        // Missing data shows 0.
                        getRootView()?.showUnread(response?.data?.total ?: 0)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        // A failed count also shows 0 and, unlike the other requests here, is not
                        // passed to handleError.
                        getRootView()?.showUnread(0)
                    }  
                }))
    }
}
