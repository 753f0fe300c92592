/*
 * Declares VIN search: the view supplies the VIN string, and the presenter searches by it and
 * passes a VinSearchResult to showResult.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.vin.VinSearchResult

interface VinSearchContract {

    interface View : IBaseView {

        fun vinCode():String

        fun showResult(result: VinSearchResult)
    }

    interface Presenter : IPresenter<View> {
        fun searchByVin()
    }
}
