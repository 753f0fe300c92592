/*
 * Turns incoming Firebase data messages into local notifications. onMessageReceived reads the
 * fields from the data map, picks the activity to open and hands a PushNotification to the
 * application's notifyHelper for display. For the order category it also posts a RemoteEvent on
 * the default EventBus, before the notification is shown. onNewToken only logs the new token.
 */
package ua.nordemex.push

import android.content.Intent
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.greenrobot.eventbus.EventBus

import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.entity.vo.RemoteEvent
import ua.nordemex.ui.activity.MainActivity
import ua.nordemex.ui.activity.OrderDetailActivity

class FCMService : FirebaseMessagingService() {

    private val TAG = FCMService::class.java.simpleName

    override fun onMessageReceived(push: RemoteMessage) {
        //Log
        Log.i(TAG, "Push message received!")

        //Building notification here
        try {
            push.run {
                //Message body
                val title = data["title"]
                val message = data["body"]
                val category = data["category"]
                val action = data["action"]
                val id = data["id"]

                //Creating intent
                var intent = Intent(this@FCMService, MainActivity::class.java)
                // Only the ORDER category changes the target; any other or null category keeps the
                // MainActivity intent with no extras.
                when (category) {
                    CATEGORY_ORDER -> {
                        intent = Intent(this@FCMService, OrderDetailActivity::class.java).apply {
                            putExtra("push_category", PushNotification.CATEGORY_ORDER_DETAIL)
                            putExtra("bundle_id", id)
                        }
                        // Posted before the notification is built, so listeners get the event even
                        // if showing later throws; action is read but only logged.
                        EventBus.getDefault().post(RemoteEvent("event_update_my_orders", id))
                    }
                }

                //Creating notification
                val pushNotification = PushNotification(title, message, intent)

                //Showing notification
                WAHApplication.notifyHelper.show(pushNotification)

                //Log
                Log.i(TAG, "title: $title, message: $message, category: $category, action: $action, id:$id")
            }
        } catch (e: Exception) {
            // Any failure drops the push with no notification; the exception is logged.
            Log.e(TAG, "Error showing push message", e)
        }

    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.i(TAG, token)
    }

    companion object {
        private const val CATEGORY_ORDER = "ORDER"
        private const val ACTION_STATUS_UPDATED = "STATUS_UPDATED"
        private const val ACTION_MESSAGE_REPLIED = "MESSAGE_REPLIED"
        private const val ACTION_SERVICE_PROVIDED = "SERVICE_PROVIDED"
    }


}
