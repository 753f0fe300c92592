/*
 * Binds offices into address rows, showing the title only when it is present and always setting
 * the address text.
 */
package ua.nordemex.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.office.Office

class DepartmentAdapter(data: List<Office>?) : BaseQuickAdapter<Office, BaseViewHolder>(
        R.layout.list_item_department_address, data) {

    override fun convert(helper: BaseViewHolder, item: Office?) {

        // A null title removes the title view (GONE) rather than leaving a blank line.
        if (item?.title != null) {
            helper.setVisible(R.id.title, true)
            helper.setText(R.id.title, item.title)
        } else {
            helper.setGone(R.id.title, false)
        }
        helper.setText(R.id.address, item?.address)
    }
}
