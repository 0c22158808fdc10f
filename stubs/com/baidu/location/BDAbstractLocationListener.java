// Stand-in for the Baidu Location SDK (com.baidu.location.BDAbstractLocationListener); not the SDK
// itself. Hears location results.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
