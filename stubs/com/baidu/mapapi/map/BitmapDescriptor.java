// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor); not the SDK itself. The
// picture of a marker; the stand-in draws no map, so it holds nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
