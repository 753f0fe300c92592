/*
 * Shows the user's service requests in a list with pull-to-refresh and paging, and acts as the
 * view half of an orders presenter. Pull-to-refresh, scrolling to the end of the list, push events
 * from the event bus and the logout menu item all call the presenter. The presenter answers
 * through the OrdersContract.View callbacks, which replace, append or clear the adapter's data.
 * When rows exist, a contacts header sits above them. When the list is empty, an empty view holds
 * the same contacts plus a button that asks the presenter to start a new request. Errors show a
 * snackbar if rows are present and fill the empty view otherwise, while an unauthorized code signs
 * the user out.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.willy.ratingbar.BaseRatingBar
import com.willy.ratingbar.ScaleRatingBar

import kotlinx.android.synthetic.main.activity_my_orders.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.OrdersContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.entity.dto.crm.Request
import ua.nordemex.mvp.model.entity.dto.office.Office
import ua.nordemex.mvp.model.entity.vo.RemoteEvent
import ua.nordemex.mvp.presenter.OrdersPresenter
import ua.nordemex.ui.adapter.RequestAdapter
import ua.nordemex.ui.custom.EmptyViewHelper
import ua.nordemex.ui.custom.WahLoadMoreView
import ua.nordemex.ui.custom.WahPullToRefresh
import ua.nordemex.ui.dialog.SelectOfficeBottomDialog
import ua.nordemex.utils.AppUtils
import ua.nordemex.utils.ContactUtils
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.Preference

/**
 * As the adapter's load-more listener, the activity receives onLoadMoreRequested when the list is
 * scrolled to its end and hands it to the presenter.
 */
