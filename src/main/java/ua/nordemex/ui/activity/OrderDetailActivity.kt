/*
 * Shows one order as a header (title, status, customer, services progress) above a paged list of
 * its comments, and implements OrderDetailContract.View so OrderDetailPresenter can drive the
 * screen. The order id is the "bundle_id" intent extra, which start writes and orderId() reads. A
 * pull or auto refresh calls presenter.onRefresh, and results arrive through showOrder,
 * showComments and hideLoading. Paging goes from the adapter's load-more listener to
 * presenter.onLoadMore, and results return via showCommentsLoadMore, showLoadMoreEndData or
 * showLoadMoreFail. Push updates come over EventBus only between onStart and onStop, and the
 * presenter stays attached from construction until onDestroy.
 */
package ua.nordemex.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ua.nordemex.R
import ua.nordemex.base.BaseActivity
import ua.nordemex.mvp.contract.OrderDetailContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.entity.dto.crm.Status
import ua.nordemex.mvp.model.entity.dto.crm.info.Comment
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestInfo
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestService
import ua.nordemex.mvp.model.entity.vo.RemoteEvent
import ua.nordemex.mvp.presenter.OrderDetailPresenter
import ua.nordemex.ui.adapter.CommentsAdapter
import ua.nordemex.ui.adapter.ServicesAdapter
import ua.nordemex.ui.adapter.diff.CommentsDiffUtil
import ua.nordemex.ui.custom.WahLoadMoreView
import ua.nordemex.ui.custom.WahPullToRefresh
import ua.nordemex.utils.AnalyticsEventManager
import ua.nordemex.utils.AppUtils
import ua.nordemex.utils.MessageUtils
import ua.nordemex.utils.ViewTooltip
import ua.nordemex.utils.openUrl
import ua.nordemex.utils.toSummary
import ua.nordemex.utils.visible

class OrderDetailActivity : BaseActivity(), OrderDetailContract.View, BaseQuickAdapter.RequestLoadMoreListener {

