// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Overlay); not the SDK itself. Something added
// to a BaiduMap; remove() takes it off again.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
