/*
 * Appends a lang query parameter, taken from the stored language preference with "uk" as its
 * default, to the URL of every request.
 */
package ua.nordemex.mvp.model.api.w24

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import ua.nordemex.utils.Preference

class QueryInterceptor : Interceptor {

    private var lang: String by Preference("pref_language", "uk")

    override fun intercept(chain: Interceptor.Chain): Response {

        val request: Request = chain.request()
        // addQueryParameter appends, so a URL that already has lang ends up with two.
        val url: HttpUrl = request.url.newBuilder()
            .addQueryParameter("lang", lang)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())

    }

}
