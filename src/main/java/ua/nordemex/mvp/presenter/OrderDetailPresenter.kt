/*
 * Presenter for one order's detail screen. It loads the order with its first page of comments,
 * pages further comments with a cursor, opens attached files and shows a once-per-order hint.
 * onRefresh clears the cursor and calls fetchOrder, which seeds nextItemId from the last comment
 * it receives. Each onLoadMore then sends that cursor and replaces it with the one in the response
 * meta. All requests are registered through addSubscription, and results reach rootView only
 * through null-safe calls.
 */
package ua.nordemex.mvp.presenter

import android.util.Log

import java.util.Locale

import ua.nordemex.base.BasePresenter
import ua.nordemex.mvp.contract.OrderDetailContract
import ua.nordemex.mvp.model.entity.dto.crm.info.File
import ua.nordemex.utils.Preference

/**
 * Order detail presenter
 *
 */
class OrderDetailPresenter : BasePresenter<OrderDetailContract.View>(), OrderDetailContract.Presenter {

    companion object {
        /**
         * Page size for both the initial comment load and each later page; a page shorter than
         * this means there are no more comments.
         */
        const val COMMENT_LIMIT = 10
        const val PREF_NEW_USER_HINT = "pref_new_user_hint"
    }

    /**
     * Paging cursor shared by fetchOrder and fetchComments; while it is null or empty, no
     * next_item_id query is sent.
     */
    private var nextItemId: String? = null

    override fun onRefresh() {
        // Resetting first matters because fetchOrder only writes the cursor when comments come
        // back, so an order without comments would otherwise keep the old cursor.
        nextItemId = null
        fetchOrder()
    }

    override fun onLoadMore() {
        fetchComments()
    }

    private fun fetchComments() {
        // Without an order id it returns silently, and unlike fetchOrder it does not hide the
        // loading indicator.
        if (rootView?.orderId().isNullOrEmpty()) return
        val queries: HashMap<String, String> = HashMap()
        queries["limit"] = COMMENT_LIMIT.toString()
        if (!nextItemId.isNullOrEmpty()) {
            queries["next_item_id"] = nextItemId!!
        }
        val subscription = w24Api.getCRMRequestComments(rootView?.orderId()!!, queries)
                .subscribe({ response ->
                    rootView?.hideLoading()
                    val list = response?.data
                    // A page without a cursor is the last one, even when it is full.
                    nextItemId = response?.meta?.nextItemId
                    if (list.isNullOrEmpty()) {
                        rootView?.showLoadMoreEndData()
                    }
                    else {
                        rootView?.showCommentsLoadMore(list)
                        // Paging ends on a short page or a missing cursor: 7 items ends it, and so
                        // do 10 items with no nextItemId.
                        if (list.size < COMMENT_LIMIT || nextItemId.isNullOrEmpty()) {
                            rootView?.showLoadMoreEndData()
                        }
                    }
                }, { e ->
                    handleError(e)
                    rootView?.hideLoading()
                    rootView?.showLoadMoreFail()
                })
        addSubscription(subscription)
    }

    private fun fetchOrder() {
        if (rootView?.orderId().isNullOrEmpty()) {
            Log.i(OrderDetailPresenter::class.java.simpleName, "Order id: ${rootView?.orderId()}")
            rootView?.hideLoading()
            return
        }
        val subscription = w24Api.getCRMRequestInfo(rootView?.orderId()!!, comments_limit = COMMENT_LIMIT)
                .subscribe({ response ->
                    rootView?.hideLoading()
                    // Requires the response to carry data; the hint check and comment handling
                    // below run only after the order is shown.
                    rootView?.showOrder(response?.data!!)
                    checkAndShowNewUserHint()
                    val list = response?.data?.comments
                    if (!list.isNullOrEmpty()) {
                        rootView?.showComments(list)
                        if (list.size < COMMENT_LIMIT) {
                            rootView?.showLoadMoreEndData()
                        }
                        // The first cursor is the last comment's id, while later cursors come from
                        // the response meta.
                        nextItemId = list.lastOrNull()?.id
                    }
                    // A null unread count is also unequal to 0, so in that case the order is
                    // marked as read too.
                    if (response?.data?.unreadMessagesCount != 0) {
                        markAsRead(rootView?.orderId()!!)
                    }
                }, { e ->
                    handleError(e)
                    rootView?.hideLoading()
                })
        addSubscription(subscription)
    }

    fun openFile(file: File) {
        rootView?.showActionLoading()
        // A file without an id requests a link for an empty string.
        val subscription = w24Api.mediaLink(file.id ?: "")
                .subscribe({ response ->
                    rootView?.hideActionLoading()
                    // The viewer is chosen from the file name's extension, not from the returned
                    // link.
                    val isImage = isImage(file.name.orEmpty())
                    val link = response?.data?.secureLink ?: ""
                    if (isImage) {
                        rootView?.openImagePreview(link)
                    }
                    else {
                        rootView?.openSecureLink(link)
                    }
                }, { e ->
                    handleError(e)
                    rootView?.hideActionLoading()
                })
        addSubscription(subscription)
    }

    private fun markAsRead(id: String) {
        val subscription = w24Api.markAsReadComments(id)
                .subscribe({ }, { })
        addSubscription(subscription)
    }

    private fun checkAndShowNewUserHint() {
        if (!isShowingWriteManagerHint()) {
            rootView?.showNewUserHint()
            markAsShowNewUserHint()
        }
    }

    private fun isShowingWriteManagerHint() : Boolean {
        val map = Preference.getMap(PREF_NEW_USER_HINT)
        // The hint counts as shown once any value is stored under this order id, whatever that
        // value is.
        val value = map[rootView?.orderId()]
        return value != null
    }

    private fun markAsShowNewUserHint() {
        Preference.putItemToMap(PREF_NEW_USER_HINT,
                rootView?.orderId()!! to "show")
    }

    private fun isImage(url: String): Boolean {
        // For "Photo.JPG" the text after the last dot is "JPG", which lowercases to a match; a
        // name with no dot yields the whole name.
        val ext = url.substring(url.lastIndexOf(".") + 1)
        val extensions = arrayOf("jpg", "png", "jpeg", "gif")
        return extensions.contains(ext.lowercase(Locale.getDefault()))
    }
}
