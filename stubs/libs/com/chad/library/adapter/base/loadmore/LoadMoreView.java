// Stand-in for BaseRecyclerViewAdapterHelper 2.x's LoadMoreView: names the layout of the load-more row and its three
// state views (loading, fail, end), which BaseQuickAdapter shows one at a time.
package com.chad.library.adapter.base.loadmore;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public abstract class LoadMoreView {

    @LayoutRes
    public abstract int getLayoutId();

    @IdRes
    public abstract int getLoadingViewId();

    @IdRes
    public abstract int getLoadFailViewId();

    @IdRes
    public abstract int getLoadEndViewId();
}
