// Stand-in for droidninja FilePicker 2.x's FilePickerBuilder: pickPhoto and pickFile hand on to the system's pickers
// (ACTION_GET_CONTENT for images, ACTION_OPEN_DOCUMENT for the document types) through FilePickerActivity, which
// returns the chosen files' paths to the calling activity: request code 233 with extra "SELECTED_PHOTOS", or 234 with
// "SELECTED_DOCS", each an ArrayList<String>. At most maxCount paths come back, the selected files first.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import java.net.URLConnection

class FilePickerBuilder {

    private var maxCount = DEFAULT_MAX_COUNT
    private var selectedFiles = ArrayList<String>()
    private var docSupport = true
    private val fileTypes = LinkedHashSet<String>()
    private var title: String? = null

    companion object {
        const val REQUEST_CODE_PHOTO = 233
        const val REQUEST_CODE_DOC = 234
        const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
        const val KEY_SELECTED_DOCS = "SELECTED_DOCS"

        private const val DEFAULT_MAX_COUNT = 9
        private val DOC_EXTENSIONS = arrayOf("pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt")

        val instance: FilePickerBuilder
            get() = FilePickerBuilder()
    }

    fun setMaxCount(maxCount: Int): FilePickerBuilder {
        this.maxCount = maxCount
        return this
    }

    fun setSelectedFiles(selectedFiles: ArrayList<String>): FilePickerBuilder {
        this.selectedFiles = selectedFiles
        return this
    }

    /** With true (the default) pickFile also offers the common document types. */
    fun enableDocSupport(status: Boolean): FilePickerBuilder {
        docSupport = status
        return this
    }

    /** Offers files with these extensions in pickFile; the title and icon named the type in the library's own list. */
    fun addFileSupport(title: String, extensions: Array<String>, drawable: Int): FilePickerBuilder {
        fileTypes.addAll(extensions)
        return this
    }

    /** The system pickers draw their own screens, so there is nothing for this theme to style. */
    fun setActivityTheme(theme: Int): FilePickerBuilder {
        return this
    }

    /** The title of the chooser that pickPhoto shows. */
    fun setActivityTitle(title: String): FilePickerBuilder {
        this.title = title
        return this
    }

    /** The system picker has no camera tile to show or hide; the app takes photos through ImageCaptureManager. */
    fun enableCameraSupport(status: Boolean): FilePickerBuilder {
        return this
    }

    fun pickPhoto(context: Activity) {
        val pick = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        start(context, Intent.createChooser(pick, title), REQUEST_CODE_PHOTO, KEY_SELECTED_MEDIA)
    }

    fun pickFile(context: Activity) {
        val extensions = LinkedHashSet<String>()
        if (docSupport) extensions.addAll(DOC_EXTENSIONS)
        extensions.addAll(fileTypes)
        val mimeTypes = extensions.mapNotNull { URLConnection.guessContentTypeFromName("file.$it") }.distinct()
        val pick = Intent(Intent.ACTION_OPEN_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        if (mimeTypes.size == 1) {
            pick.type = mimeTypes[0]
        } else {
            pick.type = "*/*"
            if (mimeTypes.isNotEmpty()) pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }
        start(context, pick, REQUEST_CODE_DOC, KEY_SELECTED_DOCS)
    }

    private fun start(context: Activity, pick: Intent, requestCode: Int, resultKey: String) {
        val intent = Intent(context, FilePickerActivity::class.java)
            .putExtra(FilePickerActivity.EXTRA_PICK_INTENT, pick)
            .putExtra(FilePickerActivity.EXTRA_RESULT_KEY, resultKey)
            .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
            .putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles)
        context.startActivityForResult(intent, requestCode)
    }
}
