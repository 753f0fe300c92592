package ua.nordemex.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ImageLoader {

    companion object {
        private val client = OkHttpClient()
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * Downloads on OkHttp's threads and sets the image on the main thread. onLoaded runs there
         * once loading ends, also when it failed (the view then keeps its image). A null, blank or
         * malformed url loads nothing.
         */
        fun load(view: ImageView, url: String?, onLoaded: (() -> Unit)? = null) {
            val httpUrl = url?.trim()?.toHttpUrlOrNull() ?: return
            client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    deliver(view, null, onLoaded)
                }

                override fun onResponse(call: Call, response: Response) {
                    val bitmap = response.use { if (it.isSuccessful) BitmapFactory.decodeStream(it.body?.byteStream()) else null }
                    deliver(view, bitmap, onLoaded)
                }
            })
        }

        private fun deliver(view: ImageView, bitmap: Bitmap?, onLoaded: (() -> Unit)?) {
            mainHandler.post {
                if (bitmap != null) view.setImageBitmap(bitmap)
                onLoaded?.invoke()
            }
        }
    }
}
