package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * Loads pictures for views: a web address is fetched once into the app's image cache folder (the
 * file named by the MD5 of the address) and then read from there; a local path is read directly.
 * Decoded pictures are kept in a memory cache by address. The work runs on a small thread pool and
 * the listener is told on the main thread; when a view is asked for another picture meanwhile, the
 * older result is dropped.
 */
public class FileCacheForImage {
    private static FileCacheForImage instance;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The address each view waits for, so a late result for an older address is not shown.
     */
    private static final Map<View, String> PENDING = new WeakHashMap<>();

    private final File cacheDir;
    private final LruCache<String, Bitmap> memoryCache;

    private FileCacheForImage(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "imagecache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, getBitmapSize(value) / 1024);
            }
        };
    }

    public static synchronized FileCacheForImage getInstance(Context context) {
        if (instance == null)
            instance = new FileCacheForImage(context);
        return instance;
    }

    private static FileCacheForImage getInstance(View view) {
        return getInstance(view != null ? view.getContext() : EduYunClientApp.getInstance(null));
    }

    /**
     * The decoded picture of url when it is in memory or in the cache folder, else null; nothing
     * is fetched.
     */
    public Bitmap getBitmap(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null && !bitmap.isRecycled())
            return bitmap;
        File file = isWebUrl(url) ? getCacheFile(url) : new File(url);
        if (!file.exists())
            return null;
        bitmap = decodeStream(file.getAbsolutePath(), 0, 0);
        if (bitmap != null)
            memoryCache.put(url, bitmap);
        return bitmap;
    }

    /** The cache file that holds the download of url. */
    public File getCacheFile(String url) {
        return new File(cacheDir, UrltoName(url));
    }

    /** The file name that a download of url is kept under: the MD5 of the address. */
    public String UrltoName(String url) {
        return md5(url);
    }

    private static boolean isWebUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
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
     * Fetches url into the cache folder when it is not there yet; the local file, or null.
     */
    private File fetch(String url) {
        if (!isWebUrl(url)) {
            File file = new File(url);
            return file.exists() ? file : null;
        }
        File file = getCacheFile(url);
        if (file.exists() && file.length() > 0)
            return file;
        File temp = null;
        HttpURLConnection conn = null;
        try {
            // A temp file of its own, so two views fetching one address at once don't write into each other.
            temp = File.createTempFile(file.getName(), ".tmp", cacheDir);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                temp.delete();
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return temp.renameTo(file) ? file : null;
        } catch (Exception e) {
            e.printStackTrace();
            if (temp != null)
                temp.delete();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void load(final String url, final View view, final ImageCacheListener listener, final boolean fetch) {
        if (view != null) {
            synchronized (PENDING) {
                PENDING.put(view, url);
            }
        }
        if (listener != null)
            listener.onStarted(view, url);
        if (TextUtils.isEmpty(url)) {
            deliver(url, view, listener, null, null);
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null && !cached.isRecycled()) {
            File file = isWebUrl(url) ? getCacheFile(url) : new File(url);
            deliver(url, view, listener, cached, file.getAbsolutePath());
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                File file = fetch ? fetch(url) : (isWebUrl(url) ? getCacheFile(url) : new File(url));
                Bitmap bitmap = null;
                if (file != null && file.exists()) {
                    bitmap = decodeStream(file.getAbsolutePath(), 0, 0);
                    if (bitmap != null)
                        memoryCache.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                final String path = file == null ? null : file.getAbsolutePath();
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, view, listener, result, path);
                    }
                });
            }
        });
    }

    private static void deliver(String url, View view, ImageCacheListener listener, Bitmap bitmap, String path) {
        if (view != null) {
            synchronized (PENDING) {
                String wanted = PENDING.get(view);
                // The entry stays after delivery so a late result for an older address is still dropped.
                if (!TextUtils.equals(wanted, url))
                    return;
            }
        }
        if (listener == null)
            return;
        if (bitmap != null)
            listener.onCompleted(view, bitmap, url, path);
        else
            listener.onFailed(view, url);
    }

    /**
     * Fetches the picture of url (a web address or a local path) and tells listener.
     */
    public static void DownloadImage(String url, View view, ImageCacheListener listener) {
        getInstance(view).load(url, view, listener, true);
    }

    /**
     * Reads a picture from a local path, or from the cache of a web address fetched before (a web
     * address not yet cached is fetched).
     */
    public static void DecodeBitmap(View view, String path, ImageCacheListener listener) {
        getInstance(view).load(path, view, listener, true);
    }

    /**
     * Shows the picture of url in imageView, with the options' default picture while it loads and
     * its failure picture when it can't be had.
     */
    public static void DisplayImage(String url, ImageView imageView, Options options) {
        if (options == null)
            options = new Options();
        DownloadImage(url, imageView, new SimpleDownCaCheListener(options.defaultDrawable, options.failDrawable));
    }

    public static void setImageUrl(ImageView imageView, String url, Drawable drawable) {
        DisplayImage(url, imageView, new Options(drawable));
    }

    public static void setImageUrl(ImageView imageView, String url) {
        DisplayImage(url, imageView, new Options());
    }

    /**
     * Decodes a file scaled down by a power of two until it fits reqWidth x reqHeight; 0 leaves a
     * side unlimited. Null when the file can't be read.
     */
    public static Bitmap decodeStream(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path))
            return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                while ((reqWidth > 0 && opts.outWidth / (sample * 2) >= reqWidth)
                        || (reqHeight > 0 && opts.outHeight / (sample * 2) >= reqHeight)) {
                    if (reqWidth > 0 && opts.outWidth / (sample * 2) < reqWidth)
                        break;
                    if (reqHeight > 0 && opts.outHeight / (sample * 2) < reqHeight)
                        break;
                    sample *= 2;
                }
            }
            return decodeStream(path, sample);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes a file keeping one pixel in inSampleSize along each side (1 for full size).
     */
    public static Bitmap decodeStream(String path, int inSampleSize) {
        if (TextUtils.isEmpty(path))
            return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = Math.max(1, inSampleSize);
            return BitmapFactory.decodeFile(path, opts);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Bytes held by the bitmap's pixels. */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public interface ImageCacheListener {
        void onStarted(View view, String url);

        /**
         * @param path the local file the picture was read from
         */
        void onCompleted(View view, Bitmap bitmap, String url, String path);

        void onFailed(View view, String url);
    }

    /**
     * Shows the default picture while loading, the picture when it comes, and the failure picture
     * (the default one when none is given) when it can't be had; for ImageViews only.
     */
    public static class SimpleDownCaCheListener implements ImageCacheListener {
        private final Drawable defaultDrawable;
        private final Drawable failDrawable;

        public SimpleDownCaCheListener() {
            this(null, null);
        }

        public SimpleDownCaCheListener(Drawable defaultDrawable) {
            this(defaultDrawable, defaultDrawable);
        }

        public SimpleDownCaCheListener(Drawable defaultDrawable, Drawable failDrawable) {
            this.defaultDrawable = defaultDrawable;
            this.failDrawable = failDrawable;
        }

        @Override
        public void onStarted(View view, String url) {
            if (view instanceof ImageView && defaultDrawable != null)
                ((ImageView) view).setImageDrawable(defaultDrawable);
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String url, String path) {
            if (view instanceof ImageView)
                ((ImageView) view).setImageBitmap(bitmap);
        }

        @Override
        public void onFailed(View view, String url) {
            if (view instanceof ImageView && failDrawable != null)
                ((ImageView) view).setImageDrawable(failDrawable);
        }
    }

    /**
     * The pictures DisplayImage shows while loading and on failure.
     */
    public static class Options {
        public Drawable defaultDrawable;
        public Drawable failDrawable;

        public Options() {
        }

        public Options(Drawable defaultDrawable) {
            this(defaultDrawable, defaultDrawable);
        }

        public Options(Drawable defaultDrawable, Drawable failDrawable) {
            this.defaultDrawable = defaultDrawable;
            this.failDrawable = failDrawable;
        }

        /** A user's head: the default head picture. */
        public static Options getDefaultHeadOptions(Context context) {
            return new Options(context.getResources().getDrawable(R.drawable.default_head));
        }

        /** A picture: the default picture. */
        public static Options getDefaultPictureListener(Context context) {
            return new Options(context.getResources().getDrawable(R.drawable.defaultimg));
        }
    }
}
