// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.Stroke); not the SDK itself. An outline's
// width in pixels and its colour.
package com.baidu.mapapi.map;

public class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
