/*
 * Binds each saved VIN search to a row showing its VIN code and, when a brand was stored, the
 * brand name in upper case.
 */
package ua.nordemex.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.db.entity.VinSearchHistory

class VinHistoryAdapter(data: List<VinSearchHistory>) :
    BaseQuickAdapter<VinSearchHistory, BaseViewHolder>(R.layout.list_item_search_vin, data) {

    override fun convert(helper: BaseViewHolder, item: VinSearchHistory?) {
        val brandName = item?.brand
        // A null or empty brand hides the title view entirely.
        if (brandName.isNullOrEmpty()) {
            helper.setGone(R.id.title, false)
        } else {
            // Visibility is set again because a recycled holder may still have the title hidden
            // from an earlier item.
            helper.setVisible(R.id.title, true)
            helper.setText(R.id.title, brandName.toUpperCase())
        }
        helper.setText(R.id.vin_code, item?.vin)
    }
}
