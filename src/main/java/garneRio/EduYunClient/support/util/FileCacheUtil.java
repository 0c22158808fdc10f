/*
 * Each download runs on its own thread and writes to a ".tmp" file next to its target, which is
 * renamed into place only after the whole body arrives. A file of that name is therefore complete.
 * The DOWNLOADING set lets only one thread fetch a given address at a time. Results and progress
 * go through one shared listener list, read on the main thread from a copy taken under its lock. A
 * listener hears about every address, so it must filter by the url it is given.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads files once into the app's file cache folder, each named by the MD5 of its address
 * (keeping the address's extension). Every registered onDownloadListener hears of each finished
 * download, on the main thread, with the file path, or null when it failed.
 */
public class FileCacheUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final List<onDownloadListener> LISTENERS = new ArrayList<>();
    /**
     * Addresses with a download thread running. It is guarded by its own lock and read by
     * fileDowning.
     */
    private static final Set<String> DOWNLOADING = new HashSet<>();
    private static FileCacheUtil instance;

    private final File cacheDir;

    public FileCacheUtil(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "filecache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    public static synchronized FileCacheUtil getInstance(Context context) {
        if (instance == null)
            instance = new FileCacheUtil(context);
        return instance;
    }

    /**
     * The path in the cache folder that belongs to url (the file may not exist yet).
     */
    public String makeFilePath(String url) {
        String name = md5(url);
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        // The query is searched for from the last dot, or from 0 when there is none.
        int query = url.indexOf('?', Math.max(dot, 0));
        if (dot > slash && dot >= 0) {
            String ext = query > dot ? url.substring(dot, query) : url.substring(dot);
            // The length counts the dot, so at most five letters are kept; a longer tail such as
            // ".backup1" is dropped and the name is the MD5 alone.
            if (ext.length() <= 6)
                name += ext;
        }
        return new File(cacheDir, name).getAbsolutePath();
    }

    /** Deletes every cached file. */
    public void clearCache() {
        File[] files = cacheDir.listFiles();
        if (files == null)
            return;
        synchronized (DOWNLOADING) {
            for (File f : files) {
                // Temp files are kept, so a download in progress still has its partial file to
                // rename when it ends.
                if (!f.getName().endsWith(".tmp"))
                    f.delete();
            }
        }
    }

    private static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * The cached file of url when it has been downloaded, else null.
     */
    public static String getDownloadFilePath(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return null;
        // A local path is returned only when the file exists.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return new File(url).exists() ? url : null;
        }
        File file = new File(getInstance(context).makeFilePath(url));
        if (!file.exists()) // a picture that the image cache fetched
            file = FileCacheForImage.getInstance(context).getCacheFile(url);
        // An empty file counts as not downloaded, in both this folder and the image cache.
        return file.exists() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public static boolean FileHasDownload(Context context, String url) {
        return getDownloadFilePath(context, url) != null;
    }

    /** True while url is being downloaded. */
    public static boolean fileDowning(Context context, String url) {
        synchronized (DOWNLOADING) {
            return DOWNLOADING.contains(url);
        }
    }

    public static void addDownloadListener(onDownloadListener listener) {
        synchronized (LISTENERS) {
            if (listener != null && !LISTENERS.contains(listener))
                LISTENERS.add(listener);
        }
    }

    public static void removeDownloadListener(onDownloadListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    private static void notifyResult(final String url, final String path) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The copy lets a listener add or remove listeners from inside its callback
                // without disturbing this loop.
                List<onDownloadListener> copy;
                synchronized (LISTENERS) {
                    copy = new ArrayList<>(LISTENERS);
                }
                for (onDownloadListener l : copy)
                    l.result(url, path);
            }
        });
    }

    /**
     * Downloads url in the background unless it is cached or already downloading; the listeners
     * hear of the result (at once when the file is cached).
     */
    public static void DownloadFile(Context context, final String url) {
        if (TextUtils.isEmpty(url))
            return;
        // A cached file is still reported through a post to the main thread, so the listener is
        // never called from inside DownloadFile itself.
        String done = getDownloadFilePath(context, url);
        if (done != null) {
            notifyResult(url, done);
            return;
        }
        synchronized (DOWNLOADING) {
            // When the address is already downloading, nothing new starts, and the running
            // thread's result reaches every listener.
            if (!DOWNLOADING.add(url))
                return;
        }
        final String path = getInstance(context).makeFilePath(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, new File(path));
                synchronized (DOWNLOADING) {
                    // The address is taken out before the result is posted, so a listener that
                    // calls DownloadFile again after a failure starts a fresh attempt instead of
                    // being ignored.
                    DOWNLOADING.remove(url);
                }
                notifyResult(url, ok ? path : null);
            }
        }, "FileCacheUtil").start();
    }

    private static boolean download(String url, File file) {
        // The temp name is fixed per address, which is safe because DOWNLOADING allows only one
        // thread per address.
        File temp = new File(file.getAbsolutePath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;
            // This is -1 when the server sends no length, and then no progress is reported.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                long done = 0;
                int lastPercent = -1;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Progress is posted only when the whole percent changes, at most about
                        // 101 posts. For example, with a total of 200000 bytes, the first
                        // 8192-byte read gives 4 and the next 16384 bytes give 8.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notifyProgress(url, done / (float) total, done, total);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename makes the finished file appear under its final name in one step, and its
            // success is the result.
            return temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    public interface onDownloadListener {
        /**
         * @param path the downloaded file, null when the download failed
         */
        void result(String url, String path);

        /**
         * @param progress the part downloaded, from 0 to 1
         */
        void progress(String url, float progress, long downloaded, long total);
    }

    private static void notifyProgress(final String url, final float progress, final long downloaded, final long total) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                List<onDownloadListener> copy;
                synchronized (LISTENERS) {
                    copy = new ArrayList<>(LISTENERS);
                }
                for (onDownloadListener l : copy)
                    l.progress(url, progress, downloaded, total);
            }
        });
    }
}
