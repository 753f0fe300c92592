/*
 * Holds one notification's text, target intent and optional images while NotificationHelper fills
 * in the bitmaps and clears the URLs.
 */
package ua.nordemex.push

import android.content.Intent
import android.graphics.Bitmap

import java.util.Random

class PushNotification {

    var title: String? = null
    var message: String? = null
    var attachImageUrl: String? = null
    var userAvatarUrl: String? = null
    var intent: Intent? = null
        get() {
            if (field != null) {
                // Flags are reset on each read, replacing any set earlier.
                field!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            return field
        }
    /**
     * Set once when the instance is created, so each instance posts as its own notification.
     */
    var notificationId: Int = Random().nextInt()
    var summeryGroupId: Int = 202
    var summeryGroupText: String? = null
    var group: String? = "group_1"
    var attachImageBitmap: Bitmap? = null
    var userAvatarBitmap: Bitmap? = null

    companion object {
        const val CATEGORY_ORDER_DETAIL: String = "order_detail"
    }

    constructor() {}
    constructor(title: String?, message: String?, intent: Intent?) {
        this.title = title
        this.message = message
        this.intent = intent
    }
}
