/*
 * Draws the drawable through a matrix built in two layers: a base that turns the picture by the
 * current quarter turn and fits it centred in the padded area, and the user's zoom and pan on top
 * of it. Gestures are read only after enable. Pinches and double taps zoom around the touch point
 * between 1 and the maximum scale, and drags pan only while zoomed. Every change ends in apply,
 * which keeps a zoomed picture covering the view, or centred where it is smaller. A new picture, a
 * new size or a turn resets the zoom.
 */
package garneRio.EduYunClient.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and, once enabled, can be zoomed with two fingers or a double tap,
 * dragged while zoomed, and turned by quarter turns.
 */
public class PhotoView extends ImageView {

    /** Told when a painting on the picture is finished, with the painted bitmap. */
    public interface OnPaintUpListener {
        void onPaintUp(Bitmap bm);
    }

    private static final float DEFAULT_MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /**
     * Zoom is relative to the fitted size, with 1 meaning fitted. The translations are pixel
     * offsets applied after the zoom.
     */
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private float mBaseScale = 1f;
    private int mDegree;
    private boolean mEnabled;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overridden setScaleType ignores its argument, so the superclass one is called
        // directly here. The image matrix is honoured only in MATRIX mode.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The scale never drops below 1, so this tells zoomed from fitted. A zoomed
                // picture goes back to fitted; a fitted one zooms to 2, or to the maximum if that
                // is lower.
                if (mScale > 1f) {
                    reset();
                } else {
                    zoomBy(Math.min(2f, mMaxScale), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1f) {
                    // The scroll distances are the old position minus the new one, so they are
                    // subtracted to move the picture with the finger.
                    mTransX -= dx;
                    mTransY -= dy;
                    apply();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps wait out the double-tap window, so a double tap to zoom does not
                // also click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /** Turns zooming and dragging on. */
    public void enable() {
        mEnabled = true;
    }

    public void disenable() {
        mEnabled = false;
    }

    /** Turns the picture a quarter turn clockwise. */
    public void rotate() {
        // Quarter turns cycle through 0, 90, 180, 270 and back to 0. Turning drops any zoom
        // because the fit changes.
        mDegree = (mDegree + 90) % 360;
        reset();
    }

    /** Back to no turn and no zoom. */
    public void resetDegree() {
        mDegree = 0;
        reset();
    }

    public float getMaxScale() {
        return mMaxScale;
    }

    public void setMaxScale(float maxScale) {
        // The maximum is floored at 1, so zooming never has a range that excludes the fitted size.
        mMaxScale = Math.max(1f, maxScale);
    }

    /** The scale at which the picture fits the view. */
    public float getBaseScale() {
        // Recomputed here because the size or the drawable may have changed since the last reset.
        updateBaseMatrix();
        return mBaseScale;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // the picture is always fitted to the centre and drawn through the matrix
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize starts again from fitted.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a drag or double tap are followed
        // together.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (mScale > 1f && getParent() != null) {
            // While zoomed, the parent is asked not to intercept, so a scrolling parent does not
            // take the drag. The request is lifted on a single-finger up. Returning true keeps the
            // whole gesture in this view.
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || event.getAction() != MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The real factor is what remains after clamping. At scale 2.5 with a maximum of 3, a
        // factor of 2 applies only 1.2.
        float target = Math.max(1f, Math.min(mMaxScale, mScale * factor));
        float real = target / mScale;
        // Keeps the focus point still. At scale 1 with no offset, zooming by 2 around (100, 50)
        // gives offsets of -100 and -50.
        mTransX = focusX - (focusX - mTransX) * real;
        mTransY = focusY - (focusY - mTransY) * real;
        mScale = target;
        // Back at the fitted size, the offsets are cleared so the picture sits centred again.
        if (mScale == 1f) {
            mTransX = 0;
            mTransY = 0;
        }
        apply();
    }

    private void reset() {
        mScale = 1f;
        mTransX = 0;
        mTransY = 0;
        updateBaseMatrix();
        apply();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        // With no drawable, no room or no intrinsic size, the base is identity and the base scale
        // is 1.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            mBaseScale = 1f;
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // At 90 or 270 degrees, width and height swap. A 400x200 picture turned 90 degrees in a
        // 300x300 area fits at min(300/200, 300/400) = 0.75.
        boolean turned = mDegree % 180 != 0;
        float w = turned ? dh : dw;
        float h = turned ? dw : dh;
        mBaseScale = Math.min(vw / w, vh / h);
        // Order matters: centre the picture on the origin, turn it there, scale it, then move its
        // centre to the centre of the padded area.
        mBaseMatrix.postTranslate(-dw / 2f, -dh / 2f);
        mBaseMatrix.postRotate(mDegree);
        mBaseMatrix.postScale(mBaseScale, mBaseScale);
        mBaseMatrix.postTranslate(getPaddingLeft() + vw / 2f, getPaddingTop() + vh / 2f);
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postScale(mScale, mScale);
        mDrawMatrix.postTranslate(mTransX, mTransY);
        Drawable d = getDrawable();
        if (d != null && mScale > 1f) {
            // keep the zoomed picture over the view
            mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            float dx = 0, dy = 0;
            // A picture wider than the view may not leave a gap at either edge: in a view 300
            // wide, a picture spanning 20 to 500 moves left by 20. A narrower one is centred
            // between the paddings, and height works the same way.
            if (mRect.width() > getWidth()) {
                if (mRect.left > 0) dx = -mRect.left;
                else if (mRect.right < getWidth()) dx = getWidth() - mRect.right;
            } else {
                dx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f - mRect.centerX();
            }
            if (mRect.height() > getHeight()) {
                if (mRect.top > 0) dy = -mRect.top;
                else if (mRect.bottom < getHeight()) dy = getHeight() - mRect.bottom;
            } else {
                dy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f - mRect.centerY();
            }
            // The correction is added to the stored offsets, so the next drag or pinch starts from
            // the corrected place.
            mTransX += dx;
            mTransY += dy;
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }
}
