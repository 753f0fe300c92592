/*
 * Shows a bottom sheet that lists offices and reports the tapped one to a caller-supplied
 * listener. The dialog passes itself along with the office, so the caller decides whether to
 * dismiss it.
 */
package ua.nordemex.ui.dialog

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.dialog_select_department.view.*

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.ui.adapter.DepartmentAdapter

/**
 * The defaults give the no-argument constructor that the system uses when it recreates the
 * dialog; a recreated dialog has no offices and no listener.
 */
class SelectOfficeBottomDialog(
        private val offices: List<Office>? = null,
        private val listener: OnSelectedListener? = null
) : BaseBottomSheetDialog() {

    override fun layoutId(): Int {
        return R.layout.dialog_select_department
    }

    /**
     * Built lazily, so the constructor's office list is only read when initRecyclerView first
     * touches the adapter.
     */
    private val adapter: DepartmentAdapter by lazy {
        DepartmentAdapter(offices)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()
    }

    private fun initRecyclerView() {
        view!!.recycler_view.layoutManager = LinearLayoutManager(activity)
        view!!.recycler_view.adapter = adapter
        // Each tap looks up the row through the adapter and passes the possibly null item on. With
        // no listener, the tap does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            listener?.onClickDone(item, this@SelectOfficeBottomDialog)
        }
    }

    interface OnSelectedListener {
        fun onClickDone(item: Office?, dialog: SelectOfficeBottomDialog)
    }

    companion object {
        const val TAG = "SelectOfficeBottomDialog"
    }
}
