// Stand-in for the NetEase video render view (com.netease.vcloud.video.render.NeteaseView); not the
// SDK itself. Where a capture's camera preview is shown; with no camera it stays black.
package com.netease.vcloud.video.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NeteaseView extends FrameLayout {
    public NeteaseView(Context context) {
        this(context, null);
    }

    public NeteaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF000000);
    }
}
