package ua.nordemex.ui.custom

import com.chad.library.adapter.base.loadmore.LoadMoreView
import ua.nordemex.R

/**
 * The footer the list adapters show while the next page loads, when it fails and at the end.
 */
class WahLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
