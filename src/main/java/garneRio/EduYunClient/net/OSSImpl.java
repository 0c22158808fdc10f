package garneRio.EduYunClient.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Uploads files to the object store. The store is reached at the school server's address (the
 * settings server.ip / server.port), path style: http://ip:port/BUCKET/key. The access keys stay
 * placeholders.
 */
public class OSSImpl extends OSSUtil {
    public static final String BUCKET = "eduyun";
    private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    private OSS mOSS;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public OSSImpl(Context context) {
        super(context);
    }

    private static String getEndpoint() {
        return "http://" + EduYunClientApp.getSetting("server.ip", "127.0.0.1") + ":"
                + EduYunClientApp.getSetting("server.port", "80");
    }

    @Override
    public String getOSSImageHeader() {
        return getEndpoint() + "/" + BUCKET + "/";
    }

    @Override
    public String getOSSUrl(String directoryUrl, String fileName) {
        return getOSSImageHeader() + directoryUrl + fileName;
    }

    @Override
    public String getOSSBucket() {
        return BUCKET;
    }

    @Override
    public synchronized OSS getOSS() {
        if (mOSS == null)
            mOSS = new OSSClient(mContext, getEndpoint(), new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET));
        return mOSS;
    }

    /** Uploads the bitmap as a JPEG; the file's url, or null when the upload failed. */
    @Override
    public String upload(String directoryUrl, String fileName, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return put(new PutObjectRequest(BUCKET, directoryUrl + fileName, stream.toByteArray()), directoryUrl, fileName);
    }

    /** Uploads the local file; the file's url, or null when the upload failed. */
    @Override
    public String upload(String directoryUrl, String localFileName, String fileName) {
        // As the callers pass them: the stored name second, the local file third.
        return put(new PutObjectRequest(BUCKET, directoryUrl + localFileName, fileName), directoryUrl, localFileName);
    }

    private String put(PutObjectRequest request, String directoryUrl, String fileName) {
        try {
            getOSS().putObject(request);
            return getOSSUrl(directoryUrl, fileName);
        } catch (ClientException | ServiceException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads the local file (the third argument) under the folder and name (the first two) in the
     * background; progress and the result (the name, null on failure) reach the listener on the main
     * thread.
     */
    @Override
    public void upload_ex(final String directoryUrl, final String localFileName, final String fileName, final onUploadListener listener, boolean isSave) {
        // Callers pass the stored name second and the local file third: (folder, name, path).
        PutObjectRequest request = new PutObjectRequest(BUCKET, directoryUrl + localFileName, fileName);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                if (listener == null || totalSize <= 0)
                    return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.progress((int) (currentSize * 100 / totalSize), currentSize, totalSize);
                    }
                });
            }
        });
        getOSS().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                report(localFileName, getOSSUrl(directoryUrl, localFileName));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                report(null, null);
            }

            /** The stored name (null when the upload failed) first, as the callers read it. */
            private void report(final String storedName, final String filePath) {
                if (listener == null)
                    return;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.result(storedName, fileName, filePath);
                    }
                });
            }
        });
    }
}
