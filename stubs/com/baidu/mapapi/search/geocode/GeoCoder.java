// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.geocode.GeoCoder); not the SDK itself. A
// plain stand-in: there is no geocoding service, so every lookup answers its listener, on the main
// thread, with a result whose error is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    /** Hears the answers of geocode and reverseGeoCode. */
    public interface OnGetGeoCoderResultListener {
        void onGetGeoCodeResult(GeoCodeResult result);

        void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the point that an address in a city names. */
    public boolean geocode(String city, String address) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetGeoCodeResult(new GeoCodeResult());
            }
        });
        return true;
    }

    /** Looks up the address at a point. */
    public boolean reverseGeoCode(LatLng location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
