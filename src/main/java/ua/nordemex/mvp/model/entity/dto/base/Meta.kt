/*
 * Gson-mapped pair of neighbouring item ids from a response's meta block; each stays null when
 * absent.
 */
package ua.nordemex.mvp.model.entity.dto.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Meta(
		@Expose
		@SerializedName("previous_item_id")
		var previousItemId: String? = null,
		@Expose
		@SerializedName("next_item_id")
		var nextItemId: String? = null)
