package ua.nordemex.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

class ViewUtils {

    companion object {
        /**
         * Draws the drawable at its own size; one without a size (or null) gives a 1x1 bitmap.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap {
            val width = (drawable?.intrinsicWidth ?: 0).coerceAtLeast(1)
            val height = (drawable?.intrinsicHeight ?: 0).coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable?.let {
                val canvas = Canvas(bitmap)
                it.setBounds(0, 0, canvas.width, canvas.height)
                it.draw(canvas)
            }
            return bitmap
        }
    }
}
