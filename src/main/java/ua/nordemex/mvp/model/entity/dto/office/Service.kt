/*
 * Gson model of one service an office offers: an HTML description, icon and image addresses and a
 * secondary flag. A local active flag, changed only through setActive, sits beside the JSON
 * fields.
 */
package ua.nordemex.mvp.model.entity.dto.office

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Service {

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("short_name")
    @Expose
    var shortName: String? = null

    /**
     * HTML markup.
     */
    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("icon_url")
    @Expose
    var iconUrl: String? = null

    @SerializedName("image_url")
    @Expose
    var imageUrl: String? = null

    /**
     * Nullable, so a missing key can be told apart from false.
     */
    @SerializedName("is_secondary")
    @Expose
    var isSecondary: Boolean? = null

    private var isActive: Boolean = false

    fun setActive(active: Boolean) {
        isActive = active
    }
}
