/*
 * An ImageView locked to center-crop that shows a picture fetched by URL, using the local cache or
 * a download with a gray placeholder, and stacks two overlays on it in onDraw. The first follows
 * mState: states 1 and 2 only darken the image, state 3 darkens it and draws a ring with a
 * progress wedge, and any other state adds nothing. The second follows isIllegal: value 1 covers
 * the whole view, translucent when mIsSelf is set and opaque black otherwise, and centers a
 * two-line notice built from string resources in init. Both overlays are skipped until setup, run
 * on each size change, gives the badge radius a positive value from the common_dp_50 dimension.
 */
package garneRio.EduYunClient.plugin.plugin_album.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class AlbumStateImageView extends ImageView {

    private static final int DEFAULT_MARK_COLOR = 0x90000000;
    private static final int DEFAULT_BORDER_COLOR = 0x99FFFFFF;
    private static final int DEFAULT_STATE_COLOR = 0xBBFFFFFF;//默认进度颜色
    private static final int DEFAULT_BORDER_WIDTH = 2;

    /**
     * 执行状态
     */
    private int mState = 0;

    /**
     * Percent in 0..100, written only through setProgress and drawn only in state 3.
     */
    private int mProgress = 0;

    /**
     * 画状态笔
     */
    private final Paint mPaint = new Paint();
    /**
     * White text at the text_size dimension, used only for the violation notice.
     */
    private final TextPaint mTextPaint = new TextPaint();

    /**
     * 画圆圈线
     */
    private final Paint mBorderPaint = new Paint();
    /**
     * Half the badge side in pixels; while it is 0 onDraw returns early, which suppresses the
     * violation cover too.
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

    public AlbumStateImageView(final Context context) {
        super(context);
        init();
    }

    public AlbumStateImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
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
     * An empty or null URL clears mUrl and shows the placeholder; the current URL again does
     * nothing; a new URL uses the cached bitmap or starts a download.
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
                FileCacheForImage.DownloadImage(url, this, imageLoadListener);
            } else {
                setImageBitmap(bitmap);
            }
        }
    }

    public AlbumStateImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置进度
     * (为了减小图片重绘，由view内部设置状态)
     */
    public void setProgress(final int value) {
        // Out-of-range values are ignored, state included; a valid value always switches to state
        // 3.
        if ((value >= 0) && (value <= 100)) {
            this.mState = 3;
            this.mProgress = value;
            invalidate();
        }
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Repeating the current state skips the redraw.
        if (this.mState != state) {
            this.mState = state;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The notice's second line; its measured width is the wrap width of the whole notice.
     */
    private String pTextPart;
    private String pTextAll;

    private void init() {
        // super is used because the override below ignores every call.
        super.setScaleType(ScaleType.CENTER_CROP);
        mPaint.setAntiAlias(true);
        mPaint.setColor(DEFAULT_STATE_COLOR);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(DEFAULT_BORDER_COLOR);
        mBorderPaint.setStrokeWidth(DEFAULT_BORDER_WIDTH);

        mMarkPaint.setAntiAlias(true);
        mMarkPaint.setColor(DEFAULT_MARK_COLOR);

        /**
         * 疑似违规文字
         */

        Resources res = getContext().getResources();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(res.getColor(android.R.color.white));
        mTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size));

        pTextPart = res.getString(R.string.suspected_violation);

        // Two carriage returns, the this_picture string, a line break, then pTextPart;
        // StaticLayout breaks at the newline, and any line wider than pTextPart wraps further.
        pTextAll = "\r\r" + res.getString(R.string.this_picture) + "\r\n" + pTextPart;
    }

    /**
     * Every call is ignored, so the center-crop set in init stays in effect.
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
            // Both states draw only the dark mask; the centered square set next is not drawn with
            // in these states.
            case 1:
            case 2:
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                mRect.set(getWidth() / 2 - radius, getHeight() / 2 - radius,
                        getWidth() / 2 + radius, getHeight() / 2 + radius);
                break;

            case 3://上传中
                mRect.set(0, 0, getWidth(), getHeight());
                canvas.drawRect(mRect, mMarkPaint);
                float cx = getWidth() / 2f;
                float cy = getHeight() / 2f;
                canvas.drawCircle(cx, cy, radius, mBorderPaint);

                mRect.set(cx - (radius - 4), cy - (radius - 4), cx + (radius - 4), cy
                        + (radius - 4));
                // 270 degrees is the top of the circle; progress 75 sweeps 75 * 360 / 100 = 270
                // degrees clockwise, leaving the top-left quarter unfilled.
                canvas.drawArc(mRect, 270, mProgress * 360.0f / 100f, true, mPaint);
                break;

            default:
                break;
        }

        /**
         * 疑似违规绘制
         */
        switch (isIllegal) {
            case 1://非法
                // Only value 1 draws the cover; every other value leaves the image as drawn above.
                mRect.set(0, 0, getWidth(), getHeight());

                // When mIsSelf is set the image stays faintly visible under the notice; otherwise
                // opaque black hides it completely.
                if (mIsSelf) {
                    mMarkPaint.setColor(DEFAULT_MARK_COLOR);
                } else {
                    mMarkPaint.setColor(0xFF000000);
                }
                canvas.drawRect(mRect, mMarkPaint);
                // mMarkPaint also draws the state mask, so its color is put back here; without
                // this, the next frame's state overlay would be opaque for other users' images.
                mMarkPaint.setColor(DEFAULT_MARK_COLOR);
                int width = (int) mTextPaint.measureText(pTextPart);
                // The layout's width is the measured width of pTextPart, so that line fits on one
                // row and the longer text wraps to match it.
                StaticLayout layout = new StaticLayout(pTextAll, mTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                canvas.save();
                // Centers the text block; in a 300 x 300 view with width 120 and layout height 80
                // it moves by (90, 110).
                canvas.translate(getWidth() / 2 - width / 2, getHeight() / 2 - layout.getHeight() / 2);
                layout.draw(canvas);
                // Restores the canvas saved just above, so the translation does not shift later
                // drawing.
                canvas.restore();

                break;
        }
    }

    /**
     * Picks the translucent cover over the opaque one; only the two-argument setIsIllegal changes
     * it.
     */
    private boolean mIsSelf;

    public void setIsIllegal(int pIsIllegal, boolean pIsSelf) {
        isIllegal = pIsIllegal;
        mIsSelf = pIsSelf;
        invalidate();
    }


    private int isIllegal = 0;

    /**
     * Keeps whatever mIsSelf was set before, false if never set.
     */
    public void setIsIllegal(int pIsIllegal) {
        isIllegal = pIsIllegal;
        invalidate();
    }

    /**
     * 范围改变后的操作
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes the radius every time the view's size changes.
        setup();
    }

    /**
     * 动态替换变量
     */
    private void setup() {

        // Both sides come from one resource, independent of the view's size; if it resolves to 100
        // px, radius is 50 and the progress wedge has radius 46.
        int w = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);
        int h = (int) getContext().getResources().getDimension(R.dimen.common_dp_50);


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
            // A bitmap for a URL this view no longer shows, or after it was cleared to null, is
            // discarded.
            if (completedImageUrl.equals(mUrl)) {
                setImageBitmap(bitmap);
            }
        }
    }

}
