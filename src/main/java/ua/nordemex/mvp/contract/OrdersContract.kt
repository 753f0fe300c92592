/*
 * Declares the orders list: the presenter, driven by onCreate and onResume, pages and refreshes
 * requests, subscribes to a privacy push and logs out, while the view mirrors the same load-more
 * callbacks as order details.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.crm.Request
import ua.nordemex.mvp.model.entity.dto.office.Office

interface OrdersContract {

    interface View : IBaseView {

        fun lang(): String
        fun sendedFeedback()
        fun showOrders(list: List<Request>)
        /**
         * The list is nullable, and notFoundOfficeForSelect is a separate signal for having no
         * office to pick.
         */
        fun showSelectedOffice(list: List<Office>?)


        fun showOrdersLoadMore(list: List<Request>)
        fun showLoadMoreEndData()
        fun showLoadMoreFail()
        fun onLoadMoreRequested()
        fun notFoundOfficeForSelect()
        /**
         * Logout ends by opening this page rather than returning a result.
         */
        fun showLogoutPage()
        fun emptyOrders()
    }

    interface Presenter : IPresenter<View> {
        fun onCreate()
        fun onResume()

        fun onLoadMore()
        fun onRefresh()
        fun subscribePrivacyPush()
        fun logout()
    }
}
