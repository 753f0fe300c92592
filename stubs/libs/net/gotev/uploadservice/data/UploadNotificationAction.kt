// Stand-in for gotev uploadservice 4.x's UploadNotificationAction: a button on an upload notification.
package net.gotev.uploadservice.data

import android.app.PendingIntent

data class UploadNotificationAction(
    val icon: Int,
    val title: CharSequence,
    val intent: PendingIntent
)
