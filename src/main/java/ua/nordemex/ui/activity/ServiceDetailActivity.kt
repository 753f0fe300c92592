/*
 * Shows one service of an office: start packs the office and service fields into intent extras,
 * and initView reads them back to fill the toolbar, image card, icon, HTML description and name.
 * The order button passes the office id, office title and service id on to ServiceRequestActivity.
 * A true bundle_service_type extra hides that button and gives the icon an orange circle
 * background.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import kotlinx.android.synthetic.main.activity_service_detail.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.utils.ImageLoader

class ServiceDetailActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_service_detail

    override fun loadData(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        initToolbar()
        initServiceItemsInfo()

        btn_order_service.setOnClickListener {
            // Extras are read when the button is tapped, so any missing ones are passed on as
            // null.
            val officeId = intent.getStringExtra("bundle_office_id")
            val officeTitle = intent.getStringExtra("bundle_office_title")
            val serviceId = intent.getStringExtra("bundle_service_id")
            ServiceRequestActivity.start(this, officeId, officeTitle, serviceId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            onBackPressed()
            super.onOptionsItemSelected(item)
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun initServiceItemsInfo() {
        // Defaults to false when the extra is absent, which leaves the order button visible.
        val isSizeType = intent.getBooleanExtra("bundle_service_type", false)
        val image = intent.getStringExtra("bundle_service_image")
        // A missing image URL, which includes a null service in start, hides the whole image card.
        if (image != null) {
            card_image.visibility = View.VISIBLE
            ImageLoader.load(img_service, image)
        } else {
            card_image.visibility = View.GONE
        }

        val icon = intent.getStringExtra("bundle_service_icon")
        if (icon != null) {
            img_service.visibility = View.VISIBLE
            ImageLoader.load(icon_service, icon)
        }

        if (isSizeType) {
            btn_order_service.visibility = View.GONE
            icon_service.setBackgroundResource(R.drawable.draw_circle_orange)
        }

        // The description is rendered as HTML, and the view is left untouched when no description
        // was passed.
        intent.getStringExtra("bundle_service_description")?.let {
            tv_service_info.setHtml(it)
        }

        tv_service_name.text = intent.getStringExtra("bundle_service_title")
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close)
            title = resources.getString(R.string.service_detail_title)
        }
    }

    companion object {
        /**
         * A null service still starts the screen with every service extra null, so only the office
         * extras carry values.
         */
        fun start(context: Context, service: Service?,
                  officeId: String?, officeTitle: String?) {
            with(context) {
                startActivity(
                        Intent(this, ServiceDetailActivity::class.java).apply {
                            putExtra("bundle_office_id", officeId)
                            putExtra("bundle_office_title", officeTitle)
                            putExtra("bundle_service_title", service?.shortName)
                            putExtra("bundle_service_description", service?.description)
                            putExtra("bundle_service_icon", service?.iconUrl)
                            putExtra("bundle_service_image", service?.imageUrl)
                            putExtra("bundle_service_id", service?.id)
                        }
                )
            }
        }
    }
}
