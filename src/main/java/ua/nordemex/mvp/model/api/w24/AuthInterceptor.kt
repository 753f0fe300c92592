/*
 * Adds app, session, auth, locale and platform headers, read from stored preferences on every
 * call, to each outgoing request. Requests whose URL starts with the backend prefix checked in
 * intercept are sent unchanged.
 */
package ua.nordemex.mvp.model.api.w24

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import ua.nordemex.utils.Preference

class AuthInterceptor() : Interceptor {

    companion object {
        const val AUTHORIZATION = "Authorization"
    }

    private var lang: String by Preference("pref_language", "uk")
    private var sessionToken: String by Preference("pref_session_token", "")
    private var authToken: String by Preference("pref_wah_app_token", "")
    private val headersW24 get() = mapOf(
        "X-Webex24-AppID" to "YOUR_APP_ID", "X-Webex24-SessionToken" to sessionToken
    )

    private val headersWAH get() = mapOf(
        "Authorization" to "Bearer $authToken",
        "X-Language-Locale" to lang,
        "X-Source" to "app-wah",
        "X-Platform" to "android"
    )

    override fun intercept(chain: Interceptor.Chain): Response {

        val request: Request = chain.request()
        val builder: Request.Builder = request.newBuilder()
        val url = request.url.toString()
        if (!url.startsWith("https://app-backend.example")) {
            addHeader(builder, headersW24.toMutableMap())
            // The second map is applied last, so header() lets its values replace any same-named
            // ones from the first.
            addHeader(builder, headersWAH.toMutableMap())
        }
        return chain.proceed(builder.build())
    }

    private fun addHeader(builder: Request.Builder, headers: MutableMap<String, String>) {
        // With no auth token the Authorization value is blanked, so the loop skips it rather than
        // sending "Bearer ". A blank session token is skipped the same way.
        if (authToken.isBlank()) headers[AUTHORIZATION] = ""
        for ((key, value) in headers) {
            if (value.isNotBlank()) {
                builder.header(key, value)
            }
        }
    }
}
