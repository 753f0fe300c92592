/*
 * Binds request cards with a title, id, status name, coloured status icon, message count, last
 * status update date and an unread highlight. convert fills each row from its Request, handing the
 * unread look to updateUiForUnread and the status colour to colorByStatus. markReadComments clears
 * a row's unread count, so the next bind draws it as read.
 */
package ua.nordemex.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.crm.Request
import ua.nordemex.mvp.model.entity.dto.crm.Status
import ua.nordemex.utils.DateUtils
import ua.nordemex.utils.setTint

class RequestAdapter(data: List<Request>) : BaseQuickAdapter<Request, BaseViewHolder>(R.layout.list_item_request, data) {

    override fun convert(helper: BaseViewHolder, item: Request?) {
        helper.setText(R.id.title, item?.title)
        helper.setText(R.id.order_number, "\u2116${item?.id}")
        helper.setText(R.id.status, item?.status?.title)
        helper.setText(R.id.tv_message_count, item?.chatMessagesCount.toString())
        helper.setImageResource(R.id.status_icon, colorByStatus(item?.status))
        // NEW requests use their own update-date string, and every other status shares one; both
        // are filled with the formatted status update time.
        if (item?.status?.name == Status.Type.NEW) {
            helper.setText(R.id.date_update, mContext.getString(R.string.request_new_update_at, DateUtils.formatted(item?.status?.updatedAt)))
        } else {
            helper.setText(R.id.date_update, mContext.getString(R.string.request_update_at,
                    DateUtils.formatted(item?.status?.updatedAt)))
        }

        // Null and zero both count as read; for example, 2 unread messages give true and 0 gives
        // false.
        val hasUnread = item?.unreadMessagesCount != null && item.unreadMessagesCount != 0
        updateUiForUnread(helper, hasUnread)
    }

    /**
     * Changes the shown item in place and passes it back through setData for the same position, so
     * that row is bound again; a null item leaves everything unchanged.
     */
    fun markReadComments(position: Int) {
        val item = getItem(position)
        item?.unreadMessagesCount = 0
        setData(position, item ?: return)
    }

    private fun updateUiForUnread(helper: BaseViewHolder, hasUnread: Boolean) {
        if (hasUnread) {
            helper.setBackgroundRes(R.id.layout_request, R.drawable.draw_unread_request_bg)
            helper.setTextColor(R.id.tv_message_count,
                    ContextCompat.getColor(mContext, R.color.primary))
            helper.getView<ImageView>(R.id.icon_messages).setTint(R.color.primary)
        } else {
            helper.setBackgroundColor(R.id.layout_request, Color.WHITE)
            helper.setTextColor(R.id.tv_message_count,
                    ContextCompat.getColor(mContext, R.color.secondary_text_light))
            helper.getView<ImageView>(R.id.icon_messages).setTint(R.color.secondary_text_light)
        }
    }

    /**
     * Maps a status to a colour resource; a null status or one not listed gets the closed colour.
     */
    private fun colorByStatus(status: Status?) = when (status?.name) {
        Status.Type.NEW -> R.color.status_new
        Status.Type.PROCESSING -> R.color.status_processing
        Status.Type.AGREEMENT -> R.color.status_agreement
        Status.Type.WAITING -> R.color.status_waiting
        Status.Type.PROVIDED -> R.color.status_provided
        Status.Type.CLOSED_UNSUCCESSFULLY -> R.color.status_closed_unsuccessfully
        Status.Type.CLOSED -> R.color.status_closed
        else -> R.color.status_closed
    }
}
