package ua.nordemex.mvp.model.api

import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the API cookies in the WebView cookie store, so HTTP calls and web views share one
 * session.
 */
class WebviewCookieHandler : CookieJar {

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val urlString = url.toString()
        for (cookie in cookies) {
            CookieManager.getInstance().setCookie(urlString, cookie.toString())
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // The store returns the cookies for the URL as one "name=value; name2=value2" string.
        val cookies = CookieManager.getInstance().getCookie(url.toString())
        if (cookies.isNullOrEmpty()) return emptyList()
        return cookies.split(";").mapNotNull { Cookie.parse(url, it.trim()) }
    }
}
