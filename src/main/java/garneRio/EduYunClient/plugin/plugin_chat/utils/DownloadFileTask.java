/*
 * Streams a URL into a local file on an AsyncTask worker, publishing the running byte count, then
 * reports the outcome on the main thread. Progress goes through publishProgress and
 * onProgressUpdate, which turns byte counts into a percentage; onPostExecute hands over the path
 * or null. The listener must be set before execute if the first updates should be heard.
 */
package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads execute(url, localPath) into localPath in the background. The listener gets the
 * progress, then the local path, or null when the download failed (a partial file is removed).
 */
public class DownloadFileTask extends AsyncTask<String, Long, String> {

    public interface DownloadListener {
        void result(String file_local);

        void progress(int percent, long size, long bytesTotal);
    }

    private DownloadListener mListener;

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Both the URL and the destination path are required; missing either returns null without
        // touching the network.
        if (params == null || params.length < 2 || params[0] == null || params[1] == null) {
            return null;
        }
        File file = new File(params[1]);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any non-2xx code, e.g. 404 or a redirect like 302, counts as failure; no file has
            // been opened yet at this point.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            // getContentLength gives -1 when the server sends no length, which onProgressUpdate
            // reports as 0 percent.
            long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    publishProgress(done, total);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes whatever was written before the failure, so a half-downloaded file is never
            // mistaken for a good one.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null) {
            long total = values[1];
            // Multiplies before dividing to keep precision in long arithmetic: 4096 of 16384 bytes
            // gives 409600 / 16384 = 25.
            int percent = total > 0 ? (int) (values[0] * 100 / total) : 0;
            mListener.progress(percent, values[0], total);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.result(result);
        }
    }
}
