// Stand-in for gotev uploadservice 4.x's RequestObserverDelegate: the callbacks of an observed upload, on the main
// thread.
package net.gotev.uploadservice.observer.request

import android.content.Context
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

interface RequestObserverDelegate {

    fun onProgress(context: Context, uploadInfo: UploadInfo)

    /** The server answered with a 2xx status. */
    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)

    /** The server answered with another status (an UploadError), or the request failed (the IOException). */
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)

    /** After onSuccess or onError. */
    fun onCompleted(context: Context, uploadInfo: UploadInfo)

    /** The upload ended while the observer's lifecycle owner was not resumed; called when it resumes. */
    fun onCompletedWhileNotObserving()
}
