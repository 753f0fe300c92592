package ua.nordemex.utils.validator

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

class UrlValidator private constructor() {

    /**
     * True for an absolute http or https URL with a host, e.g. "https://site.example/car?id=1".
     */
    fun isValid(value: String): Boolean {
        val uri = try {
            URI(value)
        } catch (e: URISyntaxException) {
            return false
        }
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        return (scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()
    }

    companion object {
        private val instance = UrlValidator()

        fun getInstance() = instance
    }
}
