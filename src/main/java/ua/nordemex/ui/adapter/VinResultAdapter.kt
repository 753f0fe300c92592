/*
 * Shows VIN lookup results as sections. Each section has a title and a list of rows, one per
 * key–value pair of the section's info map, rebuilt into the section's container on every bind.
 */
package ua.nordemex.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.vo.VinResult

class VinResultAdapter(data: List<VinResult>) :
    BaseQuickAdapter<VinResult, BaseViewHolder>(R.layout.list_item_vin_result_section, data) {

    /**
     * The section title is always set. The rows of a previous binding are removed, and info rows
     * are built only when the map is non-null and non-empty.
     */
    override fun convert(helper: BaseViewHolder, item: VinResult?) {
        helper.setText(R.id.section, item?.section)
        helper.getView<LinearLayout>(R.id.ll_section_info).removeAllViews()
        item?.let {
            if (it.info != null && it.info.isNotEmpty()) {
                createLayoutInfo(helper, it.info)
            }
        }
    }

    /**
     * Adds one row per map entry, in the map's own iteration order. An empty map adds nothing,
     * though convert() already skips that case.
     */
    private fun createLayoutInfo(helper: BaseViewHolder, map: Map<String, String>) {
        val layout = helper.getView<LinearLayout>(R.id.ll_section_info)
        map.entries.forEach {
            layout.addView(createView(it))
        }
    }

    private fun createView(info: Map.Entry<String, String>): View {
        // Each row is inflated without a parent and added by createLayoutInfo. The entry's key
        // goes to the title view and its value to the value view.
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(R.layout.el_vin_section_info_item, null, false)
        view.findViewById<TextView>(R.id.title).text = info.key
        view.findViewById<TextView>(R.id.value).text = info.value

        return view
    }

}
