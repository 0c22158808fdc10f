/*
 * Produces video thumbnails for local paths, with at most one decode queued or running for each
 * path. Requests are moved onto the main thread, which reads and writes three shared structures:
 * mCache holds finished bitmaps, mTaskMap queues every view and listener waiting on a path, and
 * mTaskSet marks paths whose decode is queued or running. A decode runs on a five-thread pool,
 * then posts back to the main thread to cache the bitmap and notify each waiting listener. The
 * ImageView helpers use the view tag as the path the view currently wants, so late results for an
 * older path are ignored.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.bean.ViewTaskBean;

/**
 * 获取视频截图的工具，同一个地址，始终只会有一个线程进行截取操作。
 */
public class VideoThumbnailUtils {
	/**
	 * Holds the application context rather than the caller's context, since the instance is
	 * shared.
	 */
	private Context mContext;
	private final Set<String> mTaskSet = new HashSet<>();
	/**
	 * Uses the default entry-count sizing, so at most 20 bitmaps are kept whatever their byte
	 * size.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<>(20);
	/**
	 * Maps a path to its pending requests; an entry is removed only after a successful decode has
	 * notified it.
	 */
	private final Map<String, List<ViewTaskBean>> mTaskMap = new HashMap<>();
	private final ExecutorService SEXEC = Executors.newFixedThreadPool(5);

	private VideoThumbnailUtils(Context context) {
		this.mContext = context.getApplicationContext();
	}

	/**
	 * 获取截图工具单例对象
	 */
	public static VideoThumbnailUtils getInstance(Context context) {
		// The instance lives in the application cache keyed by this class, so callers with any
		// context share one pool and one cache.
		EduYunClientApp appInstance = EduYunClientApp.getInstance(context);
		Object thumbnailUtilsCache = appInstance.getAppCache(VideoThumbnailUtils.class);
		if (thumbnailUtilsCache instanceof VideoThumbnailUtils) {
			return (VideoThumbnailUtils) thumbnailUtilsCache;
		}
		VideoThumbnailUtils thumbnailUtils = new VideoThumbnailUtils(context);
		appInstance.setAppCache(thumbnailUtils);
		return thumbnailUtils;
	}

	/**
	 * Runs on the main thread after a decode; views whose reference returns null are skipped, and
	 * only tasks whose stored object is a listener are called.
	 */
	private void handleThumbnailUtil(String localUrl, Bitmap cache) {
		List<ViewTaskBean> viewTaskBeans = mTaskMap.get(localUrl);
		if (viewTaskBeans == null) return;
		for (ViewTaskBean viewTaskBean : viewTaskBeans) {
			View view = viewTaskBean.mView.get();
			if (view == null) continue;
			Object tag = viewTaskBean.mObject;
			if (tag != null && tag instanceof OnVideoThumbnailListener) {
				OnVideoThumbnailListener listener = (OnVideoThumbnailListener) tag;
				listener.onVideoThumbnail(view, localUrl, cache);
			}
		}
		mTaskMap.remove(localUrl);
	}
	// ***************************************************************************
	//                       Utils Functions
	// ***************************************************************************

	private void _getVideoThumbnail(View view, final String localUrl, OnVideoThumbnailListener listener) {
		// A cache hit calls onVideoThumbnail at once, without calling onVideoThumbnailStart.
		Bitmap cache = mCache.get(localUrl);
		if (cache == null) {
			listener.onVideoThumbnailStart(view, localUrl);
			List<ViewTaskBean> viewTaskBeans = mTaskMap.get(localUrl);
			if (viewTaskBeans == null) {
				viewTaskBeans = new ArrayList<>();
				mTaskMap.put(localUrl, viewTaskBeans);
			}
			viewTaskBeans.add(new ViewTaskBean(view, listener));
			// A repeat request for the same path only joins the queue; e.g. three views asking for
			// one video cause one decode and three callbacks.
			if (!mTaskSet.contains(localUrl)) {
				mTaskSet.add(localUrl);
				SEXEC.execute(new thumbnailRun(localUrl));
			}
		} else {
			listener.onVideoThumbnail(view, localUrl, cache);
		}
	}

