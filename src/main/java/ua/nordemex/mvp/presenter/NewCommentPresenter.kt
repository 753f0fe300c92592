/*
 * Sends a comment for the request whose id the view supplies, either straight to the API or, when
 * files are attached, by handing the prepared parameters back to the view to upload with.
 */
package ua.nordemex.mvp.presenter

import io.reactivex.functions.Consumer
import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.NewCommentContract
import ua.nordemex.mvp.model.api.Api
import ua.nordemex.mvp.model.entity.dto.base.Response
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestInfo

class NewCommentPresenter: BasePresenter<NewCommentContract.View>(), NewCommentContract.Presenter {

    fun sendMessage() {
        // A null or empty request id ends the call before any loading is shown.
        if (getRootView()?.requestId().isNullOrEmpty()) {
            return
        }

        val params = HashMap<String, String>()
        // A null comment throws here synchronously to the caller, not through an Rx error
        // consumer.
        params[Api.KEY_CONTENT] = getRootView()?.comment() ?: throw NullPointerException()

        if (getRootView()?.attachFiles().isNullOrEmpty()) {
            getRootView()?.showLoading()
            addSubscription(getW24Api().addCommentToRequest(getRootView()?.requestId() ?: throw NullPointerException(), params).subscribe(object : Consumer<Response<RequestInfo>> {
                override fun accept(t: Response<RequestInfo>) {
                    getRootView()?.hideLoading()
                    getRootView()?.showSuccessCreated()
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable) {
                    handleError(e)
                    getRootView()?.hideLoading()
                }
            }))
        } else {
            // With attachments the comment is sent by the view after the upload
            if (getRootView()?.comment().isNullOrEmpty()) {
                // With files attached the content is never left empty: an empty comment becomes a
                // three-dot text.
                params[Api.KEY_CONTENT] = "..."
            }
            getRootView()?.showLoading()
            // This branch shows loading but never hides it in this presenter.
            getRootView()?.startUploadFiles(params)
        }
    }
}
