/*
 * Full-screen translucent dialog that shows the el_dialog_progress layout centered and cannot be
 * dismissed by the back key or an outside touch.
 */
package ua.selnovo.gp.ui.custom

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import ua.nordemex.R

class TransparentProgressDialog(activity: Activity) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    init {
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val layoutParams = window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        window!!.attributes = layoutParams

        setTitle(null)
        // Together with the null cancel listener, this means only code that calls dismiss closes
        // it, as BaseActivity.onDestroy does.
        setCancelable(false)
        setOnCancelListener(null)
        val viewProgress = activity.layoutInflater.inflate(R.layout.el_dialog_progress, null)
        window!!.setBackgroundDrawableResource(R.color.progress_background)
        addContentView(viewProgress, params)
    }
}
