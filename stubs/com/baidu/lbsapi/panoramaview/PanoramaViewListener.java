// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview.PanoramaViewListener); not the
// SDK itself. Hears a PanoramaView load.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onMessage(String msgName, int msgType);

    void onCustomMarkerClick(String key);
}
