/*
 * Lists office services with an optional icon and short name, and lets several rows be checked at
 * once. Checked state lives in selectedArray, keyed by adapter position rather than by service.
 * setActiveItem flips one entry and rebinds that row, and convert reads the entry to choose the
 * check icon.
 */
package ua.nordemex.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.utils.ImageLoader

class OfficeServiceSelectAdapter(data: List<Service>)
    : BaseQuickAdapter<Service, BaseViewHolder>(R.layout.list_item_department_service_select, data) {

    var selectedArray: MutableMap<Int, Boolean> = HashMap()

    override fun convert(helper: BaseViewHolder, item: Service?) {
        if (item?.iconUrl != null) {
            val icon = helper.getView<ImageView>(R.id.icon)
            ImageLoader.load(icon, item.iconUrl)
            helper.setVisible(R.id.icon, true)
        } else {
            helper.setVisible(R.id.icon, false)
        }
        if (item?.shortName != null) {
            helper.setVisible(R.id.title, true)
            helper.setText(R.id.title, item?.shortName)
        } else {
            // Passing false hides the title as gone, so the row collapses instead of keeping blank
            // space.
            helper.setGone(R.id.title, false)
        }
        val isActive = if (selectedArray.containsKey(helper.adapterPosition)) {
            selectedArray[helper.adapterPosition] ?: throw NullPointerException()
        } else {
            false
        }
        if (isActive) {
            helper.setImageResource(R.id.img_check, R.drawable.ic_check_active)
        } else {
            // Records false for an unchecked or not yet seen row, so later lookups in
            // setActiveItem find an entry.
            selectedArray[helper.adapterPosition] = false
            helper.setImageResource(R.id.img_check, R.drawable.ic_check_inactive)
        }
    }

    fun setActiveItem(position: Int) {
        if (selectedArray[position] == null) {
            selectedArray[position] = false
        }
        selectedArray[position] = !selectedArray[position]!!
        notifyItemChanged(position)
    }
}
