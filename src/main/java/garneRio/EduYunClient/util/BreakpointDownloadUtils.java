/*
 * Pauseable downloads keyed by URL. Each URL maps to a name made from the MD5 of the URL, which
 * gives a finished file, a ".tmp" part and a ".len" file holding the expected size. downloadFile
 * marks the URL as running and starts a thread that runs download. downloadCancel sets a flag that
 * the thread checks after each written chunk, and the thread clears both sets when it ends. All
 * listener callbacks are posted to the main thread, while getDownloadState reads the files and the
 * running set on the caller's thread.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads files (course recordings) that can be paused and resumed: a file grows in
 * "name.tmp" under the given folder and is renamed when complete; a later download of the same
 * address goes on from where the part stopped (an HTTP Range request). Listeners hear progress,
 * pauses and results on the main thread.
 */
public class BreakpointDownloadUtils {

    /**
     * Values produced by getDownloadState.
     */
    public enum DownloadState {
        DOWNLOAD_NULL, DOWNLOAD_ING, DOWNLOAD_PAUSE, DOWNLOAD_FINISH
    }

    /** How far the download of one address is. */
    public static class DownloadProgressBean {
        public final String mDownloadUrl;
        public long mCurrentSize;
        public long mTotalSize;

        public DownloadProgressBean(String url, long current, long total) {
            mDownloadUrl = url;
            mCurrentSize = current;
            mTotalSize = total;
        }

        public int getProgressPercent() {
            // Multiplying before dividing keeps precision. For example, 3,000,000 of 12,000,000
            // bytes gives 25, and a total of 0 or less gives 0.
            return mTotalSize <= 0 ? 0 : (int) (mCurrentSize * 100 / mTotalSize);
        }

        /** The progress of two downloads together. */
        public static int getProgressPercent(DownloadProgressBean a, DownloadProgressBean b) {
            // Weighted by bytes rather than averaged. For example, 2 of 10 plus 3 of 30 gives 5 *
            // 100 / 40 = 12, not the mean of 20 and 10.
            long total = (a == null ? 0 : a.mTotalSize) + (b == null ? 0 : b.mTotalSize);
            long current = (a == null ? 0 : a.mCurrentSize) + (b == null ? 0 : b.mCurrentSize);
            return total <= 0 ? 0 : (int) (current * 100 / total);
        }
    }

    public interface onBreakpointDownloadListener {
        /** localPath is empty when the download failed. */
        void onBreakpointDownloadResult(String url, String localPath);

        void onBreakpointDownloadProgress(DownloadProgressBean bean);

        void onBreakpointDownloadCancel(DownloadProgressBean bean);
    }

    public interface onGetDownloadStateListener {
        void onGetDownloadState(DownloadState downloadState, Map<String, DownloadProgressBean> downloadProgressBeans,
                                Map<String, String> localPath);
    }

    private static BreakpointDownloadUtils sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Each dispatch iterates over a copy, so a listener may remove itself inside its callback.
     */
    private final List<onBreakpointDownloadListener> mListeners = new ArrayList<>();
    /**
     * URLs that have a live download thread, guarded by this. It keeps two threads from writing
     * the same ".tmp" file.
     */
    private final Set<String> mRunning = new HashSet<>();
    /**
     * Pause requests, guarded by this. A request is only added for a running URL and is cleared
     * when a download starts and when it ends.
     */
    private final Set<String> mCancelled = new HashSet<>();

    private BreakpointDownloadUtils() {
    }

