// Stand-in for SmartRefreshLayout 1.x's RefreshLayout: the layout as its listener and header see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** Ends the refresh after the delay (ms): the header is told and the content slides back. */
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);
}
