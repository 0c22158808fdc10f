// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions); not the SDK itself. What a
// map overlay is built from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    /** Builds the overlay that these options describe. */
    abstract Overlay newOverlay();
}
