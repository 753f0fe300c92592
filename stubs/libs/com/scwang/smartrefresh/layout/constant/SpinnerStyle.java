// Stand-in for SmartRefreshLayout 1.x's SpinnerStyle: how a header moves while pulled. The stand-in layout moves its
// header with the content (Translate), the only style the app's header names.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
