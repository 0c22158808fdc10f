// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.MapStatusUpdateFactory); not the SDK itself.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    /** Moves the map to the status's centre (when it has one) and zoom. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status.target, status.zoom);
    }
}
