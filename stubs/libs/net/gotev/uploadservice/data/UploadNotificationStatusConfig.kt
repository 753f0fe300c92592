// Stand-in for gotev uploadservice 4.x's UploadNotificationStatusConfig: what the upload notification shows in one
// state (in progress, success, error, cancelled). autoClear removes the notification when the upload reaches that
// state; clearOnAction removes it when it is tapped.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap

data class UploadNotificationStatusConfig @JvmOverloads constructor(
    val title: String,
    val message: String,
    val iconResourceID: Int,
    val iconColorInt: Int,
    val largeIcon: Bitmap?,
    val clickIntent: PendingIntent?,
    val actions: ArrayList<UploadNotificationAction>,
    val clearOnAction: Boolean,
    val autoClear: Boolean = false
)
