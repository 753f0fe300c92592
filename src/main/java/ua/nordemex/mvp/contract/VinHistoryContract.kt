/*
 * Declares VIN history: the presenter lists saved VinSearchHistory entries or signals none, and
 * searching the entered VIN opens a result page for it.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.db.entity.VinSearchHistory

interface VinHistoryContract {

    interface View : IBaseView {

        fun vinCode():String

        fun showVinSearchHistory(list: List<VinSearchHistory>)
        fun openResultPage(vin: String)
        fun showEmptyHistory()
    }

    interface Presenter : IPresenter<View> {
        fun listVinSearchHistory()
        fun searchByVin()
    }
}
