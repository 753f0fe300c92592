package ua.nordemex.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A text bubble in a popup window above or below a view. Each setter returns the builder;
 * show() opens a new popup and close() dismisses the last one shown.
 */
class ViewTooltip private constructor(private val view: View) {

    @StringRes
    private var text = 0
    private var position = Position.TOP
    private var distanceWithView = 0
    private var clickToHide = false
    private var autoHide = false
    private var duration = 0L
    private var color = Color.WHITE
    private var popup: PopupWindow? = null

    fun text(@StringRes text: Int) = apply { this.text = text }

    fun position(position: Position) = apply { this.position = position }

    // No arrow is drawn, so the arrow margins have nothing to move.
    fun arrowSourceMargin(margin: Int) = this

    fun arrowTargetMargin(margin: Int) = this

    /** Gap in pixels between the view and the bubble. */
    fun distanceWithView(distance: Int) = apply { distanceWithView = distance }

    fun clickToHide(clickToHide: Boolean) = apply { this.clickToHide = clickToHide }

    /** With autoHide the bubble closes after duration milliseconds, if that is above 0. */
    fun autoHide(autoHide: Boolean, duration: Long) = apply {
        this.autoHide = autoHide
        this.duration = duration
    }

    /** Colour of the bubble. */
    fun color(color: Int) = apply { this.color = color }

    fun show(): ViewTooltip {
        val metrics = view.resources.displayMetrics
        val padding = (8 * metrics.density).toInt()
        val textView = TextView(view.context).apply {
            setText(this@ViewTooltip.text)
            setPadding(padding * 2, padding, padding * 2, padding)
            background = GradientDrawable().apply {
                setColor(this@ViewTooltip.color)
                cornerRadius = padding.toFloat()
            }
        }
        textView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels - padding * 2, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val width = textView.measuredWidth
        val height = textView.measuredHeight

        val window = PopupWindow(textView, width, height)
        window.elevation = padding / 2f
        if (clickToHide) textView.setOnClickListener { window.dismiss() }

        // Centred on the view horizontally; the window keeps itself inside the screen.
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = location[0] + (view.width - width) / 2
        val y = when (position) {
            Position.TOP -> location[1] - height - distanceWithView
            Position.BOTTOM -> location[1] + view.height + distanceWithView
        }
        window.showAtLocation(view, Gravity.NO_GRAVITY, x, y)

        if (autoHide && duration > 0) view.postDelayed({ window.dismiss() }, duration)
        popup = window
        return this
    }

    fun close() {
        popup?.dismiss()
    }

    enum class Position { TOP, BOTTOM }

    companion object {
        fun on(view: View) = ViewTooltip(view)
    }
}
