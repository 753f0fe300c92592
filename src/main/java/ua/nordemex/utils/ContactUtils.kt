/*
 * Hands a phone number, Telegram username or email address to other apps through implicit intents
 * started from the given context. The private constructor throws, so only the companion's
 * functions can be used.
 */
package ua.nordemex.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

@Suppress("unused")
class ContactUtils private constructor() {
    init {
        throw Error("Do not need instantiate!")
    }

    companion object {
        fun dialToPhone(context: Context, phone: String) {
            val intent = Intent(Intent.ACTION_DIAL) // This action brings up the dialer
            // The number goes into a tel: URI. ACTION_DIAL shows it in the dialer without placing
            // a call.
            intent.data = Uri.parse("tel:$phone")
            context.startActivity(intent)
        }

        fun openTelegram(context: Context, id: String) {
            try {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("tg://resolve?domain=$id")
                )
                context.startActivity(intent)
            } catch (ex: Exception) {
                MessageUtils.toast(context, "You need to install Telegram")
            }
        }

        fun sendToEmail(context: Context, email: String) {
            // The chooser lets the user pick which app handles the mailto: address.
            context.startActivity(
                Intent.createChooser(
                    Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", email, null)
                    ),
                    "Send email..."
                )
            )
        }
    }

}
