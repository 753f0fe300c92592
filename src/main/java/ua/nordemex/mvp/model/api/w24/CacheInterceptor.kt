/*
 * When the device reports no network, the request is switched to FORCE_CACHE, so OkHttp answers
 * from its cache instead of going to the network.
 */
package ua.nordemex.mvp.model.api.w24

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import ua.nordemex.WAHApplication
import ua.nordemex.utils.NetworkUtil

class CacheInterceptor() : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        var request: Request = chain.request()

        if (!NetworkUtil.isNetworkAvailable(WAHApplication.getContext())) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
        }

        val response: Response = chain.proceed(request)

        // The network check is repeated after proceeding, so the branch below follows the state at
        // response time.
        if (NetworkUtil.isNetworkAvailable(WAHApplication.getContext())) {
            val maxAge = 0; // no cache reuse while online
            response.newBuilder().header("Cache-Control", "public, max-age=$maxAge")
                .removeHeader("Pragma").build()
        } else {
            // 60 * 60 * 24 * 28 = 2,419,200 seconds.
            val maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
            response.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                .removeHeader("Pragma").build()
        }

        return response
    }
}
