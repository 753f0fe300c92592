/*
 * Declares a consultation request form whose view supplies name, phone, comment, service and
 * optional Calculator parameters; the presenter adds nothing to IPresenter.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.calculator.Calculator

interface ConsultationContract {

    interface View : IBaseView {

        fun webLink(): String
        fun confirmPhone(phone: String)
        /**
         * The id may be null, so the success screen must cope without one.
         */
        fun successRequest(id:String?)

        fun name(): String
        fun phone(): String
        fun comment(): String
        fun service(): String
        fun params(): Calculator?
    }

    interface Presenter : IPresenter<View>
}
