package ua.nordemex.mvp.model.entity.dto.service

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServiceRequest {

    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * Present when the request also signed the client in.
     */
    @SerializedName("token")
    @Expose
    var token: String? = null
}
