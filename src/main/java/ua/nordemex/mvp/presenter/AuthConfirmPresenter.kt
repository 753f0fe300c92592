/*
 * Sends the phone number for a new OTP and checks the entered code, storing the returned auth
 * token on success. Both flows show loading first and hide it in every outcome.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.AuthConfirmContract
import ua.nordemex.mvp.model.api.HttpCode

class AuthConfirmPresenter : BasePresenter<AuthConfirmContract.View>(), AuthConfirmContract.Presenter {

    override fun authByPhone() {
        getRootView()?.showLoading()
        // The !! throws if the view is detached or phone() returns null, so this may only be
        // called while a view is attached.
        val disposable = w24Api.auth(getRootView()?.phone()!!)
                .subscribe({
                    getRootView()?.hideLoading()
                    getRootView()?.successResendedOtp()
                }, {
                    handleError(it)
                    getRootView()?.hideLoading()
                })
        addSubscription(disposable)
    }

    override fun confirmAuthByOtp() {
        getRootView()?.showLoading()
        val disposable = w24Api.confirmVerification(getRootView()?.phone()!!, getRootView()?.otpCode()!!)
                .subscribe({ response ->
                    if (response?.data?.authToken.isNullOrEmpty()) {
                        // A successful response without a token is treated as a server failure,
                        // not as a wrong code.
                        getRootView()?.errorServerConnection(HttpCode.INTERNAL_SERVER_ERROR)
                    } else {
                        authToken = response?.data?.authToken!!
                        getRootView()?.successAuth()
                    }
                    getRootView()?.hideLoading()
                }, {
                    val statusCode = handleError(it)
                    // Only these two statuses mark the code as rejected; other errors get only
                    // handleError's own treatment.
                    if (statusCode == HttpCode.UNAUTHORIZE || statusCode == HttpCode.NOT_ACCEPTABLE) getRootView()?.showErrorOtpCode()
                    getRootView()?.hideLoading()
                })
        addSubscription(disposable)
    }
}
