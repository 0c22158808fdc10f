package garneRio.EduYunClient.plugin.plugin_schoollive.media;

import android.view.View;

/**
 * Works out a video view's size from the space it is offered and the video's size and sample
 * aspect ratio. Aspect ratio modes: FIT shows the whole video inside the space (the default), FILL
 * covers the space keeping the ratio (the view may be larger), STRETCH takes the whole space.
 */
public class NEMeasureHelper {
    public static final int ASPECT_FIT = 0;
    public static final int ASPECT_FILL = 1;
    public static final int ASPECT_STRETCH = 2;

    private final View mView;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSarNum;
    private int mSarDen;
    private int mAspectRatio = ASPECT_FIT;
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public NEMeasureHelper(View view) {
        mView = view;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        mSarNum = sarNum;
        mSarDen = sarDen;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && mAspectRatio != ASPECT_STRETCH) {
            int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (specWidth > 0 && specHeight > 0) {
                float videoRatio = (float) mVideoWidth / mVideoHeight;
                if (mSarNum > 0 && mSarDen > 0) {
                    videoRatio = videoRatio * mSarNum / mSarDen;
                }
                float viewRatio = (float) specWidth / specHeight;
                boolean wider = videoRatio > viewRatio;
                if (mAspectRatio == ASPECT_FILL ? !wider : wider) {
                    width = specWidth;
                    height = (int) (specWidth / videoRatio);
                } else {
                    height = specHeight;
                    width = (int) (specHeight * videoRatio);
                }
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }
}
