// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMImage); not the SDK itself. A picture
// to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
