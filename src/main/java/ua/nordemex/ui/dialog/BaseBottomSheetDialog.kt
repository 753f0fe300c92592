/*
 * Base for bottom sheet dialogs. onCreateView inflates the subclass's layoutId without attaching
 * it to the container, leaving the framework to add the view.
 */
package ua.nordemex.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    abstract fun layoutId(): Int
}
