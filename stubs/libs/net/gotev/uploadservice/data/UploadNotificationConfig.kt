// Stand-in for gotev uploadservice 4.x's UploadNotificationConfig: the channel and the per-state contents of an
// upload's notification.
package net.gotev.uploadservice.data

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig
)
