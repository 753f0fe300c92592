/*
 * Builds an empty-state view from a single layout inflated in the constructor. Each view call
 * fills that same instance's image and title and returns it, so repeated calls refill and
 * reanimate one view. About 200 ms later the image springs sideways toward a target based on
 * screen width while it fades. At the same time the title's top margin shrinks to zero while it
 * fades.
 */
package ua.nordemex.ui.custom

import android.animation.ValueAnimator
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import ua.nordemex.R
import ua.nordemex.base.BaseActivity

class EmptyViewHelper(activity: BaseActivity) {

    companion object {
        const val ANIM_IMAGE = 600
        const val ANIM_TEXT = 600
    }
    private val screenWidth: Int
    private val rootView: View

    init {
        val resources = activity.resources
        screenWidth = resources.displayMetrics.widthPixels
        // The layout is inflated with no parent, so the caller must add the returned view to a
        // container.
        rootView = activity.layoutInflater.inflate(R.layout.el_empty_state, null, false)
    }

    fun view(@StringRes text: Int, @DrawableRes image: Int) :View {
        val icon = rootView.findViewById<ImageView>(R.id.img_empty)
        icon.setImageResource(image)
        val title = rootView.findViewById<TextView>(R.id.title_empty)
        title.setText(text)
        // The delay gives the caller time to attach the returned view before the animations read
        // its width and layout params.
        Handler().postDelayed({
            animEmptyLogo()
            animEmptyText()
        }, 200)
        return rootView
    }

    fun view(text: String, @DrawableRes image: Int) :View {
        val icon = rootView.findViewById<ImageView>(R.id.img_empty)
        icon.setImageResource(image)
        val title = rootView.findViewById<TextView>(R.id.title_empty)
        title.text = text
        Handler().postDelayed({
            animEmptyLogo()
            animEmptyText()
        }, 200)
        return rootView
    }

    private fun animEmptyLogo() {
        val cardLogo = rootView.findViewById<ImageView>(R.id.img_empty)
        // Calculate animation end position
        val end = (screenWidth / 2).toFloat() + cardLogo.width / 4
        // Animate with spring physics
        val springForce = SpringForce(end)
            .setDampingRatio(0.5f)
            .setStiffness(200f)
        // The target is half the screen width plus a quarter of the image width, using integer
        // steps. On a 1080 px screen with a 200 px image this gives 540 + 50 = 590 px.
        val animX = SpringAnimation(cardLogo, DynamicAnimation.TRANSLATION_X, end)
        animX.spring = springForce
        // A damping ratio below 1 combined with this starting velocity makes the image overshoot
        // the target and settle back.
        animX.setStartVelocity(600f)
        animX.start()
        cardLogo.animate()
            .alpha(0f)
            .alphaBy(1f)
            .setDuration(ANIM_IMAGE.toLong())
            .start()
    }

    private fun animEmptyText() {
        val tvText = rootView.findViewById<TextView>(R.id.title_empty)
        // This cast fails unless the title's parent in the layout is a RelativeLayout.
        val params = tvText.layoutParams as RelativeLayout.LayoutParams
        // Runs from the current top margin down to 0; if the margin is already 0 only the fade is
        // visible.
        val anim = ValueAnimator.ofInt(params.topMargin, 0)
        anim.duration = ANIM_TEXT.toLong()
        anim.addUpdateListener { animation ->
            params.topMargin = animation.animatedValue as Int
            tvText.requestLayout()
        }
        anim.start()
        tvText.animate()
            .alpha(0f)
            .alphaBy(1f)
            .setDuration(ANIM_TEXT.toLong())
            .start()
    }
}
