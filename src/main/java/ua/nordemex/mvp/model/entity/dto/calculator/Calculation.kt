/*
 * Serializable holder for two Result blocks and currency data.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON key data fills currencyInfo, while queryParams has no Gson annotations and starts as an
 * empty HashMap.
 */
open class Calculation(
		@Expose
		@SerializedName("legal")
		var legal: Result? = null,
		@Expose
		@SerializedName("legal50")
		var legal50: Result? = null,
		@Expose
		@SerializedName("data")
		var currencyInfo: CurrencyInfo? = null,
		var queryParams: Map<String, String> = HashMap()
) : Serializable
