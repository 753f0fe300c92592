package ua.nordemex.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class FileUtils {

    companion object {
        @JvmStatic
        fun openFile(context: Context, file: File) {
            val mimeTypeMap = MimeTypeMap.getSingleton()
            val intent = Intent(Intent.ACTION_VIEW)
            val ext = file.extension
            val type = mimeTypeMap.getMimeTypeFromExtension(ext)
            // set flag to give temporary permission to external app to use your FileProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
                intent.data = uri
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            } else {
                intent.setDataAndType(Uri.fromFile(file), type)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            // we only consider the case when the application is not present in the system to open the file
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // With no app able to open the file, the failure is only logged.
                Log.i("FileUtils", e.localizedMessage)
            }
        }

        @JvmStatic
        fun shareFile(activity: Activity, file: File) {
            // The file must lie under a path configured for the ".provider" authority, or
            // getUriForFile throws IllegalArgumentException.
            val fileUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".provider", file
            )
            val ext = file.extension
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            val shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType(type)
                .setStream(fileUri)
                .createChooserIntent()
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            try {
                activity.startActivity(shareIntent)
            } catch (e: ActivityNotFoundException) {
                Log.i("FileUtils", e.localizedMessage)
            }
        }

        @Throws(IOException::class)
        @JvmStatic
        fun copyFileToDownloads(context: Context, file: File): File {
            var downloadsPath = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "WAH"
            )
            if (!downloadsPath.exists()) {
                downloadsPath.mkdirs()
            }

            val copiedFile = File(downloadsPath, file.name)
            val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)

            val resolver = context.contentResolver
            // From Q on, the data goes into a new MediaStore Downloads entry named after the
            // source file in the WAH folder, which is copiedFile. Earlier versions write through a
            // provider URI for copiedFile, so the provider paths must cover that folder.
            var uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
                    put(MediaStore.MediaColumns.MIME_TYPE, type)
                    put(MediaStore.MediaColumns.SIZE, file.length())
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/WAH")
                }
                resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            } else FileProvider.getUriForFile(context,context.packageName + ".provider", copiedFile)

            // A null URI, for example from a failed insert, means there is nowhere to copy to.
            if (uri == null) throw IOException("No download entry for ${file.name}")
            uri?.let {
                resolver.openOutputStream(uri).use { outputStream ->
                    val BUFFER_SIZE = 1024
                    val buffer = ByteArray(BUFFER_SIZE)
                    BufferedInputStream(FileInputStream(file.absolutePath)).use { bis ->
                        var bytes = 0
                        // Copies in 1 KB chunks, and each write uses only the bytes actually read,
                        // so the last partial chunk stays exact.
                        while (bis.read(buffer, 0, BUFFER_SIZE).also { bytes = it } != -1) {
                            outputStream?.write(buffer, 0, bytes)
                        }
                        outputStream?.flush()
                    }
                }
            }

            return copiedFile
        }
    }
}
