/*
 * Decodes a GIF resource into a Movie and draws it itself, looping by elapsed time. Any other
 * resource, drawable or bitmap goes through ImageView as usual. setImageResource chooses which
 * path applies, onMeasure and onDraw branch on mMovie, and setting a bitmap or a non-null drawable
 * clears mMovie.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * An ImageView that also plays animated GIF resources (set with setImageResource), looping, scaled
 * to fit its size. Other images and drawables show as in any ImageView.
 */
public class GifImageView extends ImageView {
    private Movie mMovie;
    private long mMovieStart;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        mMovie = null;
        // A GIF is recognised by its resource file name ending in .gif. If it fails to decode or
        // has zero duration, it falls back to ImageView.
        if (resId != 0 && isGif(resId)) {
            // try-with-resources closes the stream on both the return path and the exception path.
            try (InputStream in = getResources().openRawResource(resId)) {
                Movie movie = Movie.decodeStream(in);
                if (movie != null && movie.duration() > 0) {
                    mMovie = movie;
                    mMovieStart = 0;
                    // This clears the previous drawable. A null drawable does not clear mMovie, so
                    // the movie just set stays.
                    setImageDrawable(null);
                    requestLayout();
                    invalidate();
                    return;
                }
            } catch (Exception e) {
                mMovie = null;
            }
        }
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        if (drawable != null) {
            mMovie = null;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        mMovie = null;
        super.setImageBitmap(bm);
    }

    private boolean isGif(int resId) {
        TypedValue value = new TypedValue();
        try {
            getResources().getValue(resId, value, true);
        } catch (Exception e) {
            return false;
        }
        // For file-backed resources, value.string holds the file path. Values without one, such as
        // plain colours, give false.
        return value.string != null && value.string.toString().toLowerCase().endsWith(".gif");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The movie's pixel size is the wanted size, limited by the parent's specs through
        // resolveSize.
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // A start time of 0 means not started, so the first frame drawn records the clock;
        // setImageResource resets it for each new movie.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // Elapsed time modulo the duration makes it loop. For example, with a 1000 ms GIF, 2350 ms
        // elapsed draws the frame at 350 ms.
        mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
        // The movie is fitted and centred. A 100x50 movie in a 300x300 view gives scale min(3, 6)
        // = 3, and the 300x150 picture is shifted down 75px.
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        int save = canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restoreToCount(save);
        // A new frame is requested only while the view is shown, so no frames are asked for while
        // it is hidden.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
