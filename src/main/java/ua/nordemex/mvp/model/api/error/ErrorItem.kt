package ua.nordemex.mvp.model.api.error

import com.google.gson.annotations.SerializedName
import com.galmeren.eu.domain.api.error.ErrorMeta

/**
 * Представление{@link ua.nordemex.mvp.model.api.error.ErrorItem ErrorItem} конкретной ошибки.
 *
 * {@link #code code} - код ошибки.Может совпадать с HTTP-кодом.
 *
 * {@link #title title} - бизнесовая ошибка.
 *
 * {@code meta} - {@link com.galmeren.eu.domain.api.error.ErrorMeta ErrorMeta} дополнительные сведения об
 * ошибке.
 */
data class ErrorItem(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("meta")
    var meta: ErrorMeta? = null
)
