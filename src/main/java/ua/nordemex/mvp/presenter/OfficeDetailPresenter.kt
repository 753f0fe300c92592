/*
 * Loads one office from OfficeRepository by the id the view gives and shows it, then splits its
 * services into main and secondary groups, each shown or given its own empty state. The view must
 * return a non-null officeId, otherwise getOfficeById throws before subscribing, after loading is
 * already shown.
 */
package ua.nordemex.mvp.presenter

import io.reactivex.functions.Consumer
import ua.nordemex.WAHApplication
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.OfficeDetailContract
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.mvp.model.repository.OfficeRepository

class OfficeDetailPresenter: BasePresenter<OfficeDetailContract.View>(), OfficeDetailContract.Presenter {

    private val repository = OfficeRepository()
    private val db = WAHApplication.dataBase.officeDao()

    override fun getOfficeById() {
        getRootView()?.showLoading()
        addSubscription(repository.getItemById(getRootView()?.officeId() ?: throw NullPointerException())
                .subscribe(object : Consumer<Office> {
                    override fun accept(office: Office) {
                        getRootView()?.hideLoading()
                        getRootView()?.showOffice(office)
                        // The office is shown before its services are checked, so a failure in
                        // showServices leaves it on screen.
                        if (!office.services.isNullOrEmpty()) {
                            showServices(office.services!!)
                        } else {
                            getRootView()?.showEmptyServices()
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        handleError(e)
                        getRootView()?.hideLoading()
                    }
                }))
    }

    private fun showServices(list: List<Service>) {
        val servicesOfficeList = ArrayList<Service>()
        val otherServices = ArrayList<Service>()
        list.forEach {
            // A null isSecondary throws here, inside the success consumer; RxJava sends that to
            // the error consumer, which calls handleError and hides loading again. For example,
            // services A (false) and B (true) give main [A] and other [B].
            if (it.isSecondary ?: throw NullPointerException()) {
                otherServices.add(it)
            } else {
                servicesOfficeList.add(it)
            }
        }
        // The two groups are judged separately: if every service is secondary, the main empty
        // state shows next to the other list.
        if (servicesOfficeList.isNullOrEmpty()) {
            getRootView()?.showEmptyServiceMain()
        } else {
            getRootView()?.showServicesMain(servicesOfficeList)
        }

        if (otherServices.isNullOrEmpty()) {
            getRootView()?.showEmptyServiceOther()
        } else {
            getRootView()?.showServicesOther(otherServices)
        }
    }
}
