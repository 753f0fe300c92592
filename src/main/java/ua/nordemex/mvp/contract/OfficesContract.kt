/*
 * Declares the office list: the view supplies an optional lang value, and fetched offices arrive
 * as a list or as an empty signal.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.office.Office

interface OfficesContract {

    interface View : IBaseView {
        fun lang():String?
        fun showOffices(list: List<Office>)
        fun emptyOffices()
    }

    interface Presenter : IPresenter<View> {
        fun fetchOffices()
    }
}
