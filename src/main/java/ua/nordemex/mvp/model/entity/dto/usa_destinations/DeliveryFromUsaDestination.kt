/*
 * Holds one US delivery destination as Gson reads it from JSON, with each property bound to its
 * wire key by @SerializedName; Serializable allows Java serialization.
 */
package ua.nordemex.mvp.model.entity.dto.usa_destinations

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class DeliveryFromUsaDestination(
    @SerializedName("id") var destinationId: Long,
    @SerializedName("state") var stateName: String?,
    @SerializedName("state_short") var stateShortName: String?,
    @SerializedName("city") var cityName: String?,
    @SerializedName("zip") var zip: String?,
    @SerializedName("zip_alt") var zipAlt: String?,
    @SerializedName("title") var title: String?
) : Serializable
