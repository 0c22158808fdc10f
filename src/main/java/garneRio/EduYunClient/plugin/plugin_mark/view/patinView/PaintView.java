package garneRio.EduYunClient.plugin.plugin_mark.view.patinView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * A picture that can be written on: in paint mode a finger draws red strokes over it. When a
 * stroke ends, a context that is a PhotoView.OnPaintUpListener gets the picture with the strokes.
 * clear() wipes the strokes; getBitmap gives the picture with (false) or without (true) them.
 */
public class PaintView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Path> mPaths = new ArrayList<>();
    private Path mCurrentPath;
    private boolean mPaintMode;
    private Bitmap mBitmap;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(4);
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPaintMode(boolean paintMode) {
        mPaintMode = paintMode;
    }

    /**
     * Shows bitmap as the picture to write on. Strokes already drawn stay.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public void clear() {
        mPaths.clear();
        mCurrentPath = null;
        invalidate();
    }

    /**
     * Whether anything has been drawn since the last clear().
     */
    public boolean drawShaped() {
        return !mPaths.isEmpty();
    }

    /**
     * The picture at its own size, with the strokes unless original is true; null without a
     * picture.
     */
    public Bitmap getBitmap(boolean original) {
        if (mBitmap == null)
            return null;
        if (original || mPaths.isEmpty())
            return mBitmap;
        Bitmap result = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] scale = new float[9];
        inverse.getValues(scale);
        Paint paint = new Paint(mPaint);
        paint.setStrokeWidth(mPaint.getStrokeWidth() * Math.abs(scale[Matrix.MSCALE_X]));
        for (Path path : mPaths) {
            Path mapped = new Path(path);
            mapped.offset(-getPaddingLeft(), -getPaddingTop());
            mapped.transform(inverse);
            canvas.drawPath(mapped, paint);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Path path : mPaths)
            canvas.drawPath(path, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mPaintMode)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath = new Path();
                mCurrentPath.moveTo(x, y);
                mPaths.add(mCurrentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentPath != null)
                    mCurrentPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentPath = null;
                if (getContext() instanceof PhotoView.OnPaintUpListener) {
                    Bitmap painted = getBitmap(false);
                    if (painted != null)
                        ((PhotoView.OnPaintUpListener) getContext()).onPaintUp(painted);
                }
                break;
        }
        invalidate();
        return true;
    }
}
