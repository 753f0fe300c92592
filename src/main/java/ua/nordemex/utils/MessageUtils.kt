/*
 * Static helpers that show a message either as a long Snackbar over the activity's content view or
 * as a short Toast. Each comes as a string resource variant and a plain text variant; the resource
 * snack resolves the text and calls the text variant.
 */
package ua.nordemex.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

class MessageUtils {

    companion object {
        /**
         * Shown over the activity's content view, so it works for any screen and its fragments.
         */
        fun snack(activity: Activity, @StringRes resId: Int) {
            snack(activity, activity.getString(resId))
        }

        fun snack(activity: Activity, text: String) {
            Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show()
        }

        fun toast(context: Context, @StringRes resId: Int) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
        }

        fun toast(context: Context, text: String) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
