// Stand-in for the Baidu Map SDK (com.baidu.mapapi.search.poi.PoiSearch); not the SDK itself. A
// plain stand-in: there is no place-search service, so every search answers its listener, on the
// main thread, with a result whose error is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

public class PoiSearch {
    /** Hears the answers of searchInCity and searchPoiDetail. */
    public interface OnGetPoiSearchResultListener {
        void onGetPoiResult(PoiResult result);

        void onGetPoiDetailResult(PoiDetailResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Looks for places matching keyword in a city. */
    public boolean searchInCity(String city, String keyword) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetPoiResult(new PoiResult());
            }
        });
        return true;
    }

    /** Looks up the details of the place with this uid. */
    public boolean searchPoiDetail(String uid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onGetPoiDetailResult(new PoiDetailResult());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
