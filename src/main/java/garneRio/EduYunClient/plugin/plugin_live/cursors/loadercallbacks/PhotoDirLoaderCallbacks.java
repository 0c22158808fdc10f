/*
 * Turns a MediaStore cursor of video rows into a list of VideoBean objects and sends that list to
 * a Handler as a single Message. onCreateLoader builds a VideoLoader from the bundle, the loader
 * framework runs the query, and onLoadFinished walks the cursor it delivers. The Context is held
 * weakly; the Handler is held strongly.
 */
package garneRio.EduYunClient.plugin.plugin_live.cursors.loadercallbacks;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;

public class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Held weakly so this callback does not keep the Context alive; get() returns null once the
     * Context is collected, and that null is passed on to VideoLoader.
     */
    private WeakReference<Context> context;
    private Handler mHandler;

    public PhotoDirLoaderCallbacks(Context context, Handler handler) {
        this.context = new WeakReference<>(context);
        this.mHandler = handler;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The bundle is passed through unchanged, and VideoLoader calls getString on it, so it
        // must not be null.
        return new VideoLoader(context.get(), bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<VideoBean> result = new ArrayList<>();
        // A null cursor skips the loop, and the empty list is still sent below.
        if (data != null) {
            while (data.moveToNext()) {
                String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String filename = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                long duration = data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                VideoBean videoBean = new VideoBean();
                videoBean.setBucketId(bucketId);
                videoBean.setName(name);
                videoBean.setPath(path);
                videoBean.setFileName(filename);
                videoBean.setDuration(duration);
                // contains uses VideoBean's equals, so a row equal to a bean already kept is
                // dropped. The disk check and the date-added read happen only for rows that pass
                // this test.
                if (!result.contains(videoBean)) {
                    File f = new File(path);
                    // Rows whose file is no longer on disk are skipped, so the list holds only
                    // paths that existed at load time.
                    if (!f.exists()) {
                        continue;
                    }
                    videoBean.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
                    result.add(videoBean);
                }
            }
        }
        // The whole list travels in message.obj with the default what value; when no Handler was
        // given, nothing is sent.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.obj = result;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
