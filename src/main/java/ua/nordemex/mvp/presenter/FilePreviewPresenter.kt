/*
 * Fetches metadata for the view's file id, shows images inline, and offers a download hint for
 * other files. On demand, it downloads the remote file with PRDownloader into a "docs" folder
 * under the app's files directory. onCreate has to run first, because download does nothing until
 * fetchFileInfo has stored remoteFile. downloadedFile caches the result, so later open or share
 * calls reuse it without downloading again.
 */
package ua.nordemex.mvp.presenter

import android.util.Log

import com.downloader.OnDownloadListener
import com.downloader.PRDownloader

import java.io.File
import java.io.IOException
import java.util.Locale

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.FilePreviewContract

class FilePreviewPresenter() : BasePresenter<FilePreviewContract.View>(),
    FilePreviewContract.Presenter {

    companion object {
        private const val LOG = "FilePreviewPresenter"
    }

    /**
     * StartDownloadDownloadListener also writes this field, which is why it is public.
     */
    var downloadedFile: File? = null
    /**
     * It is set only when the media link response has non-null data.
     */
    private var remoteFile: ua.nordemex.mvp.model.entity.dto.crm.info.File? = null

    override fun onCreate() {
        rootView?.fileId()?.let {
            if (it.isNotEmpty()) {
                fetchFileInfo(it)
            }
        }
    }

    override fun startDownload() {
        // A cached file is opened directly. Otherwise it is downloaded, cached, and then opened.
        if (downloadedFile != null) {
            rootView?.openDownloadedFile(downloadedFile!!)
        } else {
            download {
                downloadedFile = it
                rootView?.openDownloadedFile(it)
            }
        }
    }

    override fun share() {
        if (downloadedFile != null) {
            rootView?.shareDownloadedFile(downloadedFile!!)
        } else {
            download {
                downloadedFile = it
                rootView?.shareDownloadedFile(it)
            }
        }
    }

    private fun fetchFileInfo(id: String) {
        rootView?.showLoading()
        val subscribe = w24Api.mediaLink(id).subscribe(
            {
                rootView?.hideLoading()
                // A response without data only hides the loading indicator and leaves remoteFile
                // unchanged.
                if (it?.data != null) {
                    remoteFile = it.data
                    if (isImage(remoteFile?.name ?: "")) {
                        rootView?.showImage(remoteFile?.secureLink ?: "")
                    } else {
                        rootView?.showDownloadHint()
                    }
                }
            },
            {
                handleError(it)
                rootView?.hideLoading()
            }
        )
        addSubscription(subscribe)
    }

    private fun createFile(name: String): File {
        val docsDir = File(rootView?.context?.filesDir, "docs")
        if (!docsDir.exists()) {
            docsDir.mkdirs()
        }
        // File(name).name drops any directory part. The canonical parent check then rejects names
        // that still leave docs. For example, ".." resolves to the parent of docs, so it throws
        // IOException.
        val file = File(docsDir, File(name).name)
        if (file.canonicalFile.parentFile != docsDir.canonicalFile) {
            throw IOException("Invalid file name: $name")
        }
        if (file.exists()) {
            file.deleteOnExit()
        }
        file.createNewFile()
        return file
    }

    private fun isImage(url: String): Boolean {
        // The extension is the text after the last dot. Without a dot, lastIndexOf gives -1, so
        // the whole name is compared. "photo.JPG" yields "jpg" after lowercasing.
        val extension = url.substring(url.lastIndexOf(".") + 1)
        val extensions = arrayOf("jpg", "png", "jpeg", "gif")
        return extensions.contains(extension.toLowerCase(Locale.getDefault()))
    }

    private fun download(actionResult: (File) -> Unit) {
        // If remoteFile is null, nothing is downloaded and actionResult is never called.
        if (remoteFile != null) {
            // The loading indicator is shown only for images, and the first progress callback
            // hides it.
            if (isImage(remoteFile?.name ?: "")) {
                rootView?.showLoading()
            }
            val file = createFile(remoteFile?.name ?: "")
            PRDownloader.download(remoteFile?.secureLink ?: "", file.parent, file.name)
                .build()
                .setOnStartOrResumeListener {}
                .setOnProgressListener {
                    rootView?.hideLoading()
                    Log.i(LOG, "Progress: $it")
                    // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25.
                    val percent = (it.currentBytes * 100) / it.totalBytes
                    rootView?.showDownloadProgress(
                        it.currentBytes.toInt(),
                        it.totalBytes.toInt(),
                        percent.toInt()
                    )
                }
                .start(object : OnDownloadListener {
                    override fun onError(error: com.downloader.Error?) {
                        rootView?.hideLoading()
                        // A server answer has its status code; without one the connection failed.
                        val code = error?.responseCode ?: 0
                        if (code == 0) rootView?.errorInternetConnection() else rootView?.errorServerConnection(code)
                    }
                    override fun onDownloadComplete() {
                        // The caller's action receives the file only after the download completes,
                        // which is where startDownload and share cache it.
                        actionResult(file)
                        Log.i(LOG, "On completed file: ${file.length()}  path: ${file.path}")
                    }
                })
        }
    }

}
