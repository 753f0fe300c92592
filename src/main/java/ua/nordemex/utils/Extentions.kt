/*
 * Extension and top-level helpers for turning request data, prices and date strings into display
 * text, and for small view and keyboard actions. Date strings go through toDate, which never fails
 * and falls back to the current time, and toDateRelative builds on it. Resource lookups by id go
 * through WAHApplication.context. The @JvmName functions give Java callers plain functions that
 * pass their first argument on as the receiver.
 */
package ua.nordemex.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import ua.nordemex.WAHApplication
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestInputData
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestService
import ua.nordemex.mvp.model.entity.dto.crm.info.User

/**
 * Values that share a key are written on one line, and each key gets its own line. For example,
 * A:1, A:2, B:3 becomes "A: 1, 2\nB: 3\n", so the text always ends with a newline.
 */
fun List<RequestInputData?>.toSummary(): Spannable {
    val spannable = SpannableStringBuilder()

    // groupBy keeps groups in the order their key first appears, and null elements fall into the
    // null-key group.
    groupBy { it?.key }.forEach { it ->
        it.value.forEachIndexed { index, data ->
            val keyName = data?.keyTitle
            val valueName = data?.valueTitle
            val unit = data?.unit

            // The key title is written once, before the first value of its group
            if (index <= 0) {
                val keySpan = ForegroundColorSpan(Color.parseColor("#244887"))
                val keyStart = spannable.length
                spannable.append(keyName)

                spannable.append(": ")
                // The key color covers the title and the ": " after it.
                spannable.setSpan(keySpan, keyStart, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            val valueSpan = ForegroundColorSpan(Color.parseColor("#666F80"))

            val valueStart = spannable.length
            spannable.append(valueName)
            // A unit is added after one space, and only when it is not empty, so it gets the same
            // color as the value.
            if (unit?.isNotEmpty() == true) { spannable.append(" $unit") }
            spannable.setSpan(valueSpan, valueStart, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // Values in a group are separated by commas, with none after the last one.
            if (index != it.value.size - 1) spannable.append(", ")
        }
        spannable.append("\n")
    }

    return spannable
}

fun User.toFullName() = "$name $surname"

fun RequestService.priceFormatted(value: Double?): String {
    // The French locale groups thousands with a space and uses a comma for decimals, so 1234.5
    // with EUR gives "€ 1 234,5".
    val formatter = NumberFormat.getNumberInstance(Locale.FRANCE)

    // Case is ignored, and any other code is shown as it is.
    val symbol = when (this.currency?.toUpperCase()) {
        "EUR" -> "€"
        "USD" -> "$"
        "UAH" -> "₴"
        "PLN" -> "zł"
        else -> currency.toString()
    }

    return "$symbol ${formatter.format(value)}"
}

/**
 * The JVM name is different because this function and the extension would otherwise have the same
 * JVM signature.
 */
@JvmName("priceFormattedOf") fun priceFormatted(service: RequestService, value: Double?) = service.priceFormatted(value)

/**
 * Uses the default locale's separators.
 */
fun Double.formatted(): String = NumberFormat.getNumberInstance().format(this)

fun String.openUrl(context: Context) {
    val newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(this))
    // If no app can handle the URI, nothing happens.
    if (newIntent.resolveActivity(context.packageManager) != null) {
        context.startActivity(newIntent)
    }
}


/**
 * Expects a numeric offset such as +0200 at the end. A string that cannot be parsed gives the
 * current time instead.
 */
fun String.toDate(): Date {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    return try {
        format.parse(this)
    } catch (e: Exception) {
        Calendar.getInstance().time
    }
}


fun String.toDateRelative(): String {
    return this.toDate()?.time?.let {
        // The result is rounded to minutes, for example "5 minutes ago".
        DateUtils.getRelativeTimeSpanString(it, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
    }?.toString() ?: ""
}

fun String.toDateFormatted(): String {
    var dateString: CharSequence = ""
    val oldFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    val newFormat = SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale.getDefault())
    // On a ParseException, the empty string is returned.
    try { dateString = newFormat.format(oldFormat.parse(this)) } catch (e: ParseException) { e.printStackTrace() }

    return dateString.toString()
}

fun Long.toDateParams(): String {
    return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(Date(this))
}

fun Long.toDate(pattern: String): String {
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))
}

/**
 * Method to close keyboard
 */
fun Activity.hideKeyboard() {
    val view: View? = findViewById(android.R.id.content)
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // A null view passes a null token.
    imm.hideSoftInputFromWindow(view?.windowToken, 0)
}

@JvmName("hideKeyboardOf") fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

fun ImageView.setTint(@ColorRes colorId: Int){
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(this.context,  colorId)))
}

fun Int.color(): Int = ContextCompat.getColor(WAHApplication.context, this)
fun Int.string(): String = WAHApplication.context.getString(this)
fun Int.drawable(): Drawable? = ContextCompat.getDrawable(WAHApplication.context, this)
@JvmName("colorOf") fun color(id: Int) = id.color()
@JvmName("stringOf") fun string(id: Int) = id.string()
@JvmName("drawableOf") fun drawable(id: Int) = id.drawable()

fun EditText.focus(activity: Activity) {
    // post delays focusing and showing the keyboard until after the current message runs.
    post {
        isFocusableInTouchMode = true
        requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, 0)
    }
}

fun View.visible(isVisible: Boolean) {
    // false gives GONE, so the view also gives up its layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
