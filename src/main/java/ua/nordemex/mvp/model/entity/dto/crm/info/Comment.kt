/*
 * Gson model of one comment on a request: HTML content, its author as a User, the creation time
 * kept as text, and the attached Files. Every field may be null.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Comment {

    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * HTML markup.
     */
    @SerializedName("content")
    @Expose
    var content: String? = null

    @SerializedName("author")
    @Expose
    var author: User? = null

    /**
     * In the form yyyy-MM-dd'T'HH:mm:ssZ (see toDateFormatted).
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("files")
    @Expose
    var files: List<File>? = null
}
