package garneRio.EduYunClient.plugin.plugin_securitymap.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Locates the phone for the security map: GPS on, Baidu coordinates (bd09ll), with the address.
 * Results go to the registered listeners until LocationStop.
 */
public class MapLocationUtil {
    private final LocationClient client;

    public MapLocationUtil(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void LocationStart() {
        if (!client.isStarted())
            client.start();
    }

    public void LocationStop() {
        client.stop();
    }
}
