/*
 * Lists attached file paths by file name, each row with a delete button whose clicks go to the
 * adapter's child-click listener.
 */
package ua.nordemex.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.io.File

import ua.nordemex.R

class FileAttachmentAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(
        R.layout.list_item_file, data) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        // Only the last path segment is shown; for example, "/storage/docs/report.pdf" shows as
        // "report.pdf".
        helper.setText(R.id.title, File(item).name)
        // Registers the delete button with the child-click mechanism, so removal is left to
        // whoever sets the adapter's child-click listener.
        helper.addOnClickListener(R.id.img_delete)
    }
}
