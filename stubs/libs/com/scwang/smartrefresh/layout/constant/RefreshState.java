// Stand-in for SmartRefreshLayout 1.x's RefreshState: the states a pull to refresh goes through, which the layout
// reports to its header through onStateChanged.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
