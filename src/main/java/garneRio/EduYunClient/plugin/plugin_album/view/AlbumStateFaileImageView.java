/*
 * An ImageView locked to center-crop that shows a picture fetched by URL and paints an
 * upload-status badge over it. setImageUrl takes the bitmap from the local cache, or shows a flat
 * gray placeholder and starts a download whose result the inner listener applies only if the URL
 * is still current. onDraw first draws the image and then, by mState, darkens it and adds a
 * waiting icon (0), a ring with a progress wedge (1) or a failed icon (2). The badge radius comes
 * from the common_dp_20 dimension resource in setup, which runs on every size change. Until that
 * radius is positive, no overlay is drawn.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AlbumStateFaileImageView extends ImageView {

    /**
     * Colors are ARGB ints; this one is the translucent black drawn over the whole view in every
     * badge state.
     */
    private static final int DEFAULT_MARK_COLOR = 0x60000000;
    private static final int DEFAULT_BORDER_COLOR = 0x99FFFFFF;
    private static final int DEFAULT_STATE_COLOR = 0xBBFFFFFF;//默认进度颜色
    private static final int DEFAULT_BORDER_WIDTH = 2;

    /**
     * 执行状态
     */
    private int mState = 0;

    /**
     * Percent in 0..100, written only through setProgress, which rejects other values; it is drawn
     * only in state 1.
     */
    private int mProgress = 0;

    /**
     * 画状态笔
     */
    private final Paint mPaint = new Paint();

    /**
     * 画圆圈线
     */
    private final Paint mBorderPaint = new Paint();
    /**
     * Half the badge side in pixels; it stays 0 until setup runs, and onDraw draws no overlay
     * while it is 0.
     */
    private float radius = 0;
    /**
     * 整体区域
     */
    private final RectF mRect = new RectF();
    /**
     * 遮罩画笔
     */
    private final Paint mMarkPaint = new Paint();

    public AlbumStateFaileImageView(final Context context) {
        super(context);
        init();
    }

    public AlbumStateFaileImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The URL last requested; the download callback compares against it so a late result for an
     * earlier URL is dropped.
     */
    String mUrl;
    Drawable mDefaultDrawable = new ColorDrawable(0xFFDDDEDF);
    final ImageLoadListener imageLoadListener = new ImageLoadListener();

    /**
     * An empty or null URL clears mUrl and shows the placeholder; a URL equal to the current one
     * does nothing, so rebinding the same URL never reloads.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            setImageDrawable(mDefaultDrawable);
        } else if (!url.equals(mUrl)) {
            mUrl = url;
            Bitmap bitmap = FileCacheForImage.getInstance(getContext()).getBitmap(url);
            if (bitmap == null) {//本地缓存不存在
                setImageDrawable(mDefaultDrawable);//加上默认图片
                // The result arrives later in ImageLoadListener.onCompleted; until then the
                // placeholder stays.
                FileCacheForImage.DownloadImage(url, this, imageLoadListener);
            } else {
                setImageBitmap(bitmap);
            }
        }
    }

    public AlbumStateFaileImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置进度
     * (为了减小图片重绘，由view内部设置状态)
     */
    public void setProgress(final int value) {
        // Out-of-range values are ignored entirely, state included; setProgress(50) switches to
        // state 1 and later draws a 180 degree wedge.
        if ((value >= 0) && (value <= 100)) {
            this.mState = 1;
            this.mProgress = value;
            invalidate();
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Repeating the current state skips the redraw.
     */
    public void setState(int state) {
        if (this.mState != state) {
            this.mState = state;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    private void init() {
        // super is used because this class's setScaleType override ignores every call.
        super.setScaleType(ScaleType.CENTER_CROP);
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);

        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setColor(DEFAULT_MARK_COLOR);
    }

    /**
     * Every call is ignored, so the center-crop set in init always stays in effect.
     */
    @Override
    public void setScaleType(final ScaleType scaleType) {
        // CenterCrop only.
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (radius <= 0) {
            return;
        }

        switch (mState) {
            case 0://待上传
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                // A square of side 2 * radius centered in the view, which the status icon is
                // scaled to fill.
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                canvas.drawBitmap(
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.album_15_1_wating), null,
                        mRect, mPaint);
                break;
            case 1://上传中
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                // The ring uses the full radius, while the wedge below is inset by 4 pixels,
                // leaving a gap between ring and fill.
                canvas.drawCircle(cx, cy, radius, mBorderPaint);

                mRect.set(cx - (radius - 4), cy - (radius - 4), cx + (radius - 4), cy
                        + (radius - 4));
                // 270 degrees is the top of the circle in Canvas angles, and the sweep runs
                // clockwise: progress 25 gives 25 * 360 / 100 = 90 degrees, a quarter wedge from
                // top to right; useCenter true closes it to the center.
                canvas.drawArc(mRect, 270, mProgress * 360.0f / 100f, true, mPaint);

                break;
            case 2://上传失败
                mRect.set(0, 0, getWidth(), getHeight());

                canvas.drawRect(mRect, mMarkPaint);
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                canvas.drawBitmap(
                        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.album_8_1_uploadfailed),
                        null, mRect, mPaint);
                break;

            // Any other state shows only the image.
            default:
                break;
        }
    }


    /**
     * 范围改变后的操作
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    /**
     * 动态替换变量
     */
    private void setup() {

        // Both sides come from the same resource, so the view's own size plays no part; if it
        // resolves to 40 px, radius is 20 and the progress wedge has radius 16.
        int w = (int) getContext().getResources().getDimension(R.dimen.common_dp_20);
        int h = (int) getContext().getResources().getDimension(R.dimen.common_dp_20);


        if (w > 0 && h > 0) {
            radius = w / 2;
            // onDraw resets mRect before every use, so only radius matters from this step.
            mRect.set(radius - (radius - 4), h / 2 - (radius - 4), radius + (radius - 4), h / 2 + (radius - 4));

        } else {
            radius = 0;
            mRect.setEmpty();
        }

        //重绘
        invalidate();
    }

    /**
     * Only completion has an effect; on start or failure the placeholder remains.
     */
    private final class ImageLoadListener implements FileCacheForImage.ImageCacheListener {

        @Override
        public void onStarted(View view, String imageUrl) {
        }

        @Override
        public void onFailed(View view, String failedImageUrl) {
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String completedImageUrl,String imagePath) {
            // If the view has since been given another URL, or cleared to null, the bitmap is
            // discarded.
            if (completedImageUrl.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }
    }
}
