package ua.nordemex.utils.animation

import android.util.Log
import android.view.animation.Interpolator
import kotlin.math.cos
import kotlin.math.pow

class MenuBounceInterpolator(
    var amplitude: Float = 1F,
    var frequency: Float = 10F
) : Interpolator {
    /**
     * The interpolation function. It is used to calculate the output value for a given input value
     *
     * @param time A value from 0 to 1.0 which is the "time" since the interpolator started
     * @returns A value from 0 to 1.0 which is the "value" at "time". Normally, as "time" goes from 0 to 1.0, "value"
     * will go from 0 to 1.0, but some interpolators (such as OvershootInterpolator) will exceed these bounds
     */
    override fun getInterpolation(time: Float): Float {

        // value = 1 − e^(−t/amplitude)·cos(frequency·t). It is 0 at t = 0. With the defaults at t
        // = 1 it is 1 + 0.368·0.839 ≈ 1.31, so the animation ends past its target.
        var value = (-1 * Math.E.pow((-time / amplitude).toDouble()) * cos((frequency * time).toDouble()) + 1).toFloat()

        Log.i("Animation", "Value = $value")

        return value
    }
}
