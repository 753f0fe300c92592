/*
 * Declares office details: the view supplies an office id and optional title, and the presenter
 * fetches that office; services are shown as main and other groups, each with its own empty state.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.entity.dto.office.Service

interface OfficeDetailContract {

    interface View : IBaseView {

        fun officeId(): String
        fun officeTitle(): String?
        fun showOffice(office: Office)
        /**
         * A separate empty state covers having no services at all, apart from the two per-group
         * ones.
         */
        fun showEmptyServices()
        fun showServicesMain(services: List<Service>)
        fun showEmptyServiceMain()
        fun showServicesOther(services: List<Service>)
        fun showEmptyServiceOther()
    }

    interface Presenter : IPresenter<View> {
        fun getOfficeById()
    }
}
