// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult); not the SDK
// itself. The point that an address names.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;
    private String address;

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }
}
