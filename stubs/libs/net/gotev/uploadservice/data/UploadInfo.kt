// Stand-in for gotev uploadservice 4.x's UploadInfo: which upload an event is about and how many bytes of the request
// body have been sent so far.
package net.gotev.uploadservice.data

data class UploadInfo @JvmOverloads constructor(
    val uploadId: String,
    val startTime: Long = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0
)
