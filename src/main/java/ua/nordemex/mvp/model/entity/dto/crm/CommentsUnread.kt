/*
 * Gson model of unread comment counts: a per-module count map keyed by Type, plus an overall total
 * that defaults to 0.
 */
package ua.nordemex.mvp.model.entity.dto.crm

import com.google.gson.annotations.SerializedName

data class CommentsUnread(
    @SerializedName("modules")
    var modules: Map<CommentsUnread.Type, Int>? = null,
    @SerializedName("total")
    var total: Int = 0
) {

    enum class Type {
        @SerializedName("crm-requests")
        PURCHASES
    }

}
