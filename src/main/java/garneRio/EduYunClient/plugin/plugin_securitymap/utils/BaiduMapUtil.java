package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Map moves used by the security map.
 */
public class BaiduMapUtil {

    /** Moves the map's centre to latLng, keeping the zoom. */
    public static void setMapCenter(LatLng latLng, BaiduMap baiduMap) {
        if (latLng == null || baiduMap == null)
            return;
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
    }

    /**
     * Zooms so that the devices' points, the phone's own position and the centre point are all in
     * view. Null positions are left out.
     */
    public static void ZoomToSpan(Context context, List<LatLng> points, LatLng myLocation, LatLng center, MapOverlayManager manager) {
        List<LatLng> all = new ArrayList<>();
        if (points != null)
            all.addAll(points);
        if (myLocation != null)
            all.add(myLocation);
        if (center != null)
            all.add(center);
        manager.zoomToSpan(all, context.getResources().getDisplayMetrics().widthPixels);
    }
}
