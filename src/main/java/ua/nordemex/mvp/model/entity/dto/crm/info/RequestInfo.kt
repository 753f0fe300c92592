/*
 * Extends Request with the detail fields Gson fills from a request-info response: client name,
 * comments, the package-service flag, input data, manager and services, each staying null when its
 * key is absent.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ua.nordemex.mvp.model.entity.dto.crm.Request

class RequestInfo : Request() {

    @SerializedName("client_full_name")
    @Expose
    var clientFullName: String? = null

    @SerializedName("crm_comments")
    @Expose
    var comments: List<Comment>? = null

    /**
     * Nullable Boolean, so a missing key stays distinct from false.
     */
    @SerializedName("has_package_crm_service")
    @Expose
    var hasPackageCrmService: Boolean? = null

    @SerializedName("crm_request_input_data")
    @Expose
    var inputData: List<RequestInputData>? = null

    @SerializedName("manager")
    @Expose
    var manager: User? = null

    @SerializedName("crm_request_services")
    @Expose
    var services: List<RequestService>? = null
}
