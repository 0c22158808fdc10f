package garneRio.EduYunClient.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * The head of a chat partner: one person's picture (setUserUrl), or for a class, family or group
 * the pictures of up to four members laid out together on a background (setGroupUrls). The
 * default pictures show while nothing is loaded.
 */
public class GroupAvatar extends ImageView {

    private static final int MAX = 4;

    private Drawable mUserDefault;
    private Drawable mGroupDefault;
    private Drawable mGroupBack;
    private boolean mGroupMode;
    private final List<String> mUrls = new ArrayList<>();
    private final Bitmap[] mBitmaps = new Bitmap[MAX];
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();

    public GroupAvatar(Context context) {
        super(context);
    }

    public GroupAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupAvatar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setUserDefaultDrawable(Drawable drawable) {
        mUserDefault = drawable;
    }

    public void setGroupDefaultDrawable(Drawable drawable) {
        mGroupDefault = drawable;
    }

    /** The group's default picture, and the background behind the members' pictures. */
    public void setGroupDefaultDrawable(Drawable drawable, Drawable back) {
        mGroupDefault = drawable;
        mGroupBack = back;
    }

    public void setGroupBackDrawable(Drawable back) {
        mGroupBack = back;
        invalidate();
    }

    /** Shows one person's picture. */
    public void setUserUrl(String url) {
        mGroupMode = false;
        mUrls.clear();
        clearBitmaps();
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(mUserDefault);
        } else {
            FileCacheForImage.setImageUrl(this, url, mUserDefault);
        }
    }

    /** Shows the pictures of up to four members; none shows the group's default picture. */
    public void setGroupUrls(List<String> urls) {
        mUrls.clear();
        clearBitmaps();
        if (urls != null) {
            for (String url : urls) {
                if (!TextUtils.isEmpty(url) && mUrls.size() < MAX) {
                    mUrls.add(url);
                }
            }
        }
        mGroupMode = !mUrls.isEmpty();
        setImageDrawable(mGroupMode ? null : mGroupDefault);
        final List<String> requested = new ArrayList<>(mUrls);
        for (int i = 0; i < requested.size(); i++) {
            final int index = i;
            FileCacheForImage.DownloadImage(requested.get(i), this, new FileCacheForImage.ImageCacheListener() {
                @Override
                public void onStarted(View view, String url) {
                }

                @Override
                public void onCompleted(View view, Bitmap bitmap, String url, String path) {
                    // a later call may have changed the pictures meanwhile
                    if (index < mUrls.size() && mUrls.get(index).equals(url)) {
                        mBitmaps[index] = bitmap;
                        invalidate();
                    }
                }

                @Override
                public void onFailed(View view, String url) {
                }
            });
        }
        invalidate();
    }

    private void clearBitmaps() {
        for (int i = 0; i < MAX; i++) {
            mBitmaps[i] = null;
        }
    }

    @Override
    public void setImageResource(int resId) {
        mGroupMode = false;
        mUrls.clear();
        clearBitmaps();
        super.setImageResource(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mGroupMode) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mGroupBack != null) {
            mGroupBack.setBounds(left, top, left + w, top + h);
            mGroupBack.draw(canvas);
        }
        int count = mUrls.size();
        float gap = Math.max(1, w / 30f);
        float cell = count == 1 ? w - 2 * gap : (Math.min(w, h) - 3 * gap) / 2f;
        for (int i = 0; i < count; i++) {
            float x;
            float y;
            if (count == 1) {
                x = gap;
                y = gap;
            } else if (count == 2) {
                x = gap + i * (cell + gap);
                y = (h - cell) / 2f;
            } else if (count == 3 && i == 0) {
                x = (w - cell) / 2f;
                y = gap;
            } else {
                int slot = count == 3 ? i + 1 : i;
                x = gap + (slot % 2) * (cell + gap);
                y = gap + (slot / 2) * (cell + gap);
            }
            mDst.set(left + x, top + y, left + x + cell, top + y + cell);
            Bitmap bitmap = mBitmaps[i];
            if (bitmap != null) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int sx = (bitmap.getWidth() - side) / 2;
                int sy = (bitmap.getHeight() - side) / 2;
                mSrc.set(sx, sy, sx + side, sy + side);
                canvas.drawBitmap(bitmap, mSrc, mDst, null);
            } else if (mUserDefault != null) {
                mUserDefault.setBounds((int) mDst.left, (int) mDst.top, (int) mDst.right, (int) mDst.bottom);
                mUserDefault.draw(canvas);
            }
        }
    }
}
