/*
 * Shows a post's first thumbnail, cropped to fill the view on a black background, and draws a play
 * mark over its centre. Loading goes through loadFrame, which runs when a post is set, on resume
 * and when the view becomes visible. It does nothing while paused, and it skips the load when the
 * same address is already shown. Corners are rounded only when a radius above zero is set.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * A growth post's video as its cover frame (the post's first thumbnail) with a play mark on it,
 * optionally with rounded corners. The frame is loaded while the screen is resumed.
 */
public class GrowthVideo extends ImageView {
    private GrowthData mGrowthData;
    /**
     * Address of the frame last asked for; with getDrawable it decides whether loadFrame must
     * start again.
     */
    private String mShownUrl;
    private float mRadius;
    /**
     * Set by pause and cleared by resume; while true, setting a post only records it, and resume
     * loads it.
     */
    private boolean mPaused;
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final Paint mPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();

    public GrowthVideo(Context context) {
        super(context);
        init();
    }

    public GrowthVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrowthVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(Color.BLACK);
        // 160dp minimum height keeps room for the black box and play mark before a frame arrives.
        setMinimumHeight((int) (getResources().getDisplayMetrics().density * 160));
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    public void setGrowthData(GrowthData data) {
        mGrowthData = data;
        // A null post is kept but loads nothing, and the old frame stays on screen.
        loadFrame();
    }

    /** Stops loading new frames until resume. */
    public void pause() {
        mPaused = true;
    }

    /** Loads the current post's frame if it is not shown yet. */
    public void resume() {
        mPaused = false;
        loadFrame();
    }

    private void loadFrame() {
        if (mPaused || mGrowthData == null) {
            return;
        }
        // A post with no thumbnails gives a null address, which clears the view and leaves only
        // the black background.
        String url = mGrowthData.pic_thumbnail_s == null || mGrowthData.pic_thumbnail_s.isEmpty()
                ? null : mGrowthData.pic_thumbnail_s.get(0);
        // The check needs a drawable too, so a frame that was cleared or never arrived is asked
        // for again.
        if (TextUtils.equals(url, mShownUrl) && getDrawable() != null) {
            return;
        }
        mShownUrl = url;
        // Clears the old post's frame first, so it never shows under the new post while the load
        // is pending.
        setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            FileCacheForImage.setImageUrl(this, url);
        }
    }

    /** The cover frame as a bitmap, or null while it is not loaded. */
    public Bitmap getFirstFrame() {
        Drawable drawable = getDrawable();
        // Drawables of other kinds give no bitmap and make this return null.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        if (mRadius > 0) {
            mRect.set(0, 0, getWidth(), getHeight());
            mClip.reset();
            mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
            // The clip is applied only for the image, between save and restore, so the play mark
            // drawn after it is not cut.
            canvas.clipPath(mClip);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        // Play mark: a white triangle in a dark circle.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Mark radius is an eighth of the shorter side: a 320x160 view gives r = 20, a circle 40px
        // across.
        float r = Math.min(getWidth(), getHeight()) / 8f;
        // A view not yet laid out has zero size, and nothing is drawn on it.
        if (r <= 0) {
            return;
        }
        // Alpha 0x88 keeps the circle see-through over the frame.
        mPlayPaint.setColor(0x88000000);
        canvas.drawCircle(cx, cy, r, mPlayPaint);
        mTriangle.reset();
        // The triangle spans 0.9r across, from 0.35r left of centre to 0.55r right, and 1r tall:
        // with r = 20, x from cx-7 to cx+11 and y from cy-10 to cy+10.
        mTriangle.moveTo(cx - r * 0.35f, cy - r * 0.5f);
        mTriangle.lineTo(cx + r * 0.55f, cy);
        mTriangle.lineTo(cx - r * 0.35f, cy + r * 0.5f);
        mTriangle.close();
        mPlayPaint.setColor(Color.WHITE);
        canvas.drawPath(mTriangle, mPlayPaint);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible again loads the frame of the post set while the view was hidden.
        if (visibility == View.VISIBLE) {
            loadFrame();
        }
    }
}
