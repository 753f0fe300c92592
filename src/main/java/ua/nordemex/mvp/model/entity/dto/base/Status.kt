/*
 * Gson-mapped status block whose code and header are private, so Kotlin callers get no accessors
 * for them.
 */
package ua.nordemex.mvp.model.entity.dto.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Status(
		@Expose
		@SerializedName("code")
		private val code: Int? = null,
		@Expose
		@SerializedName("header")
		private val header: String? = null)
