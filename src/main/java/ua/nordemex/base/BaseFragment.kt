/*
 * Gives subclasses one setup order: onCreateView inflates the layout from layoutId(), then
 * onViewCreated builds the progress dialog and calls initView before loadData, passing on the
 * saved state. Subclasses show or hide progressDialog themselves, and onDestroyView dismisses it
 * if it is still on screen.
 */
package ua.nordemex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ua.selnovo.gp.ui.custom.TransparentProgressDialog

abstract class BaseFragment : Fragment() {

    lateinit var progressDialog: TransparentProgressDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog needs an Activity, so it is made with the view, before initView and loadData.
        progressDialog = TransparentProgressDialog(requireActivity())
        initView()
        loadData(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

    abstract fun layoutId(): Int
    abstract fun initView()
    abstract fun loadData(savedInstanceState: Bundle?)
}
