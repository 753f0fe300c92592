/*
 * Gson target for an error body; its errors list stays null when the key is missing.
 */
package ua.nordemex.mvp.model.entity.dto.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ua.nordemex.mvp.model.api.error.ErrorItem

class ServerError {

		@Expose
		@SerializedName("errors")
		var errors: List<ErrorItem>? = null

}
