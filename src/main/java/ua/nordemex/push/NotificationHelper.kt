/*
 * Builds and posts local notifications on one default channel, downloading remote images first
 * when a notification names them. show posts directly when no image URLs are left. Otherwise
 * DownloadBitmapTask fetches a bitmap off the main thread, and onPostExecute stores it on the same
 * PushNotification, clears the URL it used and calls show again, which now posts directly. The
 * channel is created in init, so on Android 8 and later it exists before the first notify.
 */
package ua.nordemex.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.AsyncTask
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random

import ua.nordemex.R

class NotificationHelper(ctx: Context) : ContextWrapper(ctx) {
    private val manager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        createChannel()
    }

    fun show(push: PushNotification) {
        if (push.attachImageUrl == null && push.userAvatarUrl == null) {
            // The random id is both the PendingIntent request code and the intent action, so each
            // PendingIntent is distinct and cannot reuse another notification's extras such as
            // bundle_id.
            val id = Random().nextInt()
            // Reading intent through its getter also applies the clear-top and single-top flags.
            push.intent?.action = id.toString()
            val contentIntent = PendingIntent.getActivity(applicationContext, id, push.intent, 0)
            val builder = NotificationCompat.Builder(applicationContext, PRIMARY_CHANNEL)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSmallIcon(getSmallIcon())
                .setColor(getColor())
                .setContentTitle(push.title)
                .setContentText(HtmlCompat.fromHtml(push.message.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setContentIntent(contentIntent)

            if (push.userAvatarBitmap != null) {
                builder.setLargeIcon(push.userAvatarBitmap)
            }
            // A downloaded attachment switches to the big-picture style; without one, the expanded
            // view shows the full HTML text.
            if (push.attachImageBitmap != null) {
                val bigPictureStyle = NotificationCompat.BigPictureStyle()
                bigPictureStyle.setBigContentTitle(push.title)
                bigPictureStyle.setSummaryText(push.message)
                bigPictureStyle.bigPicture(push.attachImageBitmap)
                builder.setStyle(bigPictureStyle)
            } else {
                val bigText = NotificationCompat.BigTextStyle()
                val text = HtmlCompat.fromHtml(push.message.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                bigText.bigText(text)
                builder.setStyle(bigText)
            }
            // Because the id is fixed per PushNotification, a repeated show for the same instance
            // replaces its notification instead of adding one.
            notify(push.notificationId, builder)
        } else {
            DownloadBitmapTask(push).execute(push.attachImageUrl)
        }
    }

    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val name = getString(R.string.app_name)
            val channel = NotificationChannel(PRIMARY_CHANNEL, name, importance)
            channel.lightColor = getColor()
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            manager.createNotificationChannel(channel)
        }
    }

    private fun notify(id: Int, notification: NotificationCompat.Builder) = manager.notify(id, notification.build())

    private fun getColor() = ContextCompat.getColor(applicationContext, R.color.primary_light)

    fun deleteAll() = manager.cancelAll()
    fun delete(id: Int) = manager.cancel(id)

    /**
     * Crops to a circle with its centre at the middle of the bitmap and a radius of half the
     * width: for 100x100 the centre is (50,50) and the radius is 50. SRC_IN keeps bitmap pixels
     * only inside the circle, and the corners stay transparent from the clear fill.
     */
    private fun circledBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        var canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawCircle(bitmap.width.div(2).toFloat(), bitmap.height.div(2).toFloat(), bitmap.width.div(2).toFloat(), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }


    private fun getSmallIcon(): Int {
        return R.drawable.ic_wah_notification
    }


    companion object {
        val PRIMARY_CHANNEL: String = "default"
        val WORKER_CHANNEL: String = "worker"
    }

    inner class DownloadBitmapTask(private val remoteNotification: PushNotification) : AsyncTask<String, Void, Bitmap>() {
        override fun doInBackground(vararg urls: String): Bitmap? {
            return try {
                var url: URL? = null
                // When both URLs are set, the avatar URL replaces the attachment one, so each pass
                // fetches only one image.
                if (remoteNotification.attachImageUrl != null) {
                    url = URL(remoteNotification.attachImageUrl)
                }
                if (remoteNotification.userAvatarUrl != null) {
                    url = URL(remoteNotification.userAvatarUrl)
                }
                val connection = url?.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                // The stream is closed and the connection released once the image is decoded.
                connection.inputStream.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
            } catch (e: IOException) {
                // An IO failure gives a null bitmap, but onPostExecute still clears the URLs, so
                // the notification is shown without the image and the download is not retried.
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // Clearing each used URL is what ends the loop: the next show call sees both URLs null
            // and builds the notification.
            if (remoteNotification.attachImageUrl != null) {
                remoteNotification.attachImageUrl = null
                remoteNotification.attachImageBitmap = result
            }
            if (remoteNotification.userAvatarUrl != null) {
                remoteNotification.userAvatarUrl = null
                // Only a non-null avatar is circled; a failed avatar download leaves
                // userAvatarBitmap null, so no large icon is set.
                if (result != null) {
                    remoteNotification.userAvatarBitmap = circledBitmap(result)
                }
            }
            show(remoteNotification)
        }
    }
}
