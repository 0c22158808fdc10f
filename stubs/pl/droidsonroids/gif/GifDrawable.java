// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif); not the library itself.
// The served library needs Android's native libraries, which the JVM can't load, so this plain
// stand-in shows the image as a still picture (its first frame) and never animates.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable {
    private final Drawable picture;
    private final List<AnimationListener> listeners = new ArrayList<>();
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        // Unlike the library, which reads the resource's raw bytes as a GIF and fails on other
        // formats, this stub accepts any drawable the resources yield.
        Drawable drawable = res.getDrawable(id, null);
        if (drawable == null) {
            throw new IOException("Unreadable image resource " + id);
        }
        picture = drawable;
    }

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    public GifDrawable(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("Unreadable image file " + filePath);
        }
        picture = new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Back to the first frame, which is the only one shown. */
    public void reset() {
        invalidateSelf();
    }

    @Override
    public void start() {
        // The library begins playback here; this stub only sets the flag that isRunning reports.
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        picture.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        picture.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return picture.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return picture.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        picture.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        picture.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
