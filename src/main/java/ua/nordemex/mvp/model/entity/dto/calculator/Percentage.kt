/*
 * Serializable set of three nullable values, vat, excise and toll, each Gson-mapped from the JSON
 * key of the same name.
 */
package ua.nordemex.mvp.model.entity.dto.calculator

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class Percentage(
		@Expose
		@SerializedName("vat")
		var vat: Double? = null,
		@Expose
		@SerializedName("excise")
		var excise: Double? = null,
		@Expose
		@SerializedName("toll")
		var toll: Double? = null
) : Serializable