class MyOrdersActivity : BaseActivity(), OrdersContract.View,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Starts with an empty mutable list, and all later data changes go through setNewData or
     * addData.
     */
    private val adapter: RequestAdapter by lazy { RequestAdapter(mutableListOf()) }
    private val presenter: OrdersPresenter by lazy { OrdersPresenter() }

    /**
     * Both contact values are read through the Preference delegate under these keys, with the
     * second argument as the fallback, and feed the contact rows and the call button.
     */
    private var companyPhone by Preference("pref_company_phone", "0 800 00 00 00")
    private var companyEmail by Preference("pref_company_email", "office@company.example")

    override fun layoutId(): Int {
        return R.layout.activity_my_orders
    }

    /**
     * Runs while the object is being constructed, so the presenter already holds the view when
     * loadData starts the first refresh; onDestroy releases it.
     */
    init {
        presenter.attachView(this)
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // The first load reuses the pull-to-refresh path: after a 200 ms delay the auto refresh
        // fires the onRefresh listener set in initRefreshView, which calls presenter.onRefresh.
        refresh_layout.autoRefresh(200)
    }

    override fun initView() {
        initToolbar()
        initRecyclerView()
        initRefreshView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.order_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Logout is only requested here; the presenter confirms it later through showLogoutPage.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_logout -> presenter.logout()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Delivered on the main thread, and only events tagged for this list trigger a refresh. Events
     * posted between onStop and onStart are not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFromPushMessage(event: RemoteEvent) {
        if (event.tag == "event_update_my_orders") {
            refresh_layout.autoRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister call in onStop, so the subscription lives only while the
        // screen is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the presenter's reference to this view so that late callbacks do not reach a
        // destroyed activity.
        presenter.detachView()
    }

    /**
     * Unlike the initial empty view, this one passes true, so the "no orders" block becomes
     * visible.
     */
    override fun emptyOrders() {
        adapter.setNewData(emptyList())
        adapter.emptyView = createEmptyOrdersView(true)
    }

    /**
     * Old header and footer views are removed first, so repeated refreshes never stack more than
     * one contacts header.
     */
    override fun showOrders(list: List<Request>) {
        adapter.removeAllFooterView()
        adapter.removeAllHeaderView()
        adapter.addHeaderView(createHeaderContacts())
        adapter.setNewData(list)
    }

    /**
     * Appends one page and resets the adapter's loading state so the next scroll to the end can
     * request another page.
     */
    override fun showOrdersLoadMore(list: List<Request>) {
        adapter.addData(list)
        adapter.loadMoreComplete()
    }

    /**
     * Picking an office opens the request form with its id and title; both are null when no item
     * was chosen.
     */
    override fun showSelectedOffice(list: List<Office>?) {
        SelectOfficeBottomDialog(list, object : SelectOfficeBottomDialog.OnSelectedListener {
            override fun onClickDone(item: Office?, dialog: SelectOfficeBottomDialog) {
                ServiceRequestActivity.start(this@MyOrdersActivity, item?.id, item?.title)
                dialog.dismiss()
            }
        }).show(supportFragmentManager, "SelectOfficeBottomDialog")
    }

    override fun notFoundOfficeForSelect() {
        MessageUtils.snack(this, R.string.empty_department_message)
    }

    /**
     * Passing true to loadMoreEnd hides the end-of-list footer instead of showing it.
     */
    override fun showLoadMoreEndData() {
        adapter.loadMoreEnd(true)
    }

    override fun showLoadMoreFail() {
        adapter.loadMoreFail()
    }

    override fun onLoadMoreRequested() {
        presenter.onLoadMore()
    }

    /**
     * After a successful send, the footer is removed from the list.
     */
    override fun sendedFeedback() {
        MessageUtils.snack(this, R.string.feedback_send_success)
        adapter.removeAllFooterView()
    }

    /**
     * Clears the auth flag and leaves the screen.
     */
    override fun showLogoutPage() {
        setAuth(false)
        onBackPressed()
    }

    override fun lang(): String {
        return AppUtils.getLanguageCode()
    }

    override fun showLoading() {
        progressDialog.show()
    }

    /**
     * finishRefresh(0) stops the refresh header at once, so both indicators end together whichever
     * one started the load.
     */
    override fun hideLoading() {
        progressDialog.dismiss()
        refresh_layout.finishRefresh(0)
    }

    /**
     * Whether the error replaces the list or only shows a snackbar depends on whether any rows are
     * already shown.
     */
    override fun errorInternetConnection() {
        if (adapter.data.isEmpty()) {
            adapter.setNewData(emptyList())
            adapter.emptyView = EmptyViewHelper(this).view(R.string.error_no_internet_connection, R.drawable.ic_cloud)
        } else {
            MessageUtils.snack(this, R.string.error_no_internet_connection)
        }
    }

    /**
     * An unauthorized code clears auth and opens sign-in, and finish keeps Back from returning to
     * this screen. Example: with 3 rows and message "Timeout", a snackbar says "Timeout". With no
     * rows and a blank message, the empty view shows the generic server error text.
     */
    override fun errorServerConnection(code: Int, message: String?) {
        if (code == HttpCode.UNAUTHORIZE) {
            setAuth(false)
            MessageUtils.toast(this, R.string.error_authentication)
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
        } else {
            val items = adapter.data
            if (items.isNotEmpty()) {
                if (!message.isNullOrBlank()) {
                    MessageUtils.snack(this, message)
                } else {
                    MessageUtils.snack(this, R.string.error_internal_server_error)
                }
            } else {
                adapter.setNewData(emptyList())
                adapter.emptyView = EmptyViewHelper(this).view(if (message.isNullOrBlank()) getString(R.string.error_internal_server_error) else message, R.drawable.ic_cloud)
            }
        }
    }

    private fun initRecyclerView() {
        // Recycler view
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The load-more listener is bound to recycler_view so the adapter can detect when the list
        // is scrolled to its end.
        adapter.setLoadMoreView(WahLoadMoreView())
        adapter.setOnLoadMoreListener(this, recycler_view)
        adapter.closeLoadAnimation()
        // Empty data is set before the empty view so the empty view is displayed. Passing false
        // makes the "no orders" block INVISIBLE, so it keeps its space while only the contacts
        // show until the first result arrives.
        adapter.setNewData(emptyList())
        adapter.emptyView = createEmptyOrdersView(false) //Чтоб отобразить пустое сообщение об заказах
        // Comments are marked as read before the detail screen opens. If getItem returns null, the
        // detail screen gets a null id.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.markReadComments(position)
            val item = adapter.getItem(position)
            OrderDetailActivity.start(this@MyOrdersActivity, item?.id)
        }
    }

    private fun initRefreshView() {
        refresh_layout.setRefreshHeader(WahPullToRefresh(this))
        refresh_layout.setHeaderHeight(50f)
        // Only onRefresh does any work; the other overrides are left empty.
        refresh_layout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.onRefresh()
            }

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
    }

    /**
     * The close icon replaces the up arrow, and its click arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.profile_title)
    }

    /*
    * Header contacts
    */
    private fun createHeaderContacts(): View {
        // Each call inflates a fresh header. A phone row and an email row are added only when the
        // matching preference is non-null. The call button dials the company phone.
        val view = layoutInflater.inflate(R.layout.el_contact_request, null, false).apply {
            // Контакти
            val layoutContacts = findViewById<LinearLayout>(R.id.ll_empty_contacts)
            // Clears any rows the layout already holds so that only the rows built here remain.
            layoutContacts.removeAllViews()

            if (companyPhone != null) {
                createView(companyPhone!!, R.drawable.ic_telephone, true).apply {
                    setOnClickListener {
                        ContactUtils.dialToPhone(this@MyOrdersActivity, companyPhone!!)
                    }
                    layoutContacts.addView(this)
                }
            }

            if (companyEmail != null) {
                createView(companyEmail!!, R.drawable.ic_email, true).apply {
                    setOnClickListener {
                        ContactUtils.sendToEmail(this@MyOrdersActivity, companyEmail!!)
                    }
                    layoutContacts.addView(this)
                }
            }

            val btnCall = findViewById<ImageButton>(R.id.btn_call_to_manager)
            btnCall.setOnClickListener {
                ContactUtils.dialToPhone(this@MyOrdersActivity, companyPhone!!)
            }
        }
        return view
    }

    /**
     * isVisible only toggles the "no orders" message block; the contact rows work as in the
     * header. The create button calls presenter.createService, which answers with
     * showSelectedOffice or notFoundOfficeForSelect.
     */
    private fun createEmptyOrdersView(isVisible: Boolean): View {
        val view = layoutInflater.inflate(R.layout.el_order_empty, null, false).apply {
            val containerOrder = findViewById<LinearLayout>(R.id.ll_empty_order)
            if (isVisible) {
                containerOrder.visibility = View.VISIBLE
            } else {
                containerOrder.visibility = View.INVISIBLE
            }

            // Контакти
            val layoutContacts = findViewById<LinearLayout>(R.id.ll_empty_contacts)
            layoutContacts.removeAllViews()

            if (companyPhone != null) {
                createView(companyPhone!!, R.drawable.ic_telephone, true).apply {
                    setOnClickListener {
                        ContactUtils.dialToPhone(this@MyOrdersActivity, companyPhone!!)
                    }
                    layoutContacts.addView(this)
                }
            }

            if (companyEmail != null) {
                createView(companyEmail!!, R.drawable.ic_email, true).apply {
                    setOnClickListener {
                        ContactUtils.sendToEmail(this@MyOrdersActivity, companyEmail!!)
                    }
                    layoutContacts.addView(this)
                }
            }

            val btnCreateOrder = findViewById<Button>(R.id.btn_create)
            btnCreateOrder.setOnClickListener {
                presenter.createService()
            }
        }
        return view
    }

    /**
     * The rating bar drives three texts. A rating above 0 shows the value and its message and
     * hides the hint, while 0 shows only the hint. Example: a rating of 3.0 shows "3.0" next to "
     * — " plus the star_3 string.
     */
    private fun createFeedbackView(): View {
        val view = layoutInflater.inflate(R.layout.el_order_feedback, null, false).apply {
            val tvRatingMessage = findViewById<TextView>(R.id.tv_rating_info)
            val tvRatingHint = findViewById<TextView>(R.id.tv_rating_hint)
            val tvRating = findViewById<TextView>(R.id.tv_rating)
            val ratingBar = findViewById<ScaleRatingBar>(R.id.ratingBar)
            tvRatingMessage.text = messageByRating(ratingBar.rating)
            tvRating.text = ratingBar.rating.toString()

            ratingBar.setOnRatingChangeListener(object : BaseRatingBar.OnRatingChangeListener {
                override fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float, fromUser: Boolean) {
                    if (rating > 0) {
                        tvRating.text = rating.toString()
                        tvRatingMessage.text = messageByRating(rating)
                        tvRatingMessage.visibility = View.VISIBLE
                        tvRating.visibility = View.VISIBLE
                        tvRatingHint.visibility = View.GONE
                    } else {
                        tvRatingHint.visibility = View.VISIBLE
                        tvRatingMessage.visibility = View.GONE
                        tvRating.visibility = View.GONE
                    }
                }
            })

            val editFeedback = findViewById<EditText>(R.id.edt_feedback)
            val btnSendFeedback = findViewById<Button>(R.id.btn_send_feedback)
            btnSendFeedback.setOnClickListener { }

            // The send button is enabled only when the text has a non-whitespace character; for
            // example, "   " keeps it disabled and gives it the inactive background.
            editFeedback.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    val feedback = editFeedback.text.toString()
                    if (feedback.trim().isNotBlank()) {
                        btnSendFeedback.isEnabled = true
                        btnSendFeedback.setBackgroundResource(R.drawable.button_primary_active)
                    } else {
                        btnSendFeedback.isEnabled = false
                        btnSendFeedback.setBackgroundResource(R.drawable.button_primary_inactive)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun afterTextChanged(s: Editable?) {}

            })
        }
        return view
    }

    /**
     * Only exact whole values from 1 to 5 select their own string; any other value, such as 2.5 or
     * 0, keeps the star_1 text. The result is prefixed with a spaced dash so it can follow the
     * numeric rating.
     */
    private fun messageByRating(rate: Float): String {
        var resId = R.string.feedback_star_1
        if (rate == 1.0f) resId = R.string.feedback_star_1
        else if (rate == 2.0f) resId = R.string.feedback_star_2
        else if (rate == 3.0f) resId = R.string.feedback_star_3
        else if (rate == 4.0f) resId = R.string.feedback_star_4
        else if (rate == 5.0f) resId = R.string.feedback_star_5
        return " — " + getString(resId)
    }

    /**
     * Builds one contact row from a title and an icon. When isAction is true, the text is shown in
     * the primary light color; every caller here passes true.
     */
    private fun createView(title: String, icon: Int, isAction: Boolean): View {
        val view = LayoutInflater.from(this).inflate(R.layout.el_order_only_contact, null, false).apply {
            val textPhone = findViewById<TextView>(R.id.tv_phone)
            textPhone.text = title
            if (isAction) {
                textPhone.setTextColor(resources.getColor(R.color.primary_light))
            }
            val imgPhone = findViewById<ImageView>(R.id.img_phone)
            imgPhone.setImageResource(icon)
        }
        return view
    }

    companion object {
        /**
         * Opens the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyOrdersActivity::class.java))
        }
    }
}
