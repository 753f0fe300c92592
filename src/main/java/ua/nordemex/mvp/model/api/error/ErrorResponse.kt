package ua.nordemex.mvp.model.api.error

import com.google.gson.annotations.SerializedName

/**
 * Представление {@link ua.nordemex.mvp.model.api.error.ErrorResponse ErrorResponse} ошибок от сервера.
 */
class ErrorResponse {
    /**
     * Список конкретных ошибок List<{@link ua.nordemex.mvp.model.api.error.ErrorItem
     * ErrorItem}>.
     * <p/>
     * Содержит ошибку и дополнительные сведения через {@link com.galmeren.eu.domain.api.error.ErrorMeta}.
     */
    @SerializedName("errors")
    var errors: List<ErrorItem>? = null
}
