/*
 * Starts phone login and, when created, unsubscribes push messages for a session that is still
 * logged in. The OTP page opens only after the auth request succeeds.
 */
package ua.nordemex.mvp.presenter

import java.util.concurrent.TimeUnit

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.AuthContract

class AuthPresenter : BasePresenter<AuthContract.View>(), AuthContract.Presenter {

    override fun onCreate() {
        unSubscribePrivatePushMessage()
    }

    override fun authByPhone() {
        getRootView()?.showLoading()
        // The request is sent 300 ms after subscribing; the phone number is read again on success
        // to open the OTP page.
        val disposable = w24Api.auth(getRootView()?.phone()!!)
                .delaySubscription(300L, TimeUnit.MILLISECONDS)
                .subscribe({
                    getRootView()?.hideLoading()
                    getRootView()?.openConfirmOtpPage(getRootView()?.phone()!!)
                }, {
                    handleError(it)
                    getRootView()?.hideLoading()
                })
        addSubscription(disposable)

    }

    private fun unSubscribePrivatePushMessage() {
        if (authToken.isNotEmpty()) {
            val disposable = w24Api.pushUnSubscribe(pushToken)
                    .subscribe({
                        // The token is cleared only on success, so after a failed unsubscribe the
                        // next onCreate tries again.
                        authToken = ""
                    }, {
                        // errors are ignored
                    })
            addSubscription(disposable)
        }
    }
}