    public static synchronized BreakpointDownloadUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BreakpointDownloadUtils();
        }
        return sInstance;
    }

    public void addDownloadListener(onBreakpointDownloadListener listener) {
        // A listener added twice would hear each event twice, so duplicates are ignored.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDownloadListener(onBreakpointDownloadListener listener) {
        mListeners.remove(listener);
    }

    private static String fileName(String url) {
        String ext = "";
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
            ext = path.substring(dot);
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb + ext;
        } catch (Exception e) {
            // Used if MD5 or UTF-8 is unavailable, which gives a shorter name from the URL's hash
            // code.
            return Integer.toHexString(url.hashCode()) + ext;
        }
    }

    private static File doneFile(String dir, String url) {
        return new File(dir, fileName(url));
    }

    private static File partFile(String dir, String url) {
        return new File(dir, fileName(url) + ".tmp");
    }

    private static File lengthFile(String dir, String url) {
        return new File(dir, fileName(url) + ".len");
    }

    /**
     * Returns 0 for a missing, empty or unparsable file. 32 bytes is enough for any long written
     * in decimal.
     */
    private static long readLength(File file) {
        if (!file.exists()) {
            return 0;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[32];
            int n = in.read(buf);
            return n > 0 ? Long.parseLong(new String(buf, 0, n, "UTF-8").trim()) : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A failed write is only printed, so a later readLength returns 0 for this URL.
     */
    private static void writeLength(File file, long length) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(String.valueOf(length).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts (or goes on with) the download of url into dir. */
    public void downloadFile(final String dir, final String url) {
        // Such calls are ignored without any listener callback.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
            return;
        }
        // Checking and adding under one lock starts at most one thread per URL. Removing the URL
        // from mCancelled drops a stale pause request.
        synchronized (this) {
            if (mRunning.contains(url)) {
                return;
            }
            mRunning.add(url);
            mCancelled.remove(url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(dir, url);
            }
        }).start();
    }

    /** Pauses the download of url; what is loaded stays for a later download. */
    public synchronized void downloadCancel(String url) {
        // For a URL that is not running this does nothing. The pause takes effect once the
        // thread's current read returns.
        if (!TextUtils.isEmpty(url) && mRunning.contains(url)) {
            mCancelled.add(url);
        }
    }

    private synchronized boolean isCancelled(String url) {
        return mCancelled.contains(url);
    }

    /**
     * Runs on the worker thread. Every path posts exactly one callback, either a cancel or a
     * result, before the finally block releases the URL.
     */
    private void download(String dir, String url) {
        File done = doneFile(dir, url);
        File part = partFile(dir, url);
        File lengthFile = lengthFile(dir, url);
        HttpURLConnection conn = null;
        try {
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            // A file that is already complete is reported without any network request.
            if (done.exists()) {
                finish(url, done.getAbsolutePath());
                return;
            }
            // The resume offset is the number of bytes already in the part file.
            long start = part.exists() ? part.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = conn.getResponseCode();
            // Example: ".len" holds 5000 and the part has 5000 bytes, so "bytes=5000-" gets 416
            // and the part is renamed. Without a ".len" file readLength gives 0, so any 416 with
            // an existing part counts as complete.
            if (code == 416 && start > 0 && start >= readLength(lengthFile)) {
                // the part is already complete
                if (!part.renameTo(done)) {
                    throw new IOException("can't rename " + part);
                }
                finish(url, done.getAbsolutePath());
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 reply means the server sent the whole file instead of the range, so writing
            // restarts at 0 and setLength below truncates the part.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            }
            // Example: a 4000-byte part and a 206 reply with 6000 bytes give a total of 10000.
            // That total is saved so a later 416 check can compare against it.
            long total = start + conn.getContentLength();
            if (conn.getContentLength() > 0) {
                writeLength(lengthFile, total);
            }
            final DownloadProgressBean bean = new DownloadProgressBean(url, start, total);
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(part, "rw")) {
                // setLength drops any bytes beyond the offset, and seek puts the next write right
                // after the kept bytes.
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[16 * 1024];
                int n;
                long lastReport = 0;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    bean.mCurrentSize += n;
                    // Checking after the write keeps the part length equal to the bytes received,
                    // so the next resume starts at the correct offset.
                    if (isCancelled(url)) {
                        cancelled(bean);
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // Reports at most about every 300 ms. Since lastReport starts at 0, the first
                    // chunk is reported at once.
                    if (now - lastReport > 300) {
                        lastReport = now;
                        progress(bean);
                    }
                }
            }
            // If the stream ends early with a known size, the download fails but the part stays
            // for the next resume.
            if (total > 0 && bean.mCurrentSize < total) {
                throw new IOException("incomplete");
            }
            if (!part.renameTo(done)) {
                throw new IOException("can't rename " + part);
            }
            // ".len" is only needed while a part exists.
            lengthFile.delete();
            // A last report shows the full size even when the 300 ms throttle skipped the final
            // chunk.
            progress(bean);
            finish(url, done.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            // An empty path tells listeners the download failed. Any part already written is kept.
            finish(url, "");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Cleared in finally, so downloadFile can run again for this URL after any outcome. It
            // also drops a pause that arrived too late to matter.
            synchronized (this) {
                mRunning.remove(url);
                mCancelled.remove(url);
            }
        }
    }

    private void progress(final DownloadProgressBean bean) {
        // A snapshot is needed because the worker keeps changing mCurrentSize after this is
        // posted.
        final DownloadProgressBean copy = new DownloadProgressBean(bean.mDownloadUrl, bean.mCurrentSize, bean.mTotalSize);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : new ArrayList<>(mListeners)) {
                    l.onBreakpointDownloadProgress(copy);
                }
            }
        });
    }

    private void cancelled(final DownloadProgressBean bean) {
        // The live bean is passed on without a copy. The worker returns right after this call, so
        // the bean no longer changes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : new ArrayList<>(mListeners)) {
                    l.onBreakpointDownloadCancel(bean);
                }
            }
        });
    }

    private void finish(final String url, final String path) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onBreakpointDownloadListener l : new ArrayList<>(mListeners)) {
                    l.onBreakpointDownloadResult(url, path);
                }
            }
        });
    }

    /**
     * Tells the listener how far the downloads of urls into dir are: finished when every one is
     * complete, downloading when one is running, paused when one was started, else not started;
     * with the progress and the finished files by address.
     */
    public void getDownloadState(String dir, onGetDownloadStateListener listener, String... urls) {
        // Computed on the caller's thread from files on disk, and the listener is called
        // synchronously.
        Map<String, DownloadProgressBean> beans = new HashMap<>();
        Map<String, String> paths = new HashMap<>();
        boolean allDone = true;
        boolean any = false;
        boolean running = false;
        boolean started = false;
        // Empty URLs are skipped and do not count toward any.
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            any = true;
            File done = doneFile(dir, url);
            if (done.exists()) {
                paths.put(url, done.getAbsolutePath());
                // A finished file reports its own length as both current and total, which gives
                // 100.
                beans.put(url, new DownloadProgressBean(url, done.length(), done.length()));
                continue;
            }
            allDone = false;
            File part = partFile(dir, url);
            if (part.exists()) {
                started = true;
                // A missing ".len" gives a total of 0, so the percent shows 0.
                beans.put(url, new DownloadProgressBean(url, part.length(), readLength(lengthFile(dir, url))));
            }
            synchronized (this) {
                if (mRunning.contains(url)) {
                    running = true;
                }
            }
        }
        DownloadState state;
        // Example with three URLs: two finished and one with a part that is not running gives
        // PAUSE, and the same with the third running gives ING. No URLs at all leave any false and
        // give NULL.
        if (any && allDone) {
            state = DownloadState.DOWNLOAD_FINISH;
        } else if (running) {
            state = DownloadState.DOWNLOAD_ING;
        } else if (started || !paths.isEmpty()) {
            state = DownloadState.DOWNLOAD_PAUSE;
        } else {
            state = DownloadState.DOWNLOAD_NULL;
        }
        if (listener != null) {
            listener.onGetDownloadState(state, beans, paths);
        }
    }
}
