/*
 * Generic Gson envelope pairing a response code and message with a typed data payload, all
 * nullable.
 */
package ua.nordemex.mvp.model.entity.dto.vin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class ProviderData<T>(
        @Expose @SerializedName("code") val code: String? = null,
        @Expose @SerializedName("message") val message: String? = null,
        @Expose @SerializedName("data") val data: T?
)
