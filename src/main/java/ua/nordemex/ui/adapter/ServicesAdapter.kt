/*
 * Shows each requested service as a numbered list row with its title, one price block for the main
 * service and one for each companion service, and an optional creator line. convert() rebuilds the
 * row's container on every bind, and serviceView() chooses the price text, hint and colours for
 * each service. createPriceBlock() inflates and fills a single price block, including the discount
 * label and status badge. colorByStatus() maps a status to one colour resource, which tints both
 * the status text and its icon.
 */
package ua.nordemex.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import ua.nordemex.R
import ua.nordemex.mvp.model.entity.dto.crm.Status
import ua.nordemex.mvp.model.entity.dto.crm.Status.Type.*
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestService
import ua.nordemex.mvp.model.entity.dto.crm.info.User
import ua.nordemex.utils.formatted
import ua.nordemex.utils.priceFormatted
import ua.nordemex.utils.toFullName

class ServicesAdapter(data: List<RequestService>) :
    BaseQuickAdapter<RequestService, BaseViewHolder>(R.layout.list_item_service, data) {

    override fun convert(helper: BaseViewHolder, item: RequestService?) {
        helper.setText(R.id.title, item?.title)
        // Numbering is 1-based: adapter position 0 shows "1.".
        helper.setText(R.id.number, "${helper.adapterPosition + 1}.")

        val container = helper.getView<LinearLayout>(R.id.items_container)
        // View holders are recycled, so price blocks left from a previous item must be cleared
        // first, or they would pile up in the container.
        container.removeAllViews()
        // Only the last block in the container shows a status. With no companions, that is the
        // main service. With two companions, only the companion at index 1 (lastIndex) shows its
        // status.
        container.addView(serviceView(mContext, item, item?.companionServices.isNullOrEmpty()))
        item?.companionServices?.forEachIndexed { index, service ->
            container.addView(serviceView(mContext, service, index == item.companionServices.lastIndex))
        }

        // Shows the creator view only when there is a creator; a null creator sets it to GONE.
        helper.setGone(R.id.creator, item?.creator != null)
        item?.creator?.let {
            helper.setText(R.id.creator, getCreatorInfo(it))
        }
    }

    /**
     * A null status, or any name not listed here, falls back to status_closed.
     */
    @ColorRes
    private fun colorByStatus(status: Status?): Int = when (status?.name) {
        NEW -> R.color.status_new
        PROCESSING -> R.color.status_processing
        AGREEMENT -> R.color.status_agreement
        WAITING -> R.color.status_waiting
        PROVIDED -> R.color.status_provided
        CLOSED_UNSUCCESSFULLY -> R.color.status_closed_unsuccessfully
        else -> R.color.status_closed
    }

    private fun serviceView(context: Context, service: RequestService?, isShowStatus: Boolean = true): View {
        // Passing a null status makes createPriceBlock hide the whole status group for this block.
        val status = if (isShowStatus) service?.status else null
        // A real price needs the service, its currency and its price to all be non-null; otherwise
        // the fallback block below is used.
        return if (
            service != null
            && service.currency != null
            && service.price != null
        ) {
            when {
                // Only a positive unpaid amount counts as debt. For example, price 100 with
                // notPaidAmount 40 shows the 40 with the debt hint in the discount colour. With
                // notPaidAmount 0 or null, it falls through to the paid branch and shows 100.
                service.notPaidAmount != null && service.notPaidAmount!! > 0 -> {
                    createPriceBlock(
                        priceFormatted(
                            service,
                            service.notPaidAmount
                        ), context.getString(R.string.order_price_debt),
                        ContextCompat.getColor(mContext, R.color.discount),
                        ContextCompat.getColor(mContext, R.color.secondary_text_light),
                        service.discountPercentage,
                        status
                    )
                }
                else -> {
                    createPriceBlock(
                        priceFormatted(service, service.price),
                        context.getString(R.string.order_price_paid),
                        ContextCompat.getColor(mContext, R.color.primary_text_action),
                        ContextCompat.getColor(mContext, R.color.secondary_text_light),
                        service.discountPercentage,
                        status
                    )
                }
            }
        } else {
            // The literal "$ 0" is shown with the unknown-price hint, and both texts are grey. A
            // discount is still shown if the service has one.
            createPriceBlock(
                "$ 0",
                context.getString(R.string.order_price_unknown),
                ContextCompat.getColor(mContext, R.color.secondary_text_light),
                ContextCompat.getColor(mContext, R.color.secondary_text_light),
                service?.discountPercentage,
                status
            )
        }
    }

    private fun createPriceBlock(
        price: String?,
        hint: String,
        priceColor: Int,
        hintColor: Int,
        discount: Double? = null,
        status: Status? = null
    ): View {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent; serviceView's caller adds it to the row's container.
        val view = inflater.inflate(R.layout.el_list_item_service_price, null, false)

        view.findViewById<TextView>(R.id.price).apply {
            this.setTextColor(priceColor)
            this.text = price
        }

        view.findViewById<TextView>(R.id.price_hint).apply {
            this.setTextColor(hintColor)
            this.text = hint
        }

        // A discount of 0 or null hides the label. A positive value shows the discount string, a
        // space, the formatted number and "%".
        val isShowDiscount = discount != null && discount > 0
        view.findViewById<TextView>(R.id.discount).apply {
            this.visibility = if (isShowDiscount) View.VISIBLE else View.GONE
            if (isShowDiscount) {
                text = "${mContext.getString(R.string.order_discount)} ${discount?.formatted()}%"
            }
        }

        // The Group switches all status views at once. The text and icon are filled only when a
        // status is present.
        val isShowStatus = status != null
        view.findViewById<Group>(R.id.group_status).visibility =
            if (isShowStatus) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.status).apply {
            if (isShowStatus) {
                val color = colorByStatus(status)
                text = status?.title
                setTextColor(ContextCompat.getColor(mContext, color))
                // The icon receives the same colour resource as the text, so the badge and its
                // label match.
                view.findViewById<ImageView>(R.id.status_icon)
                    .setImageResource(color)
            }
        }

        return view
    }

    /**
     * Builds the order-added label, a space, the creator's full name and a trailing space.
     */
    private fun getCreatorInfo(creator: User): Spannable {
        return SpannableStringBuilder()
            .append(mContext.getString(R.string.order_added))
            .append(" ")
            .append(creator.toFullName())
            .append(" ")
    }

}
