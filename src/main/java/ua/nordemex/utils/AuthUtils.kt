/*
 * Validates phone numbers with libphonenumber and builds an hour-based signature string.
 * signatureApp chains the private helpers: it takes the current time in whole seconds, formats it
 * as a GMT hour stamp, places it between two fixed literals, hashes the result with MD5 and
 * reverses the hex.
 */
package ua.nordemex.utils

import android.util.Log
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.math.BigInteger
import java.security.MessageDigest
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class AuthUtils {

    companion object {

        fun validatePhone(phone: String): Boolean {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val phoneNumber: Phonenumber.PhoneNumber

            try {
                // Ukraine ("UA") is the default region for numbers without an international prefix;
                // unparseable input returns false instead of throwing.
                phoneNumber = phoneUtil.parse(phone, "UA")
            } catch (e: NumberParseException) {
                return false
            }

            // A number can parse without being valid: isValidNumber also checks the number's
            // length and ranges for its region.
            return phoneUtil.isValidNumber(phoneNumber)
        }

        fun signatureApp(): String {
            var str = "YOUR_APP_KEY"
            str += longToDateParse(timeStamp(), "yyyyMMddHH")
            str += "YOUR_APP_SECRET"
            str = md5(str)
            // The stamp has only hour precision, so the result stays the same for a whole GMT hour
            // and changes when the next hour begins.
            str = StringBuilder(str).reverse().toString()
            return str
        }

        private fun md5(input: String): String {
            val md = MessageDigest.getInstance("MD5")
            // BigInteger.toString(16) drops leading zeros, so padStart restores the fixed
            // 32-character width.
            return BigInteger(1, md.digest(input.toByteArray())).toString(16).padStart(32, '0')
        }

        private fun timeStamp(): String {
            val ts = Timestamp(System.currentTimeMillis())
            // Cuts the last three digits off the millisecond count, which is the same as dividing
            // by 1000 to get whole seconds.
            return ts.time.toString().substring(0, ts.time.toString().length - 3)
        }

        private fun longToDateParse(longDate: String, format: String): String {
            try {
                // Multiplies back to milliseconds. The sub-second part is already gone, which
                // makes no difference to an hour-level format.
                val date = Date(longDate.toLong() * 1000L)
                val sdf = SimpleDateFormat(format)
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                return sdf.format(date)
            } catch (e: Exception) {
                Log.i("BaseError parse data", "longToDateParse" + e.localizedMessage)
                // On failure the hour stamp is empty, and signatureApp then hashes the two
                // literals without it.
                return ""
            }

        }
    }
}
