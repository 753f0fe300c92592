/*
 * Sends named analytics events to Firebase Analytics through static helpers on the companion,
 * using the application context held by WAHApplication. Event names are kept as string constants,
 * and a private helper packs string pairs into a Bundle.
 */
package ua.nordemex.utils

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import ua.nordemex.WAHApplication

class AnalyticsEventManager {

    companion object {
        private const val TAG = "AnalyticsEventManager"

        /**
         * Looks up the Firebase Analytics instance on every call, so WAHApplication.context must
         * already be set when an event is tracked.
         */
        private fun firebaseAnalytics(): FirebaseAnalytics {
            return FirebaseAnalytics.getInstance(WAHApplication.context)
        }

        val EVENT_OPEN_USER_REQUEST = "open_user_request"
        val EVENT_OPEN_USER_REQUEST_COMMENTS = "open_user_request_comments"
        val EVENT_SEND_USER_REQUEST_COMMENT = "send_user_request_comment"

        @JvmStatic
        fun trackEvent(name: String) {
            firebaseAnalytics().logEvent(name, null)
        }

        private fun data(vararg pairs: Pair<String, String>): Bundle {
            val bundle = Bundle()
            for (pair in pairs)
                // A pair with an empty key or an empty value is left out, so a call with only such
                // pairs yields an empty Bundle.
                if (!pair.first.isNullOrEmpty() && !pair.second.isNullOrEmpty())
                    bundle.putString(pair.first, pair.second)

            return bundle
        }
    }
}
