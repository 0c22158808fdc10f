/*
 * Shows one show as a list row: author head and nickname, the title, and a video with a cover
 * frame stacked on top of it. setData binds a show, stops any playback first, and takes the video
 * path and cover from the first picture entry. When show_key is set, the cover is the first frame
 * of a local file; otherwise it is a first-frame URL from OSSUtil. Callers drive playback:
 * getVisibilityPercents tells how much of the row is on screen, and playMedia and stopMedia swap
 * between video and cover. mPlaying gates play, stop, pause and resume, so repeated calls do
 * nothing.
 */
package garneRio.EduYunClient.plugin.plugin_show.video;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_show.view.ShowVideoFrame;
import garneRio.EduYunClient.plugin.plugin_videorecorder.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * A row of the show video list: the author, the title and the video. The video's cover shows
 * until the list plays this row; it plays muted and looping until the list stops it.
 */
public class VideoItemView extends LinearLayout {
    private final CircleImageView mHead;
    private final TextView mName;
    private final TextView mTitle;
    private final TextureVideoView mVideo;
    private final ShowVideoFrame mCover;
    private ShowVideoListActivity mListActivity;
    private Drawable mHeadDrawable;
    private ShowDataReference mData;
    private String mVideoPath;
    private boolean mPlaying;
    /**
     * Reused by each getVisibilityPercents call.
     */
    private final Rect mRect = new Rect();

    public VideoItemView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        // pad is 12 dp; half of it spaces the row, the author line and the title.
        setPadding(0, pad / 2, 0, pad / 2);
        LinearLayout author = new LinearLayout(activity);
        author.setOrientation(HORIZONTAL);
        author.setGravity(Gravity.CENTER_VERTICAL);
        author.setPadding(pad, 0, pad, pad / 2);
        mHead = new CircleImageView(activity);
        int headSize = (int) (36 * density);
        author.addView(mHead, new LayoutParams(headSize, headSize));
        mName = new TextView(activity);
        mName.setTextColor(Color.parseColor("#FF333333"));
        mName.setPadding(pad / 2, 0, 0, 0);
        author.addView(mName);
        addView(author);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.parseColor("#FF222222"));
        mTitle.setPadding(pad, 0, pad, pad / 2);
        addView(mTitle);
        FrameLayout videoLayout = new FrameLayout(activity);
        mVideo = new TextureVideoView(activity);
        videoLayout.addView(mVideo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCover = new ShowVideoFrame(activity);
        // Added after the video, so the cover draws on top of it until it is hidden.
        videoLayout.addView(mCover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(videoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShowVideoListActivity(ShowVideoListActivity activity) {
        mListActivity = activity;
    }

    public void setHeadDrawable(Drawable drawable) {
        mHeadDrawable = drawable;
    }

    public ShowDataReference getData() {
        return mData;
    }

    public void setData(ShowDataReference data) {
        // The same reference means nothing to rebind, and any playback goes on.
        if (data == mData) {
            return;
        }
        // Stopped before switching, so a recycled row does not keep playing the previous show's
        // video.
        stopMedia(false);
        mData = data;
        // Cleared, so a show without a video can never play the previous path.
        mVideoPath = null;
        ShowData show = data == null ? null : data.getShowData();
        if (show == null) {
            mName.setText(null);
            mTitle.setText(null);
            // No show: the default head and no cover.
            mHead.setImageDrawable(mHeadDrawable);
            mCover.setImageUrl(null);
            return;
        }
        mName.setText(show.nick_name);
        mTitle.setText(show.show_title);
        // An empty title takes no space.
        mTitle.setVisibility(TextUtils.isEmpty(show.show_title) ? GONE : VISIBLE);
        FileCacheForImage.setImageUrl(mHead, show.img_thumbnail, mHeadDrawable);
        List<ShowPic> pics = ShowPic.getList(show.pics);
        // Only the first picture is used.
        ShowPic pic = pics != null && !pics.isEmpty() ? pics.get(0) : null;
        if (pic == null || TextUtils.isEmpty(pic.img)) {
            mCover.setImageUrl(null);
        } else if (!TextUtils.isEmpty(data.show_key)) {
            // Still being published: the video is the local file.
            mVideoPath = pic.img;
            // The cover is a frame read from the local file rather than loaded from a URL.
            mCover.setImageBitmap(VideoUtil.getVideoFirstFrame(pic.img));
        } else {
            mVideoPath = pic.img;
            // The path is the video source, and OSSUtil derives the cover URL from it.
            mCover.setImageUrl(OSSUtil.getVideoFirstFrameUrl(pic.img));
        }
    }

    /** How much of the row is on screen, 0 to 100. */
    public int getVisibilityPercents() {
        int height = getHeight();
        // getLocalVisibleRect returns false when no part is on screen, and a height of 0 before
        // layout would divide by zero.
        if (height <= 0 || !getLocalVisibleRect(mRect)) {
            return 0;
        }
        // Integer percent: a 300 px row with 150 px visible gives 50.
        return mRect.height() * 100 / height;
    }

    /** Plays this row's video (from the start unless it is already playing). */
    public void playMedia(boolean isScroll) {
        // A row that is already playing is not restarted, and a row with no video path does
        // nothing.
        if (mPlaying || TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        mPlaying = true;
        // The path is set on each start, so playback begins at the start of the video.
        mVideo.setVideoPath(mVideoPath);
        mVideo.start();
        mCover.setVisibility(GONE);
    }

    /** Stops this row's video and shows its cover again. */
    public void stopMedia(boolean isScroll) {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        // Stopped rather than paused, so the next playMedia starts over; the cover comes back.
        mVideo.stop();
        mCover.setVisibility(VISIBLE);
    }

    public void pause() {
        if (mPlaying) {
            // Only while playing, so pausing an idle row leaves the video view alone.
            mVideo.pause();
        }
    }

    public void resume() {
        // Resumes only a row that is still marked as playing.
        if (mPlaying) {
            mVideo.resume();
        }
    }
}
