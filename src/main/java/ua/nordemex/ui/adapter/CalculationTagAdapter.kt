/*
 * Binds calculation tags into list rows, each showing an optional icon, an optional title and a
 * value. The icon is hidden when the tag's image resource id is 0, and the title is hidden when it
 * is null.
 */
package ua.nordemex.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.vo.CalculationTag

class CalculationTagAdapter(data: MutableList<CalculationTag>) : BaseQuickAdapter<CalculationTag, BaseViewHolder>(
        R.layout.list_item_calculation_tag, data) {

    override fun convert(helper: BaseViewHolder, item: CalculationTag?) {

        // setGone with false removes the icon from the layout (GONE), so a row without an image
        // takes no icon space.
        if (item != null && item.imageIdResource == 0) {
            helper.setGone(R.id.icon, false)
        } else {
            helper.setVisible(R.id.icon, true)
            helper.setImageResource(R.id.icon, item?.imageIdResource!!)
        }

        if (item?.title != null) {
            helper.setVisible(R.id.title, true)
            helper.setText(R.id.title, item.title)
        } else {
            helper.setGone(R.id.title, false)
        }
        helper.setText(R.id.value, item?.valueParam)
    }
}
