/*
 * Shows the app version and a fixed list of service titles, and opens an external web page when
 * the logo image is tapped. The version label is set in initView, and the service rows are built
 * and appended in loadData.
 */
package ua.nordemex.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.annotation.StringRes

import kotlinx.android.synthetic.main.fragment_about.*

import ua.nordemex.R
import ua.nordemex.base.BaseFragment
import ua.nordemex.utils.AppUtils

class AboutFragment : BaseFragment() {

    override fun layoutId(): Int {
        return R.layout.fragment_about
    }

    override fun initView() {
        // The label gets a leading v, so version name 1.2.3 shows as v1.2.3.
        val versionName = AppUtils.getVerName(activity!!)
        tv_app_version.text = "v$versionName"

        img_ideil.setOnClickListener({
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example"))
            startActivity(browserIntent)
        })
    }

    override fun loadData(savedInstanceState: Bundle?) {
        initServicesItems()
    }

    /**
     * Rows are appended to ll_service in this order, and nothing clears the container first.
     */
    private fun initServicesItems() {
        ll_service.addView(createServiceView(R.string.about_service_item_calculator))
        ll_service.addView(createServiceView(R.string.about_service_item_clearance))
        ll_service.addView(createServiceView(R.string.about_service_item_vin))
        ll_service.addView(createServiceView(R.string.about_service_item_location))
    }

    private fun createServiceView(@StringRes title: Int): View {
        // Inflated without a parent so the row is returned detached and can then be attached by
        // addView.
        val view = LayoutInflater.from(activity).inflate(R.layout.list_item_about_service, null, false)

        view.findViewById<TextView>(R.id.title).text = resources.getString(title)

        return view
    }

    companion object {
        fun newInstance(): AboutFragment {
            return AboutFragment()
        }
    }
}
