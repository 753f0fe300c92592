/*
 * PRDownloader start-or-resume listener whose callback does nothing.
 */
package ua.nordemex.mvp.presenter

import com.downloader.OnStartOrResumeListener

object StartDownloadStartOrResumeListener: OnStartOrResumeListener {

    override fun onStartOrResume() {
    }
}
