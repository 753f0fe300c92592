/*
 * Binds services into rows of the department service list, each with an icon loaded from a URL and
 * a short name. Missing values hide the matching view.
 */
package ua.nordemex.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.utils.ImageLoader

class DepartmentServiceAdapter(data: MutableList<Service>) : BaseQuickAdapter<Service, BaseViewHolder>(
        R.layout.list_item_department_service, data) {

    /**
     * The icon is loaded and shown only when a URL is present, and hidden otherwise.
     */
    override fun convert(helper: BaseViewHolder, item: Service?) {

        if (item?.iconUrl != null) {
            ImageLoader.load(helper.getView<ImageView>(R.id.icon), item.iconUrl)
            helper.setVisible(R.id.icon, true)
        } else {
            // setVisible with false makes the icon INVISIBLE, so the row keeps the icon's space,
            // while a missing title below is made GONE.
            helper.setVisible(R.id.icon, false)
        }

        if (item?.shortName != null) {
            helper.setVisible(R.id.title, true)
            helper.setText(R.id.title, item.shortName)
        } else {
            helper.setGone(R.id.title, false)
        }
    }
}
