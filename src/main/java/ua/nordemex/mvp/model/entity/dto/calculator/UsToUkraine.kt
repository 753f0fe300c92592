/*
 * Holds the cost breakdown nested under the us_to_ukraine key of a calculator Result. It has
 * price_ amounts for each stage plus sum_ amounts for auction, delivery and customs.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * All amounts are nullable Doubles that default to null, so an absent key stays null and callers
 * must check for null before doing arithmetic. It is Serializable so it can travel inside the
 * Serializable Result.
 */
class UsToUkraine(
        @SerializedName("price_buy") @Expose var priceBuy: Double? = null,
        @SerializedName("price_bid") @Expose var priceBid: Double? = null,
        @SerializedName("price_takeout") @Expose var priceTakeout: Double? = null,
        @SerializedName("price_to_port") @Expose var priceToPort: Double? = null,
        @SerializedName("price_to_eu") @Expose var priceToEu: Double? = null,
        @SerializedName("price_delivery") @Expose var priceDelivery: Double? = null,
        @SerializedName("price_expedition") @Expose var priceExpedition: Double? = null,
        @SerializedName("price_ukraine") @Expose var priceUkraine: Double? = null,
        @SerializedName("price_broker") @Expose var priceBroker: Double? = null,
        @SerializedName("price_wah") @Expose var priceWah: Double? = null,
        @SerializedName("sum_auction") @Expose var sumAuction: Double? = null,
        @SerializedName("sum_delivery") @Expose var sumDelivery: Double? = null,
        @SerializedName("sum_customs") @Expose var sumCustoms: Double? = null
) : Serializable
