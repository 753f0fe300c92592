// Stand-in for SmartRefreshLayout 1.x's RefreshKernel: the handle a header gets in onInitialized. The app's header
// calls nothing on it, so it has no members here.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
}
