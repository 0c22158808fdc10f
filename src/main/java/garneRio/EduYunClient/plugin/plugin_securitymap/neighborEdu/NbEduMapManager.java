package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.content.Context;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_device.device.fence.MapManager;

/**
 * The map driver of the nearby-tutor map and the address picker: MapManager's overlays, centring,
 * locating and searches, and a jump back to the phone's own position.
 */
public class NbEduMapManager extends MapManager {

    /** The same callbacks as MapManager's. */
    public interface OnMapListerner extends MapManager.OnMapListerner {
    }

    public NbEduMapManager(MapView mapView, Context context) {
        super(mapView);
    }

    /** Adds one overlay for each of the options. */
    public void addOverlay(List<OverlayOptions> options) {
        for (OverlayOptions o : options)
            addOverlay(o);
    }

    /** Centres on the last fix, or locates the phone when there is none yet. */
    public void setMapCenterToMyLocation() {
        if (myLocation != null)
            setMapCenter(myLocation);
        else
            locationCenter();
    }
}
