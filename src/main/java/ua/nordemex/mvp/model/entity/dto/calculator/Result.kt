/*
 * Holds one calculator result that Gson reads from JSON: nullable cost, tax and fee amounts, two
 * nested breakdowns and two totals. It is Serializable so the whole tree can be passed around as
 * one object.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every property defaults to null, so a key missing from the response leaves its property null.
 * The property totalInUaNumbers is read from the JSON key total, not from a key that matches its
 * name.
 */
open class Result(
        @SerializedName("vmd_cost") @Expose var vmdCost: Double? = null,
        @SerializedName("spec") @Expose var spec: Double? = null,
        @SerializedName("excise") @Expose var excise: Double? = null,
        @SerializedName("vat") @Expose var vat: Double? = null,
        @SerializedName("certificate") @Expose var certificate: Double? = null,
        @SerializedName("service") @Expose var service: Double? = null,
        @SerializedName("pension") @Expose var pension: Double? = null,
        @SerializedName("toll") @Expose var toll: Double? = null,
        @SerializedName("percentage") @Expose var percentage: Percentage? = null,
        @SerializedName("us_to_ukraine") @Expose var usaToUkraine: UsToUkraine? = null,
        @SerializedName("total") @Expose var totalInUaNumbers: Double? = null,
        @SerializedName("total_in_ukraine") @Expose var totalInUkraine: Double? = null
) : Serializable
