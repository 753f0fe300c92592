/*
 * Models an order that Gson builds from camelCase JSON and that a multi-type list adapter shows as
 * a progress item. Progress comes from comparing orderStageIndex against orderStages.
 * completeStageCount counts the stages below the index, and completePercent turns that count into
 * a truncated percentage. isShowFeedbackDialog is true only when the index points at the last
 * stage.
 */
package ua.nordemex.mvp.model.entity.dto.order

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Order : MultiItemEntity {

    @SerializedName("lastModifiedDate")
    @Expose
    var lastModifiedDate: String? = null

    @SerializedName("managerComment")
    @Expose
    var managerComment: String? = null

    @SerializedName("managerFirstName")
    @Expose
    var managerFirstName: String? = null

    @SerializedName("managerLastName")
    @Expose
    var managerLastName: String? = null

    @SerializedName("managerPhotoUrl")
    @Expose
    var managerPhotoUrl: String? = null

    @SerializedName("managerWorkPosition")
    @Expose
    var managerWorkPosition: String? = null

    @SerializedName("orderDetails")
    @Expose
    var orderDetails: String? = null

    @SerializedName("orderId")
    @Expose
    var orderId: String? = null

    @SerializedName("orderStageIndex")
    @Expose
    var orderStageIndex: Int? = null

    @SerializedName("orderStages")
    @Expose
    var orderStages: List<OrderStage>? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("successfulDealImageUrl")
    @Expose
    var successfulDealImageUrl: String? = null

    @SerializedName("userComment")
    @Expose
    var userComment: Comment? = null

    @SerializedName("userName")
    @Expose
    var userName: String? = null

    /**
     * Example: with 4 stages, index 3 gives true, and index 4 or a null list gives false. An empty
     * list makes size-1 equal -1, which a non-negative index never matches.
     */
    val isShowFeedbackDialog: Boolean
        get() = orderStages != null && orderStageIndex != null && orderStageIndex == orderStages!!.size - 1

    /**
     * A null name part shows as the text null, because string templates don't skip nulls.
     */
    fun managerName(): String {
        return "$managerFirstName $managerLastName"
    }

    /**
     * Integer division truncates before conversion: 2 of 3 stages gives 66.0, not 66.67. No
     * stages give 0.0.
     */
    fun completePercent(): Double {
        return if (!orderStages.isNullOrEmpty()) {
            (100 * completeStageCount() / orderStages!!.size).toDouble()
        } else 0.0

    }

    fun completeStageCount(): Int {
        var count = 0
        if (orderStages == null) return 0

        // This counts stages before orderStageIndex, capped at the list size; a null index counts
        // as 0.
        for ((i, _) in orderStages!!.withIndex()) {
            if (i < (orderStageIndex ?: 0)) count++
        }
        return count
    }

    /**
     * Always returns TYPE_PROGRESS, so TYPE_NEW is never returned from here.
     */
    override fun getItemType(): Int {
        return TYPE_PROGRESS
    }

    companion object {

        const val TYPE_NEW = 0
        const val TYPE_PROGRESS = 1
    }
}
