/*
 * Combined VIN search response that keeps each provider's section as a raw Gson JsonElement, left
 * unparsed here; vendor is the only nullable field with a default.
 */
package ua.nordemex.mvp.model.entity.dto.vin

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VinSearchResult constructor(
        @Expose @SerializedName("external") val externalJson: JsonElement,
        @Expose @SerializedName("elcat") val elcatJson: JsonElement,
        @Expose @SerializedName("vindecoder") val vindecoderJson: JsonElement,
        @Expose @SerializedName("vendor") val vendor: String? = null,
        @Expose @SerializedName("carinfo") val carinfoJson: JsonElement
)
