/*
 * Download listener for FilePreviewPresenter. On error it hides loading and reports a connection
 * or server failure by response code. On completion it caches the file in the presenter and has
 * the view open it.
 */
package ua.nordemex.mvp.presenter

import android.util.Log
import com.downloader.OnDownloadListener
import java.io.File

class StartDownloadDownloadListener(val file: File, val presenter: FilePreviewPresenter): OnDownloadListener {

    override fun onError(error: com.downloader.Error?) {
        presenter.rootView?.hideLoading()
        // A server answer has its status code; without one the connection failed.
        val code = error?.responseCode ?: 0
        if (code == 0) presenter.rootView?.errorInternetConnection() else presenter.rootView?.errorServerConnection(code)
    }

    override fun onDownloadComplete() {
        // Caching first lets later startDownload or share calls skip downloading.
        presenter.downloadedFile = file
        presenter.rootView?.openDownloadedFile(file)
        Log.i("FilePreviewPresenter", "On completed file: ${file.length()}  path: ${file.path}")
    }
}
