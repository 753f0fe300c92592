/*
 * Gson model of one service line in a request, with creator, parent id, money fields, status and
 * title; each annotated field stays null when its key is absent.
 */
package ua.nordemex.mvp.model.entity.dto.crm.info

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ua.nordemex.mvp.model.entity.dto.crm.Status

class RequestService {

    @SerializedName("creator")
    @Expose
    var creator: User? = null

    @SerializedName("crm_request_service_parent_id")
    @Expose
    var crmRequestServiceParentId: String? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("discount_percentage")
    @Expose
    var discountPercentage: Double? = null

    @SerializedName("not_paid_amount")
    @Expose
    var notPaidAmount: Double? = null

    @SerializedName("price")
    @Expose
    var price: Double? = null

    @SerializedName("status")
    @Expose
    var status: Status? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    /**
     * It carries no SerializedName or Expose, and starts as an empty mutable list. A Gson instance
     * that only reads Exposed fields never fills it from JSON.
     */
    var companionServices: List<RequestService> = mutableListOf()

}
