/*
 * Sends a list of local files as one multipart HTTP upload through the gotev upload service, with
 * notifications for progress, success, error and cancellation. The nested Builder collects the
 * context, URL, lifecycle owner, file paths, form parameters, headers and an observer. build()
 * copies these into the helper's read-only fields. start() then creates a request, attaches the
 * files, parameters, headers and bearer token, subscribes the observer and launches it. Each
 * start() produces a separate request with a fresh random upload ID.
 */
package ua.nordemex.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.LifecycleOwner
import java.util.UUID
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest
import ua.nordemex.R
import ua.nordemex.ui.activity.MainActivity

/**
 * Each field takes the Builder's value once, at construction, so reassigning a Builder property
 * after build() does not change an existing helper.
 */
class UploadFileHelper(builder: Builder) {
    private val context = builder.context

    private val url = builder.url

    private val filePaths = builder.filePaths

    private val queryParams = builder.params

    private val listener = builder.listener

    private val lifecycleOwner = builder.lifecycle

    private val headers = builder.headers

    /**
     * The bearer token comes from the Preference delegate under key pref_wah_app_token and is read
     * when upload() calls setBearerAuth.
     */
    private var wahAppToken by Preference("pref_wah_app_token", "")

    /**
     * Each call builds and starts an independent request, so calling it twice uploads the same
     * files twice under two different upload IDs.
     */
    fun start() {
        upload(filePaths)
    }

    private fun upload(files: List<String>) {
        // The ID is created before the try block so that the catch block can report a failure
        // under the same ID the request would have used.
        val uploadId = UUID.randomUUID().toString()
        try {
            MultipartUploadRequest(
                context,
                url
            )
                .setNotificationConfig { _, _ -> notificationConfig() }.apply {
                    setUploadID(uploadId)

                    // Every path is sent under the same field name files[], so the server receives
                    // all the files as one array field.
                    for (file in files) {
                        addFileToUpload(filePath = file, parameterName = "files[]")
                    }

                    // Each map entry becomes one multipart form field.
                    queryParams.keys.forEach { key ->
                        addParameter(key, queryParams[key] ?: error(""))
                    }

                    // Headers are optional, and null skips this step.
                    headers?.forEach { (k, v) ->
                        addHeader(k, v)
                    }

                    setBearerAuth(wahAppToken)
                }
                .also {
                    // The observer is attached only when both a lifecycle owner and a listener
                    // exist, and it is subscribed before startUpload so it sees the upload from
                    // its first event.
                    lifecycleOwner?.let { owner ->
                        listener?.let { listener ->
                            it.subscribe(context, owner, listener)
                        }
                    }
                }.startUpload()
        } catch (exc: Exception) {
            // Any exception thrown while building or starting the request goes to the listener as
            // an error for uploadId instead of propagating, and without a listener it is dropped.
            listener?.onError(context, UploadInfo(uploadId), exc)
        }
    }

    /**
     * The upload service calls this through the lambda in upload(). All four status configs share
     * one tap intent that opens MainActivity.
     */
    private fun notificationConfig(): UploadNotificationConfig {
        val pendingIntent = PendingIntent.getActivity(
            context, 1, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Both action lists stay empty, so no status notification shows action buttons.
        val clearAction: ArrayList<UploadNotificationAction> = ArrayList(1)

        val retryAction: ArrayList<UploadNotificationAction> = ArrayList(1)

        // Positional arguments: title, message, icon, color, large icon, click intent, actions, clear on action, auto clear
        return UploadNotificationConfig(
            notificationChannelId = "ua.nordemex.channel.upload",
            isRingToneEnabled = false,
            progress = UploadNotificationStatusConfig(
                context.getString(R.string.app_name),
                context.getString(R.string.uploading),
                R.drawable.ic_upload,
                Color.BLUE,
                null,
                pendingIntent,
                retryAction,
                true,
                false
            ),
            success = UploadNotificationStatusConfig(
                context.getString(R.string.app_name),
                context.getString(R.string.upload_success),
                R.drawable.ic_upload,
                Color.GREEN,
                null,
                pendingIntent,
                clearAction,
                true,
                true
            ),
            error = UploadNotificationStatusConfig(
                context.getString(R.string.app_name),
                context.getString(R.string.upload_error),
                R.drawable.ic_upload,
                Color.RED,
                null,
                pendingIntent,
                clearAction,
                true,
                true
            ),
            cancelled = UploadNotificationStatusConfig(
                context.getString(R.string.app_name),
                context.getString(R.string.upload_cancelled),
                R.drawable.ic_upload,
                Color.YELLOW,
                null,
                pendingIntent,
                clearAction,
                true
            )
        )
    }

    /**
     * Required values come through the constructor, and optional ones through fluent setters that
     * return the Builder for chaining. headers has no setter and is assigned directly.
     */
    open class Builder(
        val context: Context,
        val url: String,
        val lifecycle: LifecycleOwner
    ) {
        @JvmField var filePaths: List<String> = mutableListOf()

        @JvmField var params: Map<String, String> = hashMapOf()

        @JvmField var listener: RequestObserverDelegate? = null

        var headers: Map<String, String>? = null

        fun setFilePaths(filePaths: List<String>) = apply { this.filePaths = filePaths }
        fun setParams(params: Map<String, String>) = apply { this.params = params }
        fun setListener(listener: RequestObserverDelegate?) = apply { this.listener = listener }

        fun build() = UploadFileHelper(this)

        /**
         * This is a shortcut for build().start(), and each call creates a new helper.
         */
        fun start() {
            build().start()
        }
    }
}
