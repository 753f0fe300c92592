/*
 * Binds chat-style comment rows, each showing HTML content, the author's name and the date. A
 * comment with an author id shows the author's block and photo on an incoming bubble, and one
 * without shows an outgoing bubble. Each file attached to a comment is inflated as a tappable
 * label, and a tap hands that file to the callback given to the constructor.
 */
package ua.nordemex.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.crm.info.Comment
import ua.nordemex.mvp.model.entity.dto.crm.info.File
import ua.nordemex.utils.ImageLoader
import ua.nordemex.utils.toDateFormatted
import ua.nordemex.utils.toFullName

class CommentsAdapter(private val onOpenFileAction: (File) -> Unit) : BaseQuickAdapter<Comment, BaseViewHolder>(
        R.layout.list_item_comment, mutableListOf()) {

    override fun convert(helper: BaseViewHolder, item: Comment?) {

        // The content is parsed as HTML, so markup in the comment body is rendered as styled text
        // rather than shown as tags.
        helper.setText(R.id.comment_text, Html.fromHtml(item?.content))

        helper.setText(R.id.user_name, item?.author?.toFullName())
        helper.setText(R.id.date, item?.createdAt?.toDateFormatted())

        // Comments with a known author are shown as incoming messages with the author's block
        val groupVisibility = !item?.author?.id.isNullOrEmpty()
        // setGone shows the author block when the flag is true and removes it (GONE) when false.
        helper.setGone(R.id.group_author, groupVisibility)
        if (groupVisibility) {
            helper.setBackgroundRes(R.id.comment_container, R.drawable.chat_incoming)

            ImageLoader.load(helper.getView<ImageView>(R.id.photo), item?.author?.photo)
        } else {
            helper.setBackgroundRes(R.id.comment_container, R.drawable.chat_outcoming)
        }

        val attachmentContainer = helper.getView<LinearLayout>(R.id.attachment_container)
        // Recycled holders still hold the attachment views of the comment they showed before, so
        // the container is cleared first; otherwise files from earlier rows would pile up here.
        attachmentContainer.removeAllViews()
        if (!item?.files.isNullOrEmpty()) {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            item?.files?.forEach { file ->
                val vAttachmentFile = inflater.inflate(R.layout.partial_attach_comment_file, null, false)
                val label = vAttachmentFile.findViewById<TextView>(R.id.title)
                label.text = file.name
                // Each listener captures its own file, so tapping a label opens that file and not
                // the last one in the loop.
                vAttachmentFile.setOnClickListener { onOpenFileAction(file) }
                attachmentContainer.addView(vAttachmentFile)
            }
        }
    }
}
