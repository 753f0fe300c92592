/*
 * Converts date-time strings from one SimpleDateFormat pattern to another and returns an empty
 * string when parsing fails. The one-argument overload uses fixed patterns, turning
 * year-month-dayThour:minute:second input into day.month.year; the other overload takes both
 * patterns from the caller.
 */
package ua.nordemex.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

@Suppress("unused")
class DateUtils private constructor() {
    init {
        throw Error("Do not need instantiate!")
    }

    companion object {
        //contants
        private const val DEFAULT_FORMAT_FROM = "yyyy-MM-dd'T'HH:mm:ss"
        private const val DEFAULT_FORMAT_TO = "dd.MM.yyyy"

        fun formatted(time: String?): String {
            // The input is parsed with an English locale, so month and day names in the source do
            // not depend on the device, while the output follows the device locale.
            var formatter = SimpleDateFormat(DEFAULT_FORMAT_FROM, Locale.ENGLISH)
            var formatterOut = SimpleDateFormat(DEFAULT_FORMAT_TO, Locale.getDefault())

            var resultDate = ""

            try {
                // parse reads from the start of the text and ignores anything left over, so a
                // trailing fraction or zone suffix still converts. A null time becomes an empty
                // string and fails to parse.
                var date = formatter.parse(time.orEmpty())
                resultDate = formatterOut.format(date)
            } catch (e: ParseException) {
                // Only ParseException is caught; a null or unparseable time returns an empty string.
                e.printStackTrace()
            }

            return resultDate
        }

        @Throws(ParseException::class)
        fun formatted(format_from: String, format: String, time: String): String {
            var formatter = SimpleDateFormat(format_from, Locale.ENGLISH)
            var formatterOut = SimpleDateFormat(format, Locale.getDefault())

            var resultDate = ""

            try {
                var date = formatter.parse(time)
                resultDate = formatterOut.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return resultDate
        }
    }

}
