/*
 * Generic Gson envelope for a server reply: status, paging meta, a message and a payload of the
 * caller's type T, each of which may be null.
 */
package ua.nordemex.mvp.model.entity.dto.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Response<T>(
    @Expose
    @SerializedName("status")
    val status: Status? = null,
    @Expose
    @SerializedName("meta")
    val meta: Meta? = null,
    @Expose
    @SerializedName("message")
    val message: String? = null,
    @Expose
    @SerializedName("data")
    val data: T? = null
)
