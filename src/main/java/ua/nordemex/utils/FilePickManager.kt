/*
 * Lets the user attach files. start() checks the storage permission and then opens a three-item
 * dialog that starts the camera, the photo picker or the PDF picker. The host activity must
 * forward onActivityResult and onRequestPermissionsResult to this object. Forwarding the
 * permission result lets EasyPermissions call start() again after the permission is granted. Each
 * result is passed as a list of paths to onSelectedFiles.
 */
package ua.nordemex.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.PickerManager
import droidninja.filepicker.utils.ImageCaptureManager
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import ua.nordemex.R

class FilePickManager(val activity: Activity, val onSelectedFiles: (files: ArrayList<String>) -> Unit) {

    private val imageCaptureManager = ImageCaptureManager(activity)

    /**
     * Once a grant for this request code is forwarded through onRequestPermissionsResult,
     * EasyPermissions calls start() again on this object.
     */
    @AfterPermissionGranted(RC_FILE_PICKER)
    fun start() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(activity, *perms)) {
            createDialogFilePicker().show()
        } else EasyPermissions.requestPermissions(
            activity,
            activity.getString(R.string.file_rationale_permission),
            RC_FILE_PICKER,
            *perms
        )
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // RC_FILE_PICKER is used here as the result code of the photo picker, as well as for
            // the permission request.
            RC_FILE_PICKER -> if (resultCode == Activity.RESULT_OK && data != null) {
                val photos = data.getStringArrayListExtra("SELECTED_PHOTOS")
                photos?.let { onSelectedFiles.invoke(it) }
            }
            // document picker request
            234 -> if (resultCode == Activity.RESULT_OK && data != null) {
                val files = data.getStringArrayListExtra("SELECTED_DOCS")
                files?.let { onSelectedFiles.invoke(it) }
            }
            // The camera returns no paths. The path comes from imageCaptureManager, which must be
            // the same instance that sent the capture intent.
            ImageCaptureManager.REQUEST_TAKE_PHOTO -> if (resultCode == Activity.RESULT_OK) {
                val mCurrentPhotoPath = imageCaptureManager.notifyMediaStoreDatabase()
                if (mCurrentPhotoPath != null) onSelectedFiles.invoke(arrayListOf(mCurrentPhotoPath))
            }
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun createDialogFilePicker(): AlertDialog {
        val builder = AlertDialog.Builder(activity)
        with(builder) {
            setOnCancelListener { dialog -> dialog.dismiss() }
            // The item index must match the order of the entries in the array resource.
            setItems(R.array.file_picker_dialog_types) { dialog, which ->
                when (which) {
                    0 -> pickPhoto()
                    1 -> pickImage()
                    2 -> pickDocuments()
                }
                dialog.dismiss()
            }
        }
        return builder.create()
    }

    private fun pickDocuments() {
        // Switches off the library's document support and adds PDF as the file type offered, with
        // no files preselected.
        FilePickerBuilder.instance
            .enableDocSupport(false)
            .setMaxCount(MAX_ATTACH_FILES)
            .setSelectedFiles(ArrayList())
            .addFileSupport("PDF", arrayOf("pdf"), R.drawable.icon_file_pdf)
            .setActivityTheme(R.style.LibAppTheme)
            .setActivityTitle(activity.getString(R.string.file_picker_title))
            .pickFile(activity)
    }

    private fun pickImage() {
        // The camera is turned off in the photo picker because the camera has its own item in the
        // dialog.
        FilePickerBuilder.instance.setMaxCount(MAX_ATTACH_FILES)
            .setSelectedFiles(ArrayList())
            .setActivityTheme(R.style.LibAppTheme)
            .setActivityTitle(activity.getString(R.string.file_picker_title))
            .enableCameraSupport(false)
            .pickPhoto(activity)
    }

    private fun pickPhoto() {
        // Sets the provider authority before the capture intent is built. If no intent is
        // returned, nothing is launched.
        PickerManager.setProviderAuthorities("${activity.packageName}.droidninja.filepicker.provider")
        imageCaptureManager.dispatchTakePictureIntent()?.let {
            activity.startActivityForResult(it, ImageCaptureManager.REQUEST_TAKE_PHOTO)
        }
    }

    companion object {
        /**
         * Used both as the permission request code and as the photo picker's result code.
         */
        const val RC_FILE_PICKER = 233
        /**
         * Upper limit on selected files per pick.
         */
        const val MAX_ATTACH_FILES = 10
    }
}
