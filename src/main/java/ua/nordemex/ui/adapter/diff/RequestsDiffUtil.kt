/*
 * Diff callback for request lists: rows match by id, and a matched row is redrawn only when its
 * name, title, status name or status update time differs.
 */
package ua.nordemex.ui.adapter.diff

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import ua.nordemex.mvp.model.entity.dto.crm.Request

class RequestsDiffUtil(list: List<Request>) : BaseQuickDiffCallback<Request>(list) {

    override fun areItemsTheSame(oldItem: Request, newItem: Request): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Safe calls make two requests with a null status equal on both status fields.
     */
    override fun areContentsTheSame(oldItem: Request, newItem: Request): Boolean {
        return oldItem.name == newItem.name &&
                oldItem.title == newItem.title &&
                oldItem.status?.name == newItem.status?.name &&
                oldItem.status?.updatedAt == newItem.status?.updatedAt
    }
}
