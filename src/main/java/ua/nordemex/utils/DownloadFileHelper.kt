/*
 * Downloads a file from a URL into the public Downloads folder with the system DownloadManager,
 * first asking for the write-storage permission through EasyPermissions. A caller sets fileUrl,
 * and optionally fileName, then calls checkPermissionAndStartDownload. The hosting activity must
 * forward its permission results to onRequestPermissionsResult here. Once the permission is
 * granted, EasyPermissions reruns the annotated start method, which now finds the permission and
 * enqueues the download.
 */
package ua.nordemex.utils

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import androidx.core.content.ContextCompat
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import ua.nordemex.R

class DownloadFileHelper(val activity: Activity) :
    EasyPermissions.PermissionCallbacks {
    /**
     * Optional display name. It is the notification title and, with the URL's extension appended,
     * the saved file name.
     */
    var fileName: String? = null
    var fileUrl: String? = null
    private val requestPermissionMessageId: Int = R.string.consultation_request_file_permission

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passing this as the receiver lets EasyPermissions call back into onPermissionsGranted
        // and onPermissionsDenied. It also lets EasyPermissions rerun this object's method
        // annotated with RC_WRITE_PERMISSION.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only a permanent denial opens the app settings dialog. After an ordinary denial, no
        // download starts until checkPermissionAndStartDownload is called again.
        if (EasyPermissions.somePermissionPermanentlyDenied(
                activity,
                perms
            )
        ) {
            AppSettingsDialog.Builder(activity).build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}

    @AfterPermissionGranted(RC_WRITE_PERMISSION)
    fun checkPermissionAndStartDownload() {
        if (hasExternalPermission()) {
            downloadFile(fileUrl)
        } else {
            EasyPermissions.requestPermissions(
                activity,
                activity.getString(requestPermissionMessageId),
                RC_WRITE_PERMISSION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    private fun downloadFile(fileUrl: String?) {
        // A null URL does nothing.
        if (fileUrl != null) {
            val uri = Uri.parse(fileUrl)
            var name = uri.lastPathSegment
            // The extension of the last path segment keeps its dot, e.g. ".pdf" for a URL ending in
            // "report.pdf"; a segment without a dot has none.
            val ext = name.orEmpty().substringAfterLast(".", "").let { if (it.isEmpty()) it else ".$it" }
            if (!TextUtils.isEmpty(fileName) && ext.isNotEmpty()) {
                // For a URL ending in "files/report.pdf" and a fileName of "Invoice", the file is
                // saved as "Invoice.pdf". With no fileName or no extension, the URL's own last
                // segment is the file name.
                name = fileName + ext
            }
            val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val request = DownloadManager.Request(uri)
            // The download skips roaming, appears in the Downloads UI, shows a notification while
            // running and after completion, and is indexed by the media scanner.
            request.setAllowedOverRoaming(false)
                .setVisibleInDownloadsUi(true)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    name
                )
                .allowScanningByMediaScanner()
            manager.enqueue(request)
        }
    }

    private fun hasExternalPermission() =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val RC_WRITE_PERMISSION = 13
    }
}
