/*
 * Gson model of the auth tokens returned at startup; both stay null when absent, and the class is
 * open for subclassing.
 */
package ua.nordemex.mvp.model.entity.dto.init

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Auth(
    @SerializedName("session_token")
    @Expose
    val appSessionToken: String? = null,

    @SerializedName("token")
    @Expose
    val authToken: String? = null

)
