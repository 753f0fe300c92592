// Stand-in for gotev uploadservice 4.x's RequestObserver: hands one upload's events to a RequestObserverDelegate
// while the lifecycle owner is resumed. An upload that ends while it is not is reported by
// onCompletedWhileNotObserving when it resumes; once the owner is destroyed nothing more is delivered.
package net.gotev.uploadservice.observer.request

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse

class RequestObserver(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val delegate: RequestObserverDelegate
) : LifecycleEventObserver {

    private var completedWhileNotObserving = false

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    private val observing: Boolean
        get() = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    fun onProgress(uploadInfo: UploadInfo) {
        if (observing) delegate.onProgress(context, uploadInfo)
    }

    fun onSuccess(uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        if (observing) delegate.onSuccess(context, uploadInfo, serverResponse)
    }

    fun onError(uploadInfo: UploadInfo, exception: Throwable) {
        if (observing) delegate.onError(context, uploadInfo, exception)
    }

    fun onCompleted(uploadInfo: UploadInfo) {
        if (observing) {
            delegate.onCompleted(context, uploadInfo)
            lifecycleOwner.lifecycle.removeObserver(this)
        } else {
            completedWhileNotObserving = true
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (completedWhileNotObserving) {
                completedWhileNotObserving = false
                lifecycleOwner.lifecycle.removeObserver(this)
                delegate.onCompletedWhileNotObserving()
            }
            Lifecycle.Event.ON_DESTROY -> lifecycleOwner.lifecycle.removeObserver(this)
            else -> {
            }
        }
    }
}
