package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter

interface NewCommentContract {

    interface View : IBaseView {
        fun requestId(): String?
        fun comment(): String
        /**
         * Attachments are a list of strings. The upload call receives its parameters as a
         * string map.
         */
        fun attachFiles(): List<String>
        fun startUploadFiles(params:Map<String, String>)

        fun showSuccessCreated()
    }

    interface Presenter : IPresenter<View>
}
