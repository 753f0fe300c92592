package ua.nordemex.mvp.model.entity.vo

import java.io.Serializable

/**
 * Only key lacks a default, so it must always be passed, possibly as null.
 */
data class CalculationTag (
        var title: String? = null,
        var icon: Int = 0,
        var text: String? = null,
        var key: String?
): Serializable {
    val imageIdResource get() = icon
    val valueParam get() = text
}
