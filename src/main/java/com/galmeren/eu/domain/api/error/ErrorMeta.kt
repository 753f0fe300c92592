/*
 * Gson model holding a "failed" map of string keys to string lists.
 */
package com.galmeren.eu.domain.api.error

import com.google.gson.annotations.SerializedName

data class ErrorMeta(
        @SerializedName("failed")
        var failed: Map<String, List<String>>? = null
)
