/*
 * Shows vehicle type tiles, with one selected type at a time. setActiveItem moves the isActive
 * flag from the previously chosen row to the new one, updates selectedCar and rebinds just those
 * two rows. convert tints the icon white on a gradient for the active or matching tile.
 */
package ua.nordemex.ui.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import ua.nordemex.R
import ua.nordemex.mvp.model.entity.vo.CarType

class SelectCarAdapter(data: List<CarType>)
    : BaseQuickAdapter<CarType, BaseViewHolder>(R.layout.list_item_car_type, data) {

    /**
     * Defaults to CAR, so convert highlights the car tile before any tap.
     */
    @JvmField var selectedCar: CarType.Type = CarType.Type.CAR
    fun getSelectedCar() = selectedCar
    /**
     * Starts at 0, so the first setActiveItem clears row 0 whatever was marked before.
     */
    private var oldPositionSelected: Int = 0

    override fun convert(helper: BaseViewHolder, item: CarType?) {
        helper.setImageResource(R.id.image, item?.imageIdResource ?: throw NullPointerException())
        val icon = helper.getView<ImageView>(R.id.image)

        if ((item?.isActive ?: throw NullPointerException()) || item.slug == selectedCar) {
            icon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            helper.setBackgroundRes(R.id.rl_car_background, R.drawable.draw_car_select_gradient)
        } else {
            helper.setBackgroundColor(R.id.rl_car_background, Color.WHITE)
            icon?.colorFilter = null
        }
    }

    fun setActiveItem(position: Int) {
        mData[oldPositionSelected].isActive = false
        notifyItemChanged(oldPositionSelected)
        oldPositionSelected = position
        mData[position].isActive = true
        selectedCar = mData[position].slug ?: throw NullPointerException()
        notifyItemChanged(position)
    }
}
