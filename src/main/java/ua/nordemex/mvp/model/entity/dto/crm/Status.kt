/*
 * Gson model of a CRM status: a Type parsed from its lowercase wire name, a display title and an
 * update time kept as a raw string.
 */
package ua.nordemex.mvp.model.entity.dto.crm

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Status {

    @SerializedName("name")
    @Expose
    var name: Type? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    enum class Type {
        @SerializedName("new")
        NEW,
        @SerializedName("processing")
        PROCESSING,
        @SerializedName("agreement")
        AGREEMENT,
        @SerializedName("waiting")
        WAITING,
        @SerializedName("provided")
        PROVIDED,
        @SerializedName("closed")
        CLOSED,
        /**
         * Gson leaves name null for a wire value that matches none of these names, instead of
         * failing.
         */
        @SerializedName("closed_unsuccessfully")
        CLOSED_UNSUCCESSFULLY
    }
}
