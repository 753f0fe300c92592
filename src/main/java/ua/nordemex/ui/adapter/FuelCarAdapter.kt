/*
 * Shows fuel options as tag chips and tracks one chosen fuel. A caller picks by item through
 * select or by row through active, and both end in active. That method stores the item, sets
 * isActive on only the chosen row and redraws the whole list, and convert then paints each chip as
 * highlighted or plain.
 */
package ua.nordemex.ui.adapter

import android.graphics.Color
import android.util.Log
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import ua.nordemex.R
import ua.nordemex.mvp.model.entity.vo.CarFuel

class FuelCarAdapter(data: List<CarFuel>)
    : BaseQuickAdapter<CarFuel, BaseViewHolder>(R.layout.list_item_tag, data) {

    var selectedItem: CarFuel? = null

    /**
     * Falls back to GASOLINE while nothing is chosen, so convert also highlights a gasoline chip
     * before any selection.
     */
    val selectedFuel: CarFuel.Type
        get() = selectedItem?.slug ?: CarFuel.Type.GASOLINE

    override fun convert(helper: BaseViewHolder, item: CarFuel?) {
        helper.setText(R.id.title, item?.title)
        if ((item?.isActive ?: throw NullPointerException()) || item.slug == selectedFuel) {
            helper.setTextColor(R.id.title, Color.WHITE)
            helper.setBackgroundRes(R.id.title, R.drawable.draw_tag_active)
        } else {
            helper.setTextColor(R.id.title, mContext.resources.getColor(R.color.edit_hint))
            helper.setBackgroundRes(R.id.title, R.drawable.draw_tag_inactive)
        }
    }

    fun select(item: CarFuel?) {
        // An item that is not found, or a null item, selects row 0.
        var idx = data.indexOfFirst { it.slug == item?.slug }
        if (idx == -1) {
            idx = 0
        }
        active(idx)
    }

    fun active(position: Int) {
        selectedItem = getItem(position)
        data.forEachIndexed { index, fuel -> data[index].isActive = index == position }
        Log.i("FuelAdapter", "Selected fuel: $selectedFuel")
        notifyDataSetChanged()
    }
}
