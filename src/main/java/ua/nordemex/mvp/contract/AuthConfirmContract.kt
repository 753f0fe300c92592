/*
 * Declares the one-time-code step of phone login: the view supplies the phone and entered code and
 * reports success, a wrong code or a resent code, and the presenter confirms or re-requests.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter

interface AuthConfirmContract {

    interface View : IBaseView {
        fun successAuth()
        fun showErrorOtpCode()
        fun successResendedOtp()

        fun phone(): String
        fun otpCode(): String
    }

    interface Presenter : IPresenter<View>{
        fun confirmAuthByOtp()
        fun authByPhone()
    }
}
