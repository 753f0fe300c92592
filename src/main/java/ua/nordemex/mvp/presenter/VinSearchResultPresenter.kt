/*
 * Runs a VIN search for the result screen and refreshes the stored history row for that VIN with
 * the newest provider data. The flow matches VinHistoryPresenter: fetch, repeat while elcat
 * reports pending, then write on an IO thread and show the result on the main thread. It differs
 * in two ways: it updates an existing row instead of inserting one, and it shows the result in
 * place instead of opening a page. An unauthorized error leads to one app init, which saves a
 * session token and retries. After that, later unauthorized errors are only reported.
 */
package ua.nordemex.mvp.presenter

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ua.nordemex.WAHApplication
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.VinSearchContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.vin.ProviderData
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult
import ua.nordemex.mvp.model.repository.VinResultRepository
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.Preference

class VinSearchResultPresenter : BasePresenter<VinSearchContract.View>(), VinSearchContract.Presenter {

    private val repository = VinResultRepository()
    /**
     * Set after the first app init ends, whether it succeeded or failed. While it is set, an
     * unauthorized error no longer starts a new init.
     */
    private var isCallSessionToken: Boolean = false
    private var sessionToken: String by Preference("pref_session_token", "")
    /**
     * DAO that updateData reads the stored row from and writes it back to.
     */
    private val db = WAHApplication.getDataBase().vinSearchHistoryDao()

    override fun searchByVin() {
        rootView?.showLoading()
        // Precondition: the view is attached and vinCode() is non-null, otherwise the !! throws.
        addSubscription(
            repository.fetchFromApi(rootView?.vinCode()!!)
                .subscribe(
                    {
                        rootView?.hideLoading()
                        checkPendingStatus(it)
                    },
                    {
                        // Every failure goes to handleError. Only an UNAUTHORIZE code before any
                        // init calls reinitAppToken, which retries the search.
                        if (handleError(it) == HttpCode.UNAUTHORIZE && !isCallSessionToken) reinitAppToken()
                        rootView?.hideLoading()
                    }
                )
        )
    }

    /**
     * Example: {"data":{"x":"pending"}} calls searchByVin again, while {"data":{"x":"done"}} or a
     * null elcatJson goes to updateData.
     */
    private fun checkPendingStatus(response: Response<VinSearchResult>) {
        val gson = Gson()
        val type = object : TypeToken<ProviderData<MutableMap<String, String?>>>() {}.type
        val elcat: ProviderData<MutableMap<String, String?>>? = gson.fromJson<ProviderData<MutableMap<String, String?>>>(response.data?.elcatJson, type)
        // Any "pending" value repeats the request at once. As on the history screen, a missing
        // elcat answer or data map counts as finished.
        if (elcat?.data?.containsValue("pending") == true) {
            searchByVin()

        } else {
            updateData(response)
        }
    }

    /**
     * The database work runs inside a callable on Schedulers.io(). The view is updated from the
     * main-thread callbacks.
     */
    fun updateData(response: Response<VinSearchResult>) {
        Observable.fromCallable {
            // Overwrites the four provider JSON fields of the row already stored for this VIN;
            // other columns keep their values. A null field is stored as the text "null". Without
            // a stored row nothing is written.
            db.getItemByVin(rootView?.vinCode()!!).subscribe { history, error ->
                history ?: return@subscribe
                history.elcat = response.data?.elcatJson.toString()
                history.vindecoder = response.data?.vindecoderJson.toString()
                history.external = response.data?.externalJson.toString()
                history.carinfo = response.data?.carinfoJson.toString()
                db.update(history)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // response.data must be non-null here, or the !! throws inside the success
                // callback.
                rootView?.showResult(response.data!!)
                Log.i("DB", "Updated item")
            },
            {
                // If the callable throws, showResult is skipped and the error goes to handleError.
                handleError(it)
            }
        )
    }

    /**
     * Calls appInit with the app token and the app signature. On success it saves any returned
     * session token and searches again. On failure it only reports the error. In both cases the
     * flag is set.
     */
    private fun reinitAppToken() {
        rootView?.showLoading()
        addSubscription(getW24Api()
            .appInit(
                "YOUR_APP_TOKEN",
                AuthUtils.signatureApp()
            )
            .subscribe(
                { response ->
                    response?.let {
                        // A null response or a missing token keeps the old saved token, but the
                        // search below still runs.
                        it.data?.appSessionToken?.let { it -> sessionToken = it }
                    }
                    isCallSessionToken = true
                    rootView?.hideLoading()
                    searchByVin()
                },
                {
                    isCallSessionToken = true
                    handleError(it)
                    rootView?.hideLoading()
                }
            )
        )
    }
}
