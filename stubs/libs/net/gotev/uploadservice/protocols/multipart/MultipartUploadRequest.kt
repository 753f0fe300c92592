// Stand-in for gotev uploadservice 4.x's MultipartUploadRequest: a multipart/form-data POST (OkHttp) of the added
// parameters and files with the added headers, run on a background thread. Progress, then onSuccess with the server's
// response (2xx) or onError with an UploadError (other codes) or the IOException, then onCompleted go to the
// subscribed RequestObserverDelegate on the main thread, and the notification of the given UploadNotificationConfig
// follows the same states through NotificationManager.
package net.gotev.uploadservice.protocols.multipart

import android.app.NotificationManager
import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleOwner
import java.io.File
import java.io.IOException
import java.net.URLConnection
import java.util.UUID
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.exceptions.UploadError
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserver
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Each upload here runs once on a plain Thread that startUpload starts, unlike the library, which
 * runs it inside its UploadService and retries a failed attempt as its retry policy allows. The
 * upload here does not outlive the app's process.
 */
class MultipartUploadRequest(private val context: Context, private val serverUrl: String) {

    private var uploadId = UUID.randomUUID().toString()
    private var notificationConfig: ((context: Context, uploadId: String) -> UploadNotificationConfig)? = null
    private val parameters = ArrayList<Pair<String, String>>()
    private val files = ArrayList<Pair<String, String>>()
    private val headers = ArrayList<Pair<String, String>>()
    private var observer: RequestObserver? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setNotificationConfig(config: (context: Context, uploadId: String) -> UploadNotificationConfig): MultipartUploadRequest {
        notificationConfig = config
        return this
    }

    fun setUploadID(uploadID: String): MultipartUploadRequest {
        uploadId = uploadID
        return this
    }

    /** The part is named parameterName and carries the file's own name and a content type guessed from it. */
    fun addFileToUpload(filePath: String, parameterName: String): MultipartUploadRequest {
        files.add(parameterName to filePath)
        return this
    }

    fun addParameter(paramName: String, paramValue: String): MultipartUploadRequest {
        parameters.add(paramName to paramValue)
        return this
    }

    fun addHeader(headerName: String, headerValue: String): MultipartUploadRequest {
        headers.add(headerName to headerValue)
        return this
    }

    fun setBearerAuth(bearerToken: String): MultipartUploadRequest {
        return addHeader("Authorization", "Bearer $bearerToken")
    }

    /**
     * This returns nothing here, unlike the library, whose subscribe returns the RequestObserver
     * it creates.
     */
    fun subscribe(context: Context, lifecycleOwner: LifecycleOwner, delegate: RequestObserverDelegate) {
        observer = RequestObserver(context, lifecycleOwner, delegate)
    }

    /** Builds the request here (a bad URL throws to the caller), sends it on a background thread; returns the id. */
    fun startUpload(): String {
        val bodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((name, value) in parameters) {
            bodyBuilder.addFormDataPart(name, value)
        }
        for ((name, path) in files) {
            val file = File(path)
            val contentType = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
            bodyBuilder.addFormDataPart(name, file.name, file.asRequestBody(contentType.toMediaTypeOrNull()))
        }
        val body = bodyBuilder.build()
        val requestBuilder = Request.Builder().url(serverUrl)
        for ((name, value) in headers) {
            requestBuilder.addHeader(name, value)
        }

        val id = uploadId
        val startTime = System.currentTimeMillis()
        // Without setNotificationConfig this stub shows no notification at all, unlike the
        // library, which falls back to the default factory in UploadServiceConfig.
        val notifier = notificationConfig?.invoke(context, id)?.let { Notifier(context, id, it) }
        var lastPercent = -1

        val request = requestBuilder.post(CountingRequestBody(body) { written, total ->
            val percent = if (total > 0) (written * 100 / total).toInt() else 0
            if (percent != lastPercent) {
                lastPercent = percent
                val info = UploadInfo(id, startTime, written, total)
                mainHandler.post {
                    notifier?.progress(info)
                    observer?.onProgress(info)
                }
            }
        }).build()

        notifier?.progress(UploadInfo(id, startTime, 0, body.contentLength()))

        Thread {
            val total = body.contentLength()
            try {
                OkHttpClient().newCall(request).execute().use { response ->
                    val serverResponse = ServerResponse(response.code, response.body?.bytes() ?: ByteArray(0))
                    val info = UploadInfo(id, startTime, total, total)
                    if (response.code in 200..299) {
                        mainHandler.post {
                            notifier?.finished(success = true)
                            observer?.onSuccess(info, serverResponse)
                            observer?.onCompleted(info)
                        }
                    } else {
                        failed(notifier, info, UploadError(serverResponse))
                    }
                }
            } catch (e: IOException) {
                failed(notifier, UploadInfo(id, startTime, 0, total), e)
            }
        }.start()

        return id
    }

    private fun failed(notifier: Notifier?, info: UploadInfo, exception: Throwable) {
        mainHandler.post {
            notifier?.finished(success = false)
            observer?.onError(info, exception)
            observer?.onCompleted(info)
        }
    }

    /** Counts the bytes of the body as OkHttp writes them. */
    private class CountingRequestBody(
        private val body: RequestBody,
        private val onWritten: (written: Long, total: Long) -> Unit
    ) : RequestBody() {

        override fun contentType() = body.contentType()

        override fun contentLength() = body.contentLength()

        override fun writeTo(sink: BufferedSink) {
            val total = contentLength()
            var written = 0L
            val counting = object : ForwardingSink(sink) {
                override fun write(source: Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    written += byteCount
                    onWritten(written, total)
                }
            }.buffer()
            body.writeTo(counting)
            counting.flush()
        }
    }

    /** The upload's notification, one id per upload: the progress config while it runs, then success or error. */
    private class Notifier(
        private val context: Context,
        uploadId: String,
        private val config: UploadNotificationConfig
    ) {
        private val notificationId = uploadId.hashCode()
        private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        fun progress(info: UploadInfo) {
            val percent = if (info.totalBytes > 0) (info.uploadedBytes * 100 / info.totalBytes).toInt() else 0
            val builder = builder(config.progress)
                .setOngoing(true)
                .setProgress(100, percent, info.totalBytes <= 0)
            manager.notify(notificationId, builder.build())
        }

        /**
         * The cancelled config is never used, because this stub offers no way to cancel an upload,
         * unlike the library's UploadService.stopUpload.
         */
        fun finished(success: Boolean) {
            val status = if (success) config.success else config.error
            if (status.autoClear) {
                manager.cancel(notificationId)
                return
            }
            val builder = builder(status).setOngoing(false).setProgress(0, 0, false)
            if (config.isRingToneEnabled) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
            manager.notify(notificationId, builder.build())
        }

        private fun builder(status: UploadNotificationStatusConfig): NotificationCompat.Builder {
            val builder = NotificationCompat.Builder(context, config.notificationChannelId)
                .setContentTitle(status.title)
                .setContentText(status.message)
                .setSmallIcon(status.iconResourceID)
                .setColor(status.iconColorInt)
                .setLargeIcon(status.largeIcon)
                .setContentIntent(status.clickIntent)
                .setAutoCancel(status.clearOnAction)
                .setOnlyAlertOnce(true)
            for (action in status.actions) {
                builder.addAction(action.icon, action.title, action.intent)
            }
            return builder
        }
    }
}
