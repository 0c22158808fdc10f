// Stand-in for the Baidu Map SDK (com.baidu.mapapi.navi.BaiduMapNavigation); not the SDK itself. A
// plain stand-in: the navigation app is never there, so opening it always fails.
package com.baidu.mapapi.navi;

import android.content.Context;

public class BaiduMapNavigation {
    public static void openBaiduMapNavi(NaviParaOption option, Context context) {
        throw new IllegalStateException("Baidu Map navigation is not available");
    }
}
