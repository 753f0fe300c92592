// Stand-in for droidninja FilePicker 2.x's ImageCaptureManager: makes the camera intent (MediaStore
// ACTION_IMAGE_CAPTURE) that writes the photo to a new file in the app's pictures folder through the FileProvider
// named by PickerManager, and after the capture tells the media scanner of that file and gives its path.
package droidninja.filepicker.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import droidninja.filepicker.PickerManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageCaptureManager(private val context: Context) {

    private var currentPhotoPath: String? = null

    companion object {
        const val REQUEST_TAKE_PHOTO = 0x101
    }

    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        storageDir?.mkdirs()
        val image = File(storageDir, "JPEG_$timeStamp.jpg")
        currentPhotoPath = image.absolutePath
        return image
    }

    /** Null when no app can take a picture. */
    fun dispatchTakePictureIntent(): Intent? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(context.packageManager) == null) return null
        val photoUri = FileProvider.getUriForFile(context, PickerManager.getProviderAuthorities()!!, createImageFile())
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return takePictureIntent
    }

    /** The path of the last photo file made, or null when none was. */
    fun notifyMediaStoreDatabase(): String? {
        val path = currentPhotoPath ?: return null
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(path))))
        return path
    }
}
