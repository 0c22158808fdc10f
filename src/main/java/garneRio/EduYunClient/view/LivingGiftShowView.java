package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import garneRio.EduYunClient.plugin.plugin_schoollive.entity.IMGiftEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import pl.droidsonroids.gif.GifDrawable;

/**
 * The gifts sent during a live show, one after another: a strip with the sender, the message and
 * the gift's picture shows for a few seconds, and the gift's animation is handed to the listener
 * (a GIF as a GifDrawable, another picture as a Bitmap) to show over the video meanwhile.
 */
public class LivingGiftShowView extends LinearLayout {

    public interface OnGiftViewListener {
        void resultDrawable(GifDrawable drawable);

        void resultBitmap(Bitmap bitmap);

        void resultVisibility(int visibility);
    }

    private static final long SHOW_TIME = 3000;
    private final LinkedList<IMGiftEntity> mQueue = new LinkedList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGiftViewListener mListener;
    private IMGiftEntity mShowing;

    public LivingGiftShowView(Context context) {
        this(context, null);
    }

    public LivingGiftShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnGiftViewListener(OnGiftViewListener listener) {
        mListener = listener;
    }

    /** Queues a gift; it shows when the ones before it are done. */
    public void addImGiftEntity(IMGiftEntity entity) {
        if (entity == null) {
            return;
        }
        mQueue.add(entity);
        if (mShowing == null) {
            showNext();
        }
    }

    private void showNext() {
        removeAllViews();
        mShowing = mQueue.poll();
        if (mShowing == null) {
            if (mListener != null) {
                mListener.resultVisibility(View.GONE);
            }
            return;
        }
        final IMGiftEntity gift = mShowing;
        addView(row(gift));
        if (!TextUtils.isEmpty(gift.url)) {
            FileCacheForImage.DownloadImage(gift.url, this, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url, String path) {
                    if (gift != mShowing || mListener == null) {
                        return;
                    }
                    GifDrawable gif = null;
                    if (path != null && path.toLowerCase().endsWith(".gif")) {
                        try {
                            gif = new GifDrawable(path);
                        } catch (Exception e) {
                            gif = null;
                        }
                    }
                    if (gif != null) {
                        mListener.resultDrawable(gif);
                    } else {
                        mListener.resultBitmap(bitmap);
                    }
                    mListener.resultVisibility(View.VISIBLE);
                }

                @Override
                public void onFailed(View view, String url) {
                }
            });
        }
        gift.isShowing = true;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gift.isShowing = false;
                if (mListener != null) {
                    mListener.resultVisibility(View.GONE);
                }
                showNext();
            }
        }, SHOW_TIME);
    }

    private View row(IMGiftEntity gift) {
        Context context = getContext();
        int p = (int) (6 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(0x88000000);
        row.setPadding(p, p, p, p);
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText((gift.nick_name == null ? "" : gift.nick_name) + "：" + (gift.message == null ? "" : gift.message));
        row.addView(text);
        ImageView image = new ImageView(context);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size);
        lp.leftMargin = p;
        row.addView(image, lp);
        if (!TextUtils.isEmpty(gift.img_thumbnail)) {
            FileCacheForImage.setImageUrl(image, gift.img_thumbnail);
        }
        return row;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacksAndMessages(null);
        mQueue.clear();
        mShowing = null;
        super.onDetachedFromWindow();
    }
}
