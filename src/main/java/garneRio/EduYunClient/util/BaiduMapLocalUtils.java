/*
 * Wraps one Baidu LocationClient that serves single-shot location requests. startLocation queues a
 * listener on the main thread and starts the client if it is not running. The first location
 * received stops the client and is handed to every queued listener, and then the queue is cleared.
 * Instances come from the application object, so callers share the same queue.
 */
package garneRio.EduYunClient.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.util.PermissionUtils;

public class BaiduMapLocalUtils extends BDAbstractLocationListener {
    private Context mApp;
    private LocationClient mLocatinClient;

    public BaiduMapLocalUtils(Context context) {
        mApp = context.getApplicationContext();
    }
    /**
     * Listeners waiting for the next fix; they are added only inside runnables on the main looper.
     */
    private List<onBaiduMapLocalLocationListener> baiduMapLocalLocationListeners = new ArrayList<>();
    public static BaiduMapLocalUtils getInstance(Context context) {
        EduYunClientApp app = (EduYunClientApp) context.getApplicationContext();
        return app.getBaiduMapLocalUtils();
    }

    public void startLocation(final onBaiduMapLocalLocationListener listener) {
        if (listener == null)
            return;
        // The work is posted to the main looper, so the client is created and started there
        // whatever thread calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // On Android 6.0 and later without fine-location permission, the listener gets an
                // empty BDLocation at once and is never queued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!PermissionUtils.checkPermission(mApp, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        listener.onBaiduMapLocalLocation(new BDLocation());
                        return;
                    }
                }
                baiduMapLocalLocationListeners.add(listener);
                initLocationCLient();
                // A request made while a fix is pending joins the queue without restarting the
                // client.
                if (!mLocatinClient.isStarted())
                    mLocatinClient.start();
            }
        });
    }

    private void initLocationCLient() {
        // The client is built and configured once, with GPS on, a 3000 ms timeout, address lookup,
        // high-accuracy mode and device direction; later calls reuse it.
        if (mLocatinClient == null) {
            mLocatinClient = new LocationClient(mApp);
            // 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("");
            option.setTimeOut(3000);
            option.setIsNeedAddress(true);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setNeedDeviceDirect(true);
            mLocatinClient.setLocOption(option);
            mLocatinClient.registerLocationListener(this);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stopping on the first fix makes each start a single-shot request; a later startLocation
        // starts the client again.
        mLocatinClient.stop();
        for (onBaiduMapLocalLocationListener baiduMapLocalLocationListener : baiduMapLocalLocationListeners) {
            baiduMapLocalLocationListener.onBaiduMapLocalLocation(bdLocation);
        }
        baiduMapLocalLocationListeners.clear();
    }

    public interface onBaiduMapLocalLocationListener{
        void onBaiduMapLocalLocation(BDLocation bdLocation);
    }
}
