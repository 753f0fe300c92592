/*
 * Serializable choice of currency plus the two exchange rates between USD and EUR.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class CurrencyInfo(
		@Expose
		@SerializedName("currency")
		var currency: Type = Type.EUR,
		@Expose
		@SerializedName("usdeur")
		var usdeur: Double? = null,
		@Expose
		@SerializedName("eurusd")
		var eurusd: Double? = null
) : Serializable {
	/**
	 * The constants map to the JSON strings USD and EUR, and currency defaults to EUR.
	 */
	enum class Type {
		@SerializedName("USD") USD,
		@SerializedName("EUR") EUR
	}
}
