/*
 * Declares phone login: the view supplies a phone number and opens the code page for it, and the
 * presenter starts login.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter

interface AuthContract {

    interface View : IBaseView {

        fun phone(): String
        fun openConfirmOtpPage(phone: String)
    }

    interface Presenter : IPresenter<View>{
        fun onCreate()
        fun authByPhone()
    }
}
