/*
 * Shows offices from OfficeRepository first and then from the offices API in the view's language,
 * saving each list and taking company email and phone from the first office. concatArray
 * subscribes to the API only after the cache source completes, so the success consumer can run
 * twice, each time redrawing the list or empty state and hiding loading.
 */
package ua.nordemex.mvp.presenter

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import ua.nordemex.WAHApplication
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.OfficesContract
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.repository.OfficeRepository
import ua.nordemex.utils.Preference

class OfficesPresenter: BasePresenter<OfficesContract.View>(), OfficesContract.Presenter {

    private var companyPhone by Preference("pref_company_phone", "0 800 00 00 00")
    private var companyEmail by Preference("pref_company_email", "office@company.example")

    private val repository = OfficeRepository()
    private val db = WAHApplication.dataBase.officeDao()

    override fun fetchOffices() {

        getRootView()?.showLoading()

        // A null lang throws here, after showLoading and before any subscription exists.
        addSubscription(Observable.concatArray(repository.getAll(), getWahApi().getOffices(getRootView()?.lang() ?: throw NullPointerException()))
                .subscribe(object : Consumer<List<Office>> {
                    override fun accept(list: List<Office>) {
                        // Every emitted list is written back, the cached one included.
                        repository.insertList(list)
                        if (!list.isNullOrEmpty()) {
                            getRootView()?.showOffices(list)
                            // Contacts are read only from a non-empty list, so list[0] in
                            // initContacts exists.
                            initContacts(list)
                        } else {
                            getRootView()?.emptyOffices()
                        }
                        getRootView()?.hideLoading()
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        handleError(e)
                        getRootView()?.hideLoading()
                    }
                }))
    }

    private fun initContacts(list: List<Office>) {

        val office = list[0]

        // A null email or phone throws inside the success consumer after the list is shown; the
        // error consumer then handles it and hides loading, and any emission still to come is
        // dropped.
        companyEmail = office.email ?: throw NullPointerException()
        companyPhone = office.phone ?: throw NullPointerException()
    }
}
