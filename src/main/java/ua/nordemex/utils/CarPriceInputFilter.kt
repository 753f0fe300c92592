/*
 * Limits a text field to numeric prices of at most 10,000,000 by working out the text the field
 * would hold after each edit and checking it.
 */
package ua.nordemex.utils

import android.text.InputFilter
import android.text.Spanned
import android.util.Log

class CarPriceInputFilter : InputFilter {

    private val maxVal = 10000000.toDouble()

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        try {
            // The field value as it would be after the edit: the typed text replaces dstart..dend
            val newVal = "" + dest.subSequence(0, dstart) + source.subSequence(start, end) + dest.subSequence(dend, dest.length)
            // Returning null keeps the edit as typed, and the "" returned below drops it. For
            // example, "9999999" plus a typed "9" gives 99999999, which is above the limit, so the
            // keystroke is discarded; text that does not parse as a number is discarded too.
            if (isInRange(maxVal, newVal.toDouble()))
                return null
        } catch (nfe: NumberFormatException) {
            Log.d("Price input filter", "BaseError", nfe)
        }

        return ""
    }

    private fun isInRange(max: Double, input: Double): Boolean {
        return input <= max
    }
}
