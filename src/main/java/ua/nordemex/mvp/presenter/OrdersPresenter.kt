/*
 * Loads a cursor-paged list of CRM requests for the view, and also handles the push subscription,
 * logout and a cached office list used by createService. onCreate and onRefresh clear the cursor
 * and the item count and then fetch again, while onLoadMore fetches with the stored cursor. The
 * nextItemId and itemsCount fields carry state between calls. fetchOrders uses them to tell a
 * first page, which calls emptyOrders or showOrders, from a continuation, which calls
 * showOrdersLoadMore or showLoadMoreEndData.
 */
package ua.nordemex.mvp.presenter

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.OrdersContract
import ua.nordemex.mvp.model.api.HttpCode
import ua.nordemex.mvp.model.entity.dto.office.Office

class OrdersPresenter : BasePresenter<OrdersContract.View>(), OrdersContract.Presenter {

    companion object {
        /**
         * Page size, sent as the "limit" option on every orders request.
         */
        const val LIMIT_ITEMS = 15
    }

    /**
     * Paging cursor taken from the response meta; null starts from the first page, and a null or
     * empty value after a response means there are no more pages.
     */
    private var nextItemId: String? = null
    /**
     * Running count of orders already shown; zero makes the next response count as a first page.
     */
    private var itemsCount: Int = 0

    private var offices: List<Office>? = null

    override fun onCreate() {
        onRefresh()
    }

    override fun onRefresh() {
        // раздел для загрузки при первом запуске и при рефреше
        this.nextItemId = null
        // A zero count makes fetchOrders treat the reply as a fresh first page rather than an
        // appended one.
        this.itemsCount = 0
        fetchOrders()
        subscribePrivacyPush()
    }

    override fun onLoadMore() {
        // раздел для загрузки при догрузке списка
        fetchOrders()
    }

    override fun onResume() {

    }

    /**
     * The loading indicator covers the unsubscribe request and is hidden in both outcomes.
     */
    override fun logout() {
        this.rootView?.showLoading()
        addSubscription(
            w24Api.pushUnSubscribe(pushToken)
                .subscribe(
                    {
                        // The auth token is cleared and the logout page is shown in both outcomes.
                        authToken = ""
                        rootView?.hideLoading()
                        rootView?.showLogoutPage()
                    },
                    {
                        authToken = ""
                        rootView?.hideLoading()
                        // On failure the error goes through handleError before the logout page is
                        // shown.
                        handleError(it)
                        rootView?.showLogoutPage()
                    }
                )
        )
    }

    override fun subscribePrivacyPush() {
        // the result of the subscription is ignored
        addSubscription(
            w24Api.pushSubscribe(pushToken, "android")
                .subscribe(
                    {
                    },
                    {
                    }
                )
        )
    }

    fun createService() {
        // Reading the field into a local val lets the else branch pass it as non-null.
        val offices = this.offices
        // Both a null and an empty cached list trigger a network fetch.
        if (offices.isNullOrEmpty()) {
            rootView?.showLoading()
            this.addSubscription(
                wahApi
                    .getOffices(rootView?.lang()!!)
                    .subscribe(
                        { response ->
                            this.offices = response
                            // The response is cached even when it is empty, so the next call
                            // fetches again.
                            rootView?.hideLoading()
                            if (response.isNullOrEmpty()) {
                                rootView?.notFoundOfficeForSelect()
                            } else {
                                rootView?.showSelectedOffice(response)
                            }
                        },
                        {
                            handleError(it)
                            rootView?.hideLoading()
                        }
                    )
            )
        } else {
            // A non-empty cached list is reused without a request.
            rootView?.showSelectedOffice(offices)
        }
    }

    private fun fetchOrders() {
        // For example, the first page sends {limit=15}, and later pages send {limit=15,
        // next_item_id=<cursor>}.
        val options: MutableMap<String, String> = hashMapOf()
        options["limit"] = LIMIT_ITEMS.toString()
        // A null or empty cursor is left out, so the server returns the first page.
        if (!this.nextItemId.isNullOrEmpty()) {
            options["next_item_id"] = this.nextItemId!!
        }

        addSubscription(
                w24Api
                        .getCRMRequests(options)
                        .subscribe(
                                {
                                    val orders = it?.data

                                    // The cursor is replaced on every success, before the page is
                                    // classified.
                                    this.nextItemId = it?.meta?.nextItemId
                                    rootView?.hideLoading()
                                    // For example, with a count of 0 a first page of 15 orders
                                    // sets the count to 15 and calls showOrders. A next page of 7
                                    // then makes it 22 and calls showOrdersLoadMore.
                                    if (this.itemsCount == 0) {
                                        if (orders.isNullOrEmpty()) {
                                            rootView?.emptyOrders()
                                        } else {
                                            this.itemsCount += orders!!.size
                                            rootView?.showOrders(orders)
                                        }
                                    } else {
                                        if (orders.isNullOrEmpty()) {
                                            rootView?.showLoadMoreEndData()
                                        } else {
                                            this.itemsCount += orders.size
                                            rootView?.showOrdersLoadMore(orders)
                                        }
                                    }
                                    // A missing cursor also marks the end of data, even after a
                                    // non-empty page.
                                    if (this.nextItemId.isNullOrEmpty()) {
                                        rootView?.showLoadMoreEndData()
                                    }
                                },
                                {
                                    // The HttpCode returned by handleError decides whether to
                                    // redirect to the logout page.
                                    if (handleError(it) == HttpCode.UNAUTHORIZE) {
                                        rootView?.showLogoutPage()
                                    }
                                    rootView?.hideLoading()
                                    // The load-more failure state is shown only when some orders
                                    // are already listed.
                                    if (this.itemsCount != 0) {
                                        rootView?.showLoadMoreFail()
                                    }
                                }
                        )
        )
    }
}
