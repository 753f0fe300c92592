/*
 * Tells the adapter's diff which comments are the same entry, by id, and whether a matched entry
 * must be redrawn.
 */
package ua.nordemex.ui.adapter.diff

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import ua.nordemex.mvp.model.entity.dto.crm.info.Comment

class CommentsDiffUtil(newList: List<Comment>?) :
    BaseQuickDiffCallback<Comment>(newList) {

    override fun areItemsTheSame(oldItem: Comment, newItem: Comment): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Creation time, content and author id decide it; a null author on both sides compares equal.
     */
    override fun areContentsTheSame(oldItem: Comment, newItem: Comment): Boolean {
        return oldItem.createdAt == newItem.createdAt &&
                oldItem.content == newItem.content &&
                oldItem.author?.id == newItem.author?.id
    }
}
