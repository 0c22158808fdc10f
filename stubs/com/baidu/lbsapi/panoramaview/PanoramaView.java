// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview.PanoramaView); not the SDK
// itself. A plain stand-in: a blank view; there is no panorama service, so every setPanorama
// reports a load that began and failed.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition {
        ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
    }

    private PanoramaViewListener listener;
    private boolean destroyed;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF303030);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setShowTopoLink(boolean show) {
    }

    public void setPanorama(double lon, double lat) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onLoadPanoramaBegin();
                    listener.onLoadPanoramaError("Panorama service not available");
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
