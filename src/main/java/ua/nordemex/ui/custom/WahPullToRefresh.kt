/*
 * Acts as the pull-to-refresh header for the refresh layout and inflates a layout that holds an
 * animation view. The header drives that view from the layout's callbacks. While the user drags,
 * the drag percent sets the animation's progress. When the state turns to Refreshing the animation
 * plays, and when the refresh finishes it is cancelled. Horizontal drag is turned off, and the
 * other callbacks do nothing.
 */
package ua.nordemex.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import kotlinx.android.synthetic.main.custom_refresh_view.view.*
import ua.nordemex.R

@SuppressLint("ViewConstructor")
class WahPullToRefresh @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    companion object {
        const val TAG = "WahPullToRefresh"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_refresh_view, this, true)
    }

    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

    /**
     * The header returns itself as the view the refresh layout shows.
     */
    override fun getView(): WahPullToRefresh = this

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        lottie_view.cancelAnimation()
        // The refresh layout treats this return value as the number of milliseconds to wait before
        // closing the header.
        return 500
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // only one state matters for us - actual refresh starts
        when (newState) {
            // Starting playback here means the animation runs for the whole refresh, until
            // onFinish cancels it.
            RefreshState.Refreshing -> {
                lottie_view.playAnimation()
            }
            else -> {
                //do nothing
            }
        }
    }


    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // while dragging, map percent to loader progress from 0 to 1,
        // values above 1 wrap around to their fractional part
        if (isDragging) {
            var mPercent = percent
            if (percent > 1) {
                // Only the fractional part is kept, so 1.3 becomes about 0.3 and exactly 2.0
                // becomes 0, which makes the loader loop on overscroll.
                mPercent = percent - percent.toInt()
            }
            lottie_view.setProgress(mPercent)
        }
        // Logs every move, including the ones that are not drags.
        Log.i(TAG, "percent=$percent")
    }


    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {

    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun setPrimaryColors(vararg colors: Int) {}
}
