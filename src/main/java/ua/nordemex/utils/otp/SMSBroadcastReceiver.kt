/*
 * Handles the SmsRetriever broadcast and turns a retrieved SMS into a code for a registered
 * Listener, which must be set before the broadcast arrives. On success, the code is the text after
 * the first ": " up to the first carriage return, cut to four characters. On timeout, the listener
 * is told instead, and all other statuses are ignored.
 */
package ua.nordemex.utils.otp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SMSBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val SMS_CODE_START = ": "
    }

    @JvmField var listener: Listener? = null

    fun setListener(listener: Listener?) { this.listener = listener }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras

            // Only SUCCESS and TIMEOUT are handled.
            when ((extras?.get(SmsRetriever.EXTRA_STATUS) as Status).statusCode) {
                CommonStatusCodes.SUCCESS -> {

                    val message = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String

                    if (listener != null) {
                        // Parsing is skipped entirely when no listener is set.
                        var otp = parseCode(message)

                        // For example, "123456" is cut to "1234".
                        if (otp.length > 4)
                            otp = otp.substring(0, 4)

                        listener?.onSMSReceived(otp)
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    listener?.onTimeOut()
                }
            }
        }
    }

    private fun parseCode(sms: String): String {
        // For example, "Code: 1234\rabc" gives indexOf 4 and startIndex 6, so words[0] is "1234".
        // If ": " is absent, indexOf returns -1 and parsing starts at index 1.
        val startIndex = sms.indexOf(SMS_CODE_START) + SMS_CODE_START.length
        val afterStart = sms.substring(startIndex)

        val words = afterStart.split("\r".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        return words[0]
    }

    interface Listener {
        fun onSMSReceived(otp: String)
        fun onTimeOut()
    }
}
