/*
 * Declares a service request form: the view supplies name, phone, optional office id and title and
 * chosen services, and the presenter loads that office's services; phone confirmation, a wrong
 * code and success with a possibly null id are reported back.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.office.Service

interface ServiceRequestContract {

    interface View : IBaseView {

        fun name():String
        fun phone():String
        fun officeId():String?
        fun officeTitle():String?
        fun services():MutableList<String>

        fun showServices(services: List<Service>)
        fun showEmptyServices()

        fun successRequest(id:String?)
        fun confirmPhone(phone:String)
        fun showErrorOtpCode()
    }

    interface Presenter : IPresenter<View>{
        fun getOfficeServices()
    }
}
