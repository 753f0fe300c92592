/*
 * Vindecoder result: JSON key code fills vin, and data is a nested string map defaulting to empty.
 */
package ua.nordemex.mvp.model.entity.dto.vin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class VindecoderBase constructor(
        @Expose @SerializedName("code") val vin: String? = null,
        @Expose @SerializedName("data") val data: Map<String, Map<String, String>>? = mapOf()
)