    companion object {

        /**
         * Puts orderId under "bundle_id", the key orderId() and onNewIntent read; a null id is
         * passed through unchanged.
         */
        fun start(context: Context, orderId: String?) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("bundle_id", orderId)
            context.startActivity(intent)
        }
    }

    private lateinit var tooltip: ViewTooltip
    /**
     * Although lazy, this is created during construction, because the init block below reads it.
     */
    private val presenter by lazy { OrderDetailPresenter() }

    /**
     * Tapping a file in a comment opens its preview by file id, with an empty id when the file has
     * none.
     */
    private val adapter = CommentsAdapter { file ->
        FilePreviewActivity.start(this, file.id.orEmpty())
    }

    /**
     * Runs in the constructor, before onCreate, so the presenter holds this view before any layout
     * exists.
     */
    init {
        presenter.attachView(this)
    }

    override fun loadData(savedInstanceState: Bundle?) {
        // Kept hidden until showOrder makes it visible, so a comment cannot be started before the
        // order has loaded.
        btn_new_comment.visibility = View.INVISIBLE
        // Starts the refresh animation after a 200 ms delay; this fires the onRefresh listener set
        // in initRefreshView, which asks the presenter for data.
        refresh_layout.autoRefresh(200)
        AnalyticsEventManager.trackEvent(AnalyticsEventManager.EVENT_OPEN_USER_REQUEST)
    }

    override fun initView() {
        initTooltip()
        initToolbar()
        initRefreshView()
        initRecyclerView()

        btn_new_comment.setOnClickListener {
            NewCommentActivity.start(this, orderId())
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // Home closes the screen, but the item still falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only the request code is checked, so any return from NewCommentActivity reloads the
            // order, whatever its result code.
            NewCommentActivity.RC_CREATED_COMMENT -> presenter.onRefresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog before the presenter is detached.
        progressDialog.dismiss()
        presenter.detachView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFromPushMessage(event: RemoteEvent) {
        // Both the tag and the id must match, so pushes about other orders are ignored.
        if (event.tag == "event_update_my_orders" && event.id == orderId()) {
            refresh_layout.autoRefresh()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val orderId = intent?.getStringExtra("bundle_id")
        val type = intent?.getStringExtra("push_category")
        // This instance's intent is not replaced, so its orderId() keeps the old id; a separate
        // activity is started for the pushed order instead.
        if (type == "order_detail" && !orderId.isNullOrEmpty()) {
            start(this, orderId)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so push events are only handled while the screen is
        // visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // Requires initTooltip to have run, because tooltip is lateinit.
        tooltip.close()
    }

    override fun lang() = AppUtils.getLanguageCode()

    override fun orderId(): String? = intent?.getStringExtra("bundle_id")

    override fun showOrder(request: RequestInfo) {
        btn_new_comment.visibility = View.VISIBLE
        // Each load replaces the whole header with one built from the latest order data.
        adapter.setHeaderView(createHeaderView(request))
    }

    override fun showComments(comments: List<Comment>) {
        // A refresh replaces the list through a diff, while paging in showCommentsLoadMore
        // appends.
        adapter.setNewDiffData(CommentsDiffUtil(comments))
    }

    override fun showCommentsLoadMore(comments: List<Comment>) {
        adapter.addData(comments)
        adapter.loadMoreComplete()
    }

    override fun showLoadMoreEndData() {
        // Stops further load-more requests; the true argument hides the end-of-list footer.
        adapter.loadMoreEnd(true)
    }

    override fun showLoadMoreFail() {
        adapter.loadMoreFail()
    }

    override fun onLoadMoreRequested() {
        presenter.onLoadMore()
    }

    override fun openSecureLink(secureLink: String) {
        secureLink.openUrl(this)
    }

    override fun openImagePreview(url: String) {
        FilePreviewActivity.start(this, url)
    }

    override fun showActionLoading() {
        progressDialog.show()
    }

    override fun hideActionLoading() {
        progressDialog.hide()
    }

    override fun showNewUserHint() {
        tooltip.show()
    }

    override fun showLoading() {
        progressDialog.show()
    }

    override fun hideLoading() {
        // The dialog closes 300 ms later, but the refresh header is finished at once with no
        // delay.
        Handler().postDelayed({
            progressDialog.dismiss()
        }, 300)

        refresh_layout.finishRefresh(0)
    }

    override fun errorInternetConnection() {
        MessageUtils.snack(this, R.string.error_no_internet_connection)
    }

    override fun errorServerConnection(code: Int, message: String?) {
        // An unauthorized reply clears the stored auth, sends the user to login and closes this
        // screen.
        if (code == HttpCode.UNAUTHORIZE) {
            setAuth(false)
            MessageUtils.toast(this, R.string.error_authentication)
            startActivity(Intent(this, AuthActivity::class.java))
            finish()
        } else {
            if (!message.isNullOrBlank()) {
                MessageUtils.snack(this, message)
            } else {
                // Without a server message, the code is appended to the generic text, for example
                // ": 500".
                MessageUtils.snack(this, getString(R.string.error_internal_server_error) + ": $code")
            }
        }
    }

    private fun initRecyclerView() {
        // Keeps the order header visible even when there are no comments yet.
        adapter.setHeaderAndEmpty(true)
        adapter.setLoadMoreView(WahLoadMoreView())
        adapter.setOnLoadMoreListener(this, recycler_view)
        adapter.closeLoadAnimation()

        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Held by this one listener, so the comments-opened event is tracked at most once per
            // screen.
            var isSentEvent = false

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The last fully visible row decides whether the user has scrolled down to the
                // comments.
                val visiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                val viewType = adapter.getItemViewType(visiblePosition)
                // Item view type 0 marks the comment rows.
                if (viewType == 0)
                    if (!isSentEvent) {
                        AnalyticsEventManager.trackEvent(AnalyticsEventManager.EVENT_OPEN_USER_REQUEST_COMMENTS)
                        isSentEvent = true
                    }
                Log.i("OrderDetail", "Visible position: $visiblePosition   type: $viewType")
            }
        })
    }

    private fun initRefreshView() {
        refresh_layout.setRefreshHeader(WahPullToRefresh(this))
        refresh_layout.setHeaderHeight(50f)
        // Only pull-to-refresh is handled here; the empty overrides leave paging to the adapter's
        // load-more listener.
        refresh_layout.setOnMultiPurposeListener(object: SimpleMultiPurposeListener() {
            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {

            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.onRefresh()
            }
        })
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        supportActionBar?.title = getString(R.string.order_detail_title)
    }

    private fun initTooltip() {
        // The tooltip is built here but only shown from showNewUserHint; it stays until tapped,
        // since auto-hide is off.
        tooltip = ViewTooltip.on(btn_new_comment)
                .text(R.string.order_started_write_to_manager_hint)
                .position(ViewTooltip.Position.TOP)
                .arrowSourceMargin(0)
                .arrowTargetMargin(0)
                .distanceWithView(10)
                .clickToHide(true)
                .autoHide(false, 0)
                .color(Color.WHITE)
    }

    private fun createHeaderView(requestInfo: RequestInfo): View {
        // Inflated without a parent, because the adapter attaches it as its header.
        val view = layoutInflater.inflate(R.layout.partial_order_header, null, false)

        // Show order title.
        view.findViewById<TextView>(R.id.request_title).text = requestInfo.title
        view.findViewById<TextView>(R.id.request_summary).text = requestInfo.inputData?.toSummary()
        view.findViewById<TextView>(R.id.tv_status).text = requestInfo.status?.title

        // Hidden when inputData is null or empty, so no blank summary line is left.
        view.findViewById<View>(R.id.request_summary).visible(!requestInfo.inputData.isNullOrEmpty())

        // Show order number.
        view.findViewById<TextView>(R.id.request_number).text = "№${requestInfo.id}"

        view.findViewById<TextView>(R.id.tv_customer).text = requestInfo.clientFullName
        view.findViewById<View>(R.id.group_customer).visible(!requestInfo.clientFullName.isNullOrEmpty())

        // Show order services
        val servicesCard = view.findViewById<CardView>(R.id.card_services)
        // The services card is hidden when the list is null or empty; otherwise the non-null
        // assertion below follows this check.
        if (requestInfo.services.isNullOrEmpty()) servicesCard.visibility = View.GONE else {
            val services = requestInfo.services!!
            servicesCard.visibility = View.VISIBLE

            val displayedServices = groupingServices(services)

            // Counts grouped entries, so a title is counted as done only when its first service is
            // PROVIDED; companions are not counted.
            val successCount = displayedServices.count { it.status?.name == Status.Type.PROVIDED }
            val totalCount = displayedServices.size
            // totalCount is at least 1 in this branch, since the list is non-empty. For example, 1
            // of 3 gives 33.33, rounded to 33.
            val successPercent = ((successCount.toFloat() / totalCount.toFloat()) * 100).roundToInt()

            view.findViewById<TextView>(R.id.tv_success).text = getString(R.string.order_done, successCount.toString(), totalCount.toString())
            view.findViewById<TextView>(R.id.complete_percent).text = "$successPercent%"

            // The bar shows the same rounded percentage as the text.
            view.findViewById<ProgressBar>(R.id.order_progress).progress = successPercent

            val list: RecyclerView = view.findViewById(R.id.recycler_services)
            list.adapter = ServicesAdapter(displayedServices.toMutableList())
            list.layoutManager = LinearLayoutManager(this)
        }

        // The comment hint is shown only when the order already has comments.
        view.findViewById<View>(R.id.tv_comment_hint).visible(!requestInfo.comments.isNullOrEmpty())

        return view
    }

    /**
     * Collapses services with the same title into one entry, keeping the order in which each title
     * first appears. For titles A, B, A the result is two entries: A, whose companionServices
     * holds the other A item, then B. A title that occurs once is added without
     * companionServices.
     */
    private fun groupingServices(services: List<RequestService>): List<RequestService> {
        val displayedServices = mutableListOf<RequestService>()
        // groupBy keeps each title's first-occurrence order, and every group has at least one
        // element, so index 0 exists.
        services.groupBy { it.title }.forEach { map ->
            val service = map.value[0]
            if (map.value.size == 1)
                displayedServices.add(service)
            else {
                // Sets companionServices on the caller's own service object rather than on a copy.
                service.companionServices = map.value.drop(1)
                displayedServices.add(service)
            }
        }
        return displayedServices
    }

    /**
     * Supplies BaseActivity with the layout whose views the synthetic imports bind.
     */
    override fun layoutId() = R.layout.activity_order_detail
}
