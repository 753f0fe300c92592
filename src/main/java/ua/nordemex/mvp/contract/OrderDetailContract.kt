/*
 * Declares order details: the view supplies lang and an optional order id, shows the order and
 * pages its comments, and the presenter refreshes and loads more.
 */
package ua.nordemex.mvp.contract

import ua.nordemex.base.IBaseView
import ua.nordemex.base.IPresenter
import ua.nordemex.mvp.model.entity.dto.crm.info.Comment
import ua.nordemex.mvp.model.entity.dto.crm.info.RequestInfo

interface OrderDetailContract {

    interface View : IBaseView {

        fun lang(): String

        fun orderId():String?

        fun showComments(comments: List<Comment>)
        fun showOrder(request: RequestInfo)
        /**
         * Appended pages use this callback, separate from showComments, and each load-more step
         * ends with more items, showLoadMoreEndData or showLoadMoreFail.
         */
        fun showCommentsLoadMore(comments: List<Comment>)

        fun openImagePreview(url:String)
        fun openSecureLink(secureLink:String)

        fun onLoadMoreRequested()

        fun showLoadMoreEndData()
        fun showLoadMoreFail()

        /**
         * These two callbacks come as a pair, so every show needs a matching hide on both success
         * and failure.
         */
        fun showActionLoading()
        fun hideActionLoading()

        fun showNewUserHint()
    }

    interface Presenter : IPresenter<View> {
        fun onLoadMore()
        fun onRefresh()
    }
}
