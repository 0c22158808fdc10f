/*
 * Implements the render view contract on a SurfaceView. Sizing goes through a measure helper that
 * onMeasure consults, and surface lifecycle events from the SurfaceHolder are passed on to
 * registered render callbacks. The inner SurfaceCallback keeps the latest holder, format and size,
 * so a callback added after the surface exists is brought up to date at once. Each event is
 * wrapped in an InternalSurfaceHolder, and a player is bound through it by being handed the
 * SurfaceHolder.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p/>
 * This view would be used with a player like ｛@link NELivePlayer｝
 */
public class NESurfaceRenderView extends SurfaceView implements NERenderView
{
    private NEMeasureHelper mMeasureHelper;
    private SurfaceCallback mSurfaceCallback;

    public NESurfaceRenderView(Context context)
    {
        super(context);
        initView(context);
    }

    public NESurfaceRenderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public NESurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NESurfaceRenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by every constructor. Registering mSurfaceCallback on the holder is what routes
     * surfaceCreated, surfaceChanged and surfaceDestroyed to the render callbacks.
     */
    private void initView(Context context)
    {
        mMeasureHelper = new NEMeasureHelper(this);
        mSurfaceCallback = new SurfaceCallback(this);
        getHolder().addCallback(mSurfaceCallback);
        //noinspection deprecation
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    @Override
    public void setAspectRatio(int aspectRatio)
    {
        mMeasureHelper.setAspectRatio(aspectRatio);
        requestLayout();
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight)
    {
        // A zero or negative dimension is ignored, leaving the helper and the holder's buffer size
        // unchanged.
        if (videoWidth > 0 && videoHeight > 0)
        {
            mMeasureHelper.setVideoSize(videoWidth, videoHeight);
            // Fixes the surface buffer to the video's own resolution, so the buffer is scaled to
            // whatever size the layout gives the view.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen)
    {
        // Same guard as setVideoSize: either part zero or negative leaves the previous sample
        // aspect ratio in place.
        if (videoSarNum > 0 && videoSarDen > 0)
        {
            mMeasureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The helper computes width and height from the parent's measure specs and the stored
        // video size and aspect settings; the view just adopts the result.
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public boolean shouldWaitForResize()
    {
        // Always true for this view, whatever its state.
        return true;
    }

    @Override
    public void addRenderCallback(IRenderCallback callback)
    {
        mSurfaceCallback.addRenderCallback(callback);
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback)
    {
        mSurfaceCallback.removeRenderCallback(callback);
    }

    @Override
    public View getView()
    {
        return this;
    }

    /**
     * Caches the last surface state and passes each SurfaceHolder event on to every registered
     * render callback.
     */
    private static final class SurfaceCallback implements SurfaceHolder.Callback
    {
        private SurfaceHolder                                   mSurfaceHolder;
        /**
         * True only after surfaceChanged and until the next create or destroy; it decides whether
         * a callback added late also receives onSurfaceChanged.
         */
        private boolean                                         mIsFormatChanged;
        private int                                             mFormat;
        private int                                             mWidth;
        private int                                             mHeight;
        private WeakReference<NESurfaceRenderView>              mWeakSurfaceView;
        /**
         * Used as a concurrent set: each callback is its own value, and adding the same one twice
         * keeps a single entry. Iterating while callbacks are added or removed does not throw
         * ConcurrentModificationException, and a null callback makes put throw.
         */
        private Map<IRenderCallback, Object>                    mRenderCallbackMap = new ConcurrentHashMap<IRenderCallback, Object>();

        public SurfaceCallback(NESurfaceRenderView surfaceView)
        {
            mWeakSurfaceView = new WeakReference<NESurfaceRenderView>(surfaceView);
        }

        public void addRenderCallback(IRenderCallback callback)
        {
            InternalSurfaceHolder internalSurfaceHolder = null;
            mRenderCallbackMap.put(callback, callback);
            // If the surface already exists, the new callback gets onSurfaceCreated with the
            // cached size. For example it gets 1280x720 after a surfaceChanged of that size, or
            // 0x0 if only surfaceCreated has run.
            if (mSurfaceHolder != null)
            {
                if (internalSurfaceHolder == null)
                {
                    internalSurfaceHolder = new InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceHolder);
                }
                callback.onSurfaceCreated(internalSurfaceHolder, mWidth, mHeight);
            }
            // After a surfaceChanged, the callback also gets the cached format and size, so it
            // sees the same create-then-change order as callbacks registered earlier.
            if (mIsFormatChanged)
            {
                if (internalSurfaceHolder == null)
                {
                    internalSurfaceHolder = new InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceHolder);
                }
                callback.onSurfaceChanged(internalSurfaceHolder, mFormat, mWidth, mHeight);
            }
        }

        public void removeRenderCallback(IRenderCallback callback)
        {
            // Removal applies to later events; a loop already iterating may still reach this
            // callback.
            mRenderCallbackMap.remove(callback);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder)
        {
            // Resets the cached format and size because the new surface has not reported
            // dimensions yet. Listeners are told 0x0 here and get the real size in surfaceChanged.
            mSurfaceHolder = holder;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            InternalSurfaceHolder internalSurfaceHolder = new InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceHolder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet())
            {
                renderCallback.onSurfaceCreated(internalSurfaceHolder, 0, 0);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // The holder is cleared before notifying, so the InternalSurfaceHolder passed to
            // onSurfaceDestroyed wraps null. Its openSurface then returns null, and
            // bindToMediaPlayer hands the player a null display.
            mSurfaceHolder = null;
            mIsFormatChanged = false;
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            InternalSurfaceHolder internalSurfaceHolder = new InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceHolder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet())
            {
                renderCallback.onSurfaceDestroyed(internalSurfaceHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            // The values are stored before notifying, so a callback added later replays this same
            // state.
            mSurfaceHolder = holder;
            mIsFormatChanged = true;
            mFormat = format;
            mWidth = width;
            mHeight = height;
            InternalSurfaceHolder internalSurfaceHolder = new InternalSurfaceHolder(mWeakSurfaceView.get(), mSurfaceHolder);
            for (IRenderCallback renderCallback : mRenderCallbackMap.keySet())
            {
                renderCallback.onSurfaceChanged(internalSurfaceHolder, format, width, height);
            }
        }
    }

    /**
     * A snapshot for one event: the view taken from the weak reference, which is null once the
     * view is collected, and the holder as it was at that moment.
     */
    private static final class InternalSurfaceHolder implements ISurfaceHolder
    {
        private NESurfaceRenderView mSurfaceView;
        private SurfaceHolder       mSurfaceHolder;

        public InternalSurfaceHolder(NESurfaceRenderView surfaceView,
                                     SurfaceHolder surfaceHolder)
        {
            mSurfaceView = surfaceView;
            mSurfaceHolder = surfaceHolder;
        }

        @Override
        public void bindToMediaPlayer(NELivePlayer mp)
        {
            if (mp != null)
            {
                // The player is given the SurfaceHolder itself, not a Surface; a null player is
                // skipped.
                mp.setDisplay(mSurfaceHolder);
            }
        }

        @Override
        public NERenderView getRenderView()
        {
            return mSurfaceView;
        }

        @Override
        public SurfaceHolder getSurfaceHolder()
        {
            return mSurfaceHolder;
        }

        @Override
        public Surface openSurface()
        {
            if (mSurfaceHolder == null)
                return null;
            return mSurfaceHolder.getSurface();
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public SurfaceTexture getSurfaceTexture()
        {
            // This holder wraps only a SurfaceHolder, so it returns null here.
            return null;
        }
    }
}
