/*
 * Decodes an image file on a worker thread and hands the resulting drawable to a listener on the
 * main thread. GIF paths become an animated GifDrawable, and any other file is decoded to a bitmap
 * bounded by expect_size. The target ImageView is held weakly and checked twice, once before
 * posting and again inside the posted runnable, so a view collected in the meantime drops the
 * result. sign is passed back unchanged so the listener can match a result to its request.
 */
package garneRio.EduYunClient.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

import garneRio.EduYunClient.support.inf.OnDecodeDrawableListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileTypeUtil;

/**
 * 读图
 */
public class DecodeDrawablesUtil extends Thread {
    /**
     * Weak so that a pending decode does not keep the view, or the screen that owns it, reachable.
     */
    private WeakReference<ImageView> imageViewRef;
    private int sign;
    private OnDecodeDrawableListener listener;
    private String path;
    private int expect_size;

    public DecodeDrawablesUtil(ImageView imageView, int sign, String path, OnDecodeDrawableListener listener, int expect_size) {
        imageViewRef = new WeakReference<>(imageView);
        this.sign = sign;
        this.path = path;
        this.listener = listener;
        this.expect_size = expect_size;
    }

    @Override
    public void run() {
        final Drawable drawable;
        if (FileTypeUtil.isGifFile(path)) {
            GifDrawable gifDrawable = null;
            try {
                gifDrawable = new GifDrawable(new File(path));
            } catch (IOException e) {
                e.printStackTrace();
                // A GIF that fails to open leaves drawable null, which suppresses the callback
                // below.
                gifDrawable = null;
            }
            drawable = gifDrawable;
        } else {
            // expect_size bounds both the width and the height of the decoded bitmap.
            Bitmap bitmap = FileCacheForImage.decodeStream(path, expect_size, expect_size);
            drawable = new BitmapDrawable(bitmap);
        }
        if (listener != null && drawable != null) {
            ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                return;
            }
            // The listener is run on the main looper because it receives a view and will normally
            // touch it, which Android allows only on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageView imageView = imageViewRef.get();
                    if (imageView != null) {
                        listener.result(imageView, sign, drawable);
                    }
                }
            });

        }
    }
}
