/*
 * Shows one office's details (contact rows, a map marker and two service lists) using a presenter
 * that is expected to look up the office by the id read from the launching Intent. The presenter
 * is attached in the constructor and detached in onDestroy. loadData asks it for the office, and
 * the contract methods below receive its results. The map is set up asynchronously, so showOffice
 * and onMapReady can arrive in either order; officeForMap holds the office until both have
 * happened. Both service sections start hidden in initView and become visible only when a
 * showServices method is called.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_office_detail.*

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.OfficeDetailContract
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.entity.dto.office.Service
import ua.nordemex.mvp.presenter.OfficeDetailPresenter
import ua.nordemex.ui.adapter.DepartmentOtherServiceAdapter
import ua.nordemex.ui.adapter.DepartmentServiceAdapter
import ua.nordemex.utils.ContactUtils
import ua.nordemex.utils.ViewUtils

class OfficeDetailActivity : BaseActivity(), OfficeDetailContract.View, OnMapReadyCallback {

    companion object {
        /**
         * Puts the title and id as extras under the same keys that officeTitle and officeId read
         * back, so those keys must stay in step.
         */
        fun start(context: Context, office: Office) {
            val intent = Intent(context, OfficeDetailActivity::class.java)
            intent.putExtra("bundle_office_title", office.title)
            intent.putExtra("bundle_office_id", office.id)
            context.startActivity(intent)
        }
    }

    private val presenter: OfficeDetailPresenter by lazy { OfficeDetailPresenter() }
    private val adapter: DepartmentServiceAdapter by lazy {
        DepartmentServiceAdapter(arrayListOf())
    }
    private val adapterOtherService: DepartmentOtherServiceAdapter by lazy {
        DepartmentOtherServiceAdapter(arrayListOf())
    }
    /**
     * Assigned only in onMapReady.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Holds an office that came in before the map was ready, for onMapReady to draw.
     */
    private var officeForMap: Office? = null

    /**
     * Runs when the activity object is constructed, so the presenter has its view before any
     * lifecycle callback runs, and the lazy presenter is created at that point.
     */
    init {
        presenter.attachView(this)
    }

    override fun layoutId(): Int = R.layout.activity_office_detail

    override fun loadData(savedInstanceState: Bundle?) {
        presenter.getOfficeById()
    }

    override fun initView() {
        showEmptyServices()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is delivered later, not within this call.
        mapFragment.getMapAsync(this)

        initToolbar()

        btn_order_service.setOnClickListener {
            ServiceRequestActivity.start(this, officeId(), officeTitle())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item shows the close icon set in initToolbar, so tapping it goes back.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Falls back to "1" when the launching Intent has no id extra.
     */
    override fun officeId(): String = intent.getStringExtra("bundle_office_id") ?: "1"

    override fun officeTitle(): String? = intent.getStringExtra("bundle_office_title")

    override fun showOffice(office: Office) {
        initContacts(office)
        // If the map is already there, the marker is drawn now; otherwise the office is stored
        // until onMapReady.
        if (::mMap.isInitialized) initMapMarker(office) else officeForMap = office
    }

    override fun showServicesMain(services: List<Service>) {
        rl_service.visibility = View.VISIBLE
        // The layout manager, adapter and click listener are set again on every call, replacing
        // the earlier ones.
        recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val service = adapter.getItem(position)
            ServiceDetailActivity.start(this, service, officeId(), officeTitle())
        }
        adapter.setNewData(services)
        // The order button is shown only alongside main services; showEmptyServiceMain hides both
        // together.
        btn_order_service.visibility = View.VISIBLE
    }

    override fun showServicesOther(services: List<Service>) {
        rl_other_service.visibility = View.VISIBLE
        recycler_view_other.layoutManager = LinearLayoutManager(this)
        recycler_view_other.adapter = adapterOtherService
        adapterOtherService.setNewData(services)
    }

    override fun showEmptyServiceMain() {
        rl_service.visibility = View.GONE
        btn_order_service.visibility = View.GONE
    }

    override fun showEmptyServiceOther() {
        rl_other_service.visibility = View.GONE
    }

    override fun showEmptyServices() {
        showEmptyServiceMain()
        showEmptyServiceOther()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Covers the case where showOffice ran before the map existed.
        officeForMap?.let { initMapMarker(it) }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun errorServerConnection(code: Int, message: String?) {
    }

    override fun errorInternetConnection() {
    }

    private fun initContacts(office: Office) {
        // Clears earlier rows so that a repeated showOffice does not duplicate them.
        ll_contacts.removeAllViews()
        // Only the address is checked for blank text; phone, email and workTime are only
        // null-checked, so an empty string still produces a row.
        office.address?.let { address ->
            if (address.isNotBlank())
                ll_contacts.addView(createView(address, R.drawable.ic_pin_outline, false))
        }
        office.phone?.let { phone ->
            val view = createView(phone, R.drawable.ic_telephone, true)
            // Phone and email rows are tappable and hand the value to ContactUtils to dial or
            // compose a message.
            view.setOnClickListener {
                ContactUtils.dialToPhone(this, office.phone!!)
            }
            ll_contacts.addView(view)
        }
        office.email?.let { email ->
            val view = createView(email, R.drawable.ic_email, true)
            view.setOnClickListener {
                ContactUtils.sendToEmail(this, office.email!!)
            }
            ll_contacts.addView(view)
        }
        office.workTime?.let { workTime ->
            ll_contacts.addView(createView(workTime, R.drawable.ic_clock, false))
        }
    }

    /**
     * mMap is lateinit and is set only in onMapReady, so an office that arrives before the map
     * waits in officeForMap until onMapReady.
     */
    private fun initMapMarker(office: Office) {
        val lat = office.latitue
        val long = office.longitude
        // Both coordinates must be present; if either is missing, the whole map card is hidden.
        if (lat != null && long != null) {
            card_maps.visibility = View.VISIBLE

            val officePosition = LatLng(lat.toDouble(), long.toDouble())
            val bitmapDraw = ContextCompat.getDrawable(this, R.drawable.ic_pin_on_map)
            val bitmap = ViewUtils.drawableToBitmap(bitmapDraw)
            val iconPin = BitmapDescriptorFactory.fromBitmap(bitmap)
            mMap.addMarker(MarkerOptions().position(officePosition).title(office.title).icon(iconPin))
            // moveCamera centres on the office at once, then animateCamera zooms to level 12 on
            // the same point.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(officePosition))
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(officePosition, 12f));
        } else {
            card_maps.visibility = View.GONE
        }
    }

    private fun createView(title: String, iconRes: Int, isAction: Boolean): View {
        // With a null parent, the root's layout_ attributes from the XML are not applied when the
        // view is later added to ll_contacts.
        val view = LayoutInflater.from(this).inflate(R.layout.list_item_department_contact, null, false)
        val titleTV = view.findViewById<TextView>(R.id.title)
        titleTV.text = title
        // Only action rows (phone and email) get the primary_light colour; other rows keep the
        // layout's colour.
        if (isAction)
            titleTV.setTextColor(resources.getColor(R.color.primary_light))
        val iconIV = view.findViewById<ImageView>(R.id.icon)
        iconIV.setImageResource(iconRes)
        return view
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let { supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            // The up button shows a close icon instead of the default arrow, and
            // onOptionsItemSelected treats it as back.
            supportActionBar.setHomeAsUpIndicator(R.drawable.ic_close)
            supportActionBar.title = officeTitle()
        }
        tv_divider_title.setText(R.string.department_services)
    }
}
