// Stand-in for droidninja FilePicker 2.x's FilePickerActivity: a transparent activity without a screen of its own.
// It starts the system picker it is given, copies each content Uri the picker returns into the app's cache as a file
// (on a background thread) and returns the files' paths, after the already selected ones, under its result key.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class FilePickerActivity : Activity() {

    companion object {
        const val EXTRA_PICK_INTENT = "droidninja.filepicker.PICK_INTENT"
        const val EXTRA_RESULT_KEY = "droidninja.filepicker.RESULT_KEY"
        const val EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT"
        const val EXTRA_SELECTED = "droidninja.filepicker.SELECTED"

        private const val REQUEST_PICK = 1
        private const val TAG = "FilePickerActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(intent.getParcelableExtra<Intent>(EXTRA_PICK_INTENT), REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK) return
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val uris = ArrayList<Uri>()
        val clipData = data.clipData
        if (clipData != null) {
            for (i in 0 until clipData.itemCount) uris.add(clipData.getItemAt(i).uri)
        } else {
            data.data?.let { uris.add(it) }
        }
        val paths = ArrayList(intent.getStringArrayListExtra(EXTRA_SELECTED) ?: ArrayList<String>())
        val maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, Int.MAX_VALUE)
        Thread {
            for (uri in uris) {
                if (paths.size >= maxCount) break
                try {
                    paths.add(copyToCache(uri).absolutePath)
                } catch (e: IOException) {
                    Log.e(TAG, "Could not copy $uri", e)
                }
            }
            runOnUiThread {
                setResult(RESULT_OK, Intent().putStringArrayListExtra(intent.getStringExtra(EXTRA_RESULT_KEY), paths))
                finish()
            }
        }.start()
    }

    /** The file keeps the name the provider gives; each Uri has its own folder, so equal names don't collide. */
    private fun copyToCache(uri: Uri): File {
        val dir = File(cacheDir, "picked/" + Integer.toHexString(uri.toString().hashCode()))
        dir.mkdirs()
        val file = File(dir, displayName(uri))
        val input = contentResolver.openInputStream(uri) ?: throw IOException("No stream for $uri")
        input.use { source ->
            FileOutputStream(file).use { source.copyTo(it) }
        }
        return file
    }

    private fun displayName(uri: Uri): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)
                if (!name.isNullOrEmpty()) return name
            }
        }
        return uri.lastPathSegment ?: "file"
    }
}
