/*
 * Gson model of a comment's author. The photo is kept as the raw JSON string, and any field may be
 * null.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("surname")
    @Expose
    var surname: String? = null

    @SerializedName("photo")
    @Expose
    var photo: String? = null
}
