package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * Fits a BaiduMap to a set of points: the centre of their bounds, at the largest zoom that still
 * shows them all in a view of the given width.
 */
public class MapOverlayManager {
    /** Baidu zoom levels run from 3 (whole world) to 21. */
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    private final BaiduMap baiduMap;

    public MapOverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void zoomToSpan(List<LatLng> points, int viewWidthPx) {
        if (points == null || points.isEmpty())
            return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        // At zoom z the world is 256 * 2^z pixels wide; leave a fifth of the width as margin.
        double span = Math.max(maxLng - minLng, maxLat - minLat);
        float zoom = MAX_ZOOM;
        if (span > 0) {
            double worldPx = Math.max(viewWidthPx, 256) * 0.8 * 360 / span;
            zoom = (float) Math.floor(Math.log(worldPx / 256) / Math.log(2));
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, zoom));
    }
}
