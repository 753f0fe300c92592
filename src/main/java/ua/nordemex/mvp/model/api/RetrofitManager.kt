/*
 * Builds Retrofit instances that return RxJava 2 types and parse JSON with Gson over an OkHttp
 * client that adds auth, keeps cookies and logs only in debuggable builds. Each getRetrofit call
 * builds a new OkHttp client, so instances share no connection pool.
 */
package ua.nordemex.mvp.model.api

import android.content.pm.ApplicationInfo

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.api.w24.AuthInterceptor

object  RetrofitManager {

    /**
     * Retrofit rejects a baseUrl without a trailing slash, and relative paths such as
     * Api.ADD_COMMENT resolve against it.
     */
    fun getRetrofit(baseUrl: String): Retrofit {
        val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        return retrofit
    }

    private fun getOkHttpClient(): OkHttpClient {

        val interceptor = HttpLoggingInterceptor()
        // BODY logs the headers and the full request and response bodies, so only a debuggable
        // build logs at all.
        val debuggable = WAHApplication.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        interceptor.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        // AuthInterceptor is added before the logging interceptor, so the logged request already
        // carries whatever it adds.
        val okHttpClient: OkHttpClient.Builder = OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor())
                .cookieJar(WebviewCookieHandler())
                .addInterceptor(interceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)

        return okHttpClient.build()
    }

}
