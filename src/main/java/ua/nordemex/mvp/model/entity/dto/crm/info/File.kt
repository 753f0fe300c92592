/*
 * Gson model of a comment's attachment: its id, the name to show and the link it is fetched from,
 * each nullable.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class File {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("secure_link")
    @Expose
    var secureLink: String? = null
}
