/*
 * Declares file preview: the view gives a possibly null file id and a Context, and the presenter
 * loads on onCreate, downloads and shares, with the view opening or sharing the resulting File.
 */
package ua.nordemex.mvp.contract

import android.content.Context

import java.io.File

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter

interface FilePreviewContract {

    interface View : IBaseView {

        fun fileId(): String?
        val context: Context

        //download
        fun openDownloadedFile(file: File)
        fun shareDownloadedFile(file: File)
        /**
         * total and percent default to 0, so a caller may report only the current amount.
         */
        fun showDownloadProgress(current: Int, total: Int = 0, percent: Int = 0)
        fun showDownloadHint()
        fun showImage(url: String)
    }

    interface Presenter : IPresenter<View> {
        fun onCreate()
        fun startDownload()
        fun share()
    }
}
