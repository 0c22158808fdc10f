// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory); not the SDK
// itself. A plain stand-in: with no map drawn, a marker picture made from a view holds nothing.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }
}
