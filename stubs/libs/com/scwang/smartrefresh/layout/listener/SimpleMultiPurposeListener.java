// Stand-in for SmartRefreshLayout 1.x's SimpleMultiPurposeListener: the listener SmartRefreshLayout calls while its
// header moves and when a refresh starts; each method does nothing until overridden.
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SimpleMultiPurposeListener {

    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight,
                               int maxDragHeight) {
    }

    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }

    /** The stand-in layout has no footer and never loads more, so it never calls this. */
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }
}
