/*
 * Forwards PRDownloader progress to the presenter's view, hiding the loading indicator and passing
 * bytes and an integer percent.
 */
package ua.nordemex.mvp.presenter

import android.util.Log
import com.downloader.OnProgressListener
import com.downloader.Progress

class StartDownloadProgressListener(val presenter: FilePreviewPresenter): OnProgressListener {

    override fun onProgress(progress: Progress?) {
        presenter.rootView?.hideLoading()
        Log.i("FilePreviewPresenter", "Progress: $progress")
        // 300 of 1200 bytes gives 25. A null progress throws at the !!.
        val percent = (progress?.currentBytes!! * 100) / progress.totalBytes
        presenter.rootView?.showDownloadProgress(
            progress.currentBytes.toInt(),
            progress.totalBytes.toInt(),
            percent.toInt()
        )
    }
}
