package ua.nordemex.mvp.model.entity.vo

import java.io.Serializable

/**
 * Only apiKey lacks a default, so it must always be passed, possibly as null.
 */
data class CalculationTag (
        var title: String? = null,
        var imageIdResource: Int = 0,
        var valueParam: String? = null,
        var apiKey: String?
): Serializable