	/**
	 * 获取本地视频缩略图
	 */
	public static void getVideoThumbnail(final View view, final String localUrl, final OnVideoThumbnailListener listener) {
		if (view == null || TextUtils.isEmpty(localUrl) || listener == null) return;
		// Shared state is touched only on the main thread, so calls from other threads are
		// reposted there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			VideoThumbnailUtils.getInstance(view.getContext())._getVideoThumbnail(view, localUrl, listener);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					VideoThumbnailUtils.getInstance(view.getContext())._getVideoThumbnail(view, localUrl, listener);
				}
			});
		}
	}

	/**
	 * 给某个ImageView设置本地视频缩略图
	 */
	public static void setImageVideoThumbnail(ImageView imageView, final String localUrl) {
		// An empty path clears both tag and image; a path equal to the current tag does nothing,
		// which avoids a repeat request.
		if (TextUtils.isEmpty(localUrl)) {
			imageView.setTag(null);
			imageView.setImageDrawable(null);
		} else if (!localUrl.equals(imageView.getTag())) {
			imageView.setTag(localUrl);
			// Cleared before the request so a recycled view does not show the previous video's
			// frame while waiting.
			imageView.setImageDrawable(null);
			getVideoThumbnail(imageView, localUrl, new SimpleThumbnailListener(null));
		}
	}

	/**
	 * 给某个ImageView设置本地视频缩略图
	 */
	public static void setImageVideoThumbnail(ImageView imageView, final String localUrl, Drawable emptyDrawable) {
		// Unlike the two-argument version, the current image is kept unless a placeholder is
		// given; the listener then shows that placeholder when decoding starts.
		if (TextUtils.isEmpty(localUrl)) {
			imageView.setTag(null);
			if (emptyDrawable != null) {
				imageView.setImageDrawable(emptyDrawable);
			}
		} else if (!localUrl.equals(imageView.getTag())) {
			imageView.setTag(localUrl);
			getVideoThumbnail(imageView, localUrl, new SimpleThumbnailListener(emptyDrawable));
		}
	}

	// ***************************************************************************
	//                       Utils Classes
	// ***************************************************************************

	public interface OnVideoThumbnailListener {

		void onVideoThumbnailStart(View view, String localUrl);

		void onVideoThumbnail(View view, String localUrl, Bitmap thumbnail);

	}

	/**
	 * 实现接口 OnVideoThumbnailListener 方便设置部分方法
	 */
	public static class SimpleThumbnailListener implements OnVideoThumbnailListener {

		Drawable drawable = null;

		public SimpleThumbnailListener() {
		}

		public SimpleThumbnailListener(Drawable drawable) {
			this.drawable = drawable;
		}

		@Override
		public void onVideoThumbnailStart(View view, String localUrl) {
			// The tag check skips views that have since been bound to another path.
			if (view instanceof ImageView && localUrl.equals(view.getTag())) {
				if (drawable != null) {
					((ImageView) view).setImageDrawable(drawable);
				}
			}
		}

		@Override
		public void onVideoThumbnail(View view, String localUrl, Bitmap thumbnail) {
			if (view instanceof ImageView && localUrl.equals(view.getTag())) {
				((ImageView) view).setImageBitmap(thumbnail);
			}
		}

	}

	private final class thumbnailRun implements Runnable {

		String path;

		thumbnailRun(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			// MICRO_KIND asks for the small thumbnail size; the result can be null when the file
			// cannot be decoded.
			final Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The path is released even on failure so a later request can try again; tasks
					// left waiting from a failed decode stay queued and are served by that later
					// success.
					mTaskSet.remove(path);
					if (bm == null) return;
					mCache.put(path, bm);
					handleThumbnailUtil(path, bm);
				}
			});
		}

	}

}
