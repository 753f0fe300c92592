/*
 * Lists stored VIN search history for the view and runs new VIN searches from it. A search fetches
 * the result from the API and repeats the request while the elcat provider reports a pending
 * value. It then inserts a new history row on an IO thread and opens the result page on the main
 * thread. An unauthorized error leads to one app init, which saves a session token and retries the
 * search. After that init finishes, the isCallSessionToken flag stays set, so later unauthorized
 * errors are only passed to handleError.
 */
package ua.nordemex.mvp.presenter

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import ua.nordemex.WAHApplication
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.VinHistoryContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.db.entity.VinSearchHistory
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.vin.ProviderData
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult
import ua.nordemex.mvp.model.repository.VinHistoryRepository
import ua.nordemex.mvp.model.repository.VinResultRepository
import ua.nordemex.utils.AuthUtils
import ua.nordemex.utils.Preference

class VinHistoryPresenter : BasePresenter<VinHistoryContract.View>(), VinHistoryContract.Presenter {

    private val repositoryHistory = VinHistoryRepository()
    private val repository = VinResultRepository()
    /**
     * Set after the first app init ends, whether it succeeded or failed, and never cleared in this
     * class.
     */
    private var isCallSessionToken: Boolean = false
    /**
     * Reads and writes of the session token go through the Preference delegate under the key
     * pref_session_token, with an empty default.
     */
    private var sessionToken: String by Preference("pref_session_token", "")

    /**
     * DAO that updateData uses to insert the finished search.
     */
    private val db = WAHApplication.getDataBase().vinSearchHistoryDao()

    override fun listVinSearchHistory() {
        // An empty list shows the empty-history state instead of passing an empty list to the
        // view.
        addSubscription(repositoryHistory
            .getAll()
            .subscribe { t ->
                if (t.isEmpty()) rootView?.showEmptyHistory() else rootView?.showVinSearchHistory(t)
            }
        )
    }

    override fun searchByVin() {
        rootView?.showLoading()
        // Precondition: the view is attached and vinCode() is non-null, otherwise the !! throws.
        addSubscription(repository.fetchFromApi(rootView?.vinCode()!!)
            .subscribe(
                {
                    rootView?.hideLoading()
                    checkPendingStatus(it)
                },
                {
                    // handleError runs for every failure. Only an UNAUTHORIZE code seen before any
                    // init starts reinitAppToken, and that call retries the search itself.
                    if (handleError(it) == HttpCode.UNAUTHORIZE && !isCallSessionToken) reinitAppToken()
                    rootView?.hideLoading()
                }
            )
        )
    }

    /**
     * Example: elcatJson {"data":{"a":"ok","b":"pending"}} makes containsValue true, so
     * searchByVin runs again and shows loading again. {"data":{"a":"ok"}} goes on to updateData.
     */
    private fun checkPendingStatus(response: Response<VinSearchResult>) {
        val gson = Gson()
        val type = object : TypeToken<ProviderData<MutableMap<String, String?>>>() {}.type
        val elcat: ProviderData<MutableMap<String, String?>>? = gson.fromJson<ProviderData<MutableMap<String, String?>>>(response.data?.elcatJson, type)
        // A missing elcat answer or data map counts as finished. Any value equal to "pending"
        // repeats the whole request at once, until no value is pending.
        if (elcat?.data?.containsValue("pending") == true) {
            searchByVin()
        } else {
            updateData(response)
        }
    }

    /**
     * The row holds the current VIN, the vendor, false, the four provider JSON strings and the
     * current time in milliseconds. It is inserted as a new row, not merged with an older row for
     * the same VIN.
     */
    fun updateData(response: Response<VinSearchResult>) {
        val item = VinSearchHistory(
            rootView?.vinCode()!!,
            response.data?.vendor,
            false,
            response.data?.elcatJson.toString(),
            response.data?.vindecoderJson.toString(),
            response.data?.externalJson.toString(),
            response.data?.carinfoJson.toString(),
            Calendar.getInstance().timeInMillis
        )

        // The insert runs on Schedulers.io(), and the callbacks return on the main thread so they
        // can touch the view.
        Observable.fromCallable {
            db.insert(item)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // The result page opens only after the insert succeeds, and it reads the VIN from
                // the view again.
                rootView?.openResultPage(rootView?.vinCode()!!)
                Log.i("DB", "Added item")
            },
            {
                // A failed insert is only logged, and the result page does not open.
                Log.i("DB", "BaseError added.")
            }
        )
    }

    /**
     * Calls appInit with the app token and the app signature. On success it saves any returned
     * session token and searches again. On failure it only reports the error.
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
                        // A null response or a missing token leaves the saved token unchanged, yet
                        // the search is still retried.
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
