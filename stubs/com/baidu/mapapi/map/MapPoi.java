// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapPoi); not the SDK itself. A named place
// on the base map; the stand-in has no base map, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
    MapPoi() {
    }
}
