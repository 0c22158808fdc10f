/*
 * Shows an app-update download as one progress notification and carries the downloaded APK through
 * to the system installer. getInstance keeps a single instance in the application cache. The
 * constructor registers that instance as a FileCacheUtil download listener, downloadApk posts the
 * first notification and starts the download, and the progress and result callbacks act only on
 * this version's download URL. A finished file is either renamed to a fixed APK name or, for
 * incremental versions, patched into that file on a worker thread. beginInstall then either
 * launches the installer or asks the top activity for install permission, and the answer comes
 * back through requestInstallResult.
 */
package garneRio.EduYunClient.update;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.PatchUtil;

public class UpdateNotification implements FileCacheUtil.onDownloadListener {
    /**
     * One fixed id means every notify call replaces the same notification instead of adding a new
     * one.
     */
    private static final int UPDATE_NOTIFICATION_ID = 61938;

    private Context mContext;
    private NotificationManager notificationManager;
    private UpdateData.VersionData version;

    /**
     * Percentage from 0 to 100, kept so the failure notice can show how far the download got.
     */
    private float mProgress;
    /**
     * Set by beginInstall and read by installApk, including the later call made through
     * requestInstallResult after the permission answer.
     */
    private String apkDownloadPath;

    /**
     * Prints at most two decimals, e.g. 33.333f becomes 33.33 and 42.0f becomes 42.
     */
    private DecimalFormat percent = new DecimalFormat("#.##");
    private String noticeTitle;

    /**
     * Derived from the MD5 of the package name, so every install reuses one file name; result
     * deletes any old copy first.
     */
    private String defaultApkName;

    private UpdateNotification(Context context, UpdateData.VersionData version) {
        // The application context is kept so the long-lived cached instance does not hold an
        // activity.
        mContext = context.getApplicationContext();
        this.version = version;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Receives callbacks for every download; result and progress ignore other URLs, and
        // release must run to unregister.
        FileCacheUtil.addDownloadListener(this);
        noticeTitle = mContext.getString(R.string.some_s_update, mContext.getString(R.string.my_app_name_str));
        defaultApkName = EduYunClientApp.GetMD5(context.getPackageName()) + ".apk";

        // From Android 8.0 a notification needs a registered channel, so the channel named by
        // getNotificationChannelId is created before any notify call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //创建NotificationChannel
            String chid = mContext.getString(R.string.my_app_name_str);
            String chid_description = String.format("", chid);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(getNotificationChannelId(), chid, importance);
            mChannel.setDescription(chid_description);
            // 注册通道
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * When an instance is already cached it is returned and the passed data is ignored, so an
     * update in progress keeps its original version.
     */
    public static UpdateNotification getInstance(Context context, UpdateData.VersionData data) {
        EduYunClientApp eduYunClientApp = EduYunClientApp.getInstance(context);
        Object cache = eduYunClientApp.getAppCache(UpdateNotification.class);
        if (cache instanceof UpdateNotification)
            return (UpdateNotification) cache;
        UpdateNotification updateNotification = new UpdateNotification(context, data);
        eduYunClientApp.setAppCache(updateNotification);
        return updateNotification;
    }

    /**
     * Receives the outcome of the install-permission request made in beginInstall and does nothing
     * when no instance is cached. On success it installs from the stored apkDownloadPath. On
     * refusal it removes the notification, releases the listener, and exits the process if the
     * version is marked mandatory.
     */
    public static void requestInstallResult(Context context, boolean success) {
        EduYunClientApp eduYunClientApp = EduYunClientApp.getInstance(context);
        Object cache = eduYunClientApp.getAppCache(UpdateNotification.class);
        if (cache instanceof UpdateNotification) {
            UpdateNotification notification = (UpdateNotification) cache;
            if (success) {
                notification.installApk();
            } else {
                //安装失败
                notification.cancel();
                notification.release();
                if (notification.version.is_mandatory)
                    System.exit(0);
            }
        }
    }

    /**
     * True whenever the app cache holds an UpdateNotification.
     */
    public static boolean isShow(Context context) {
        EduYunClientApp eduYunClientApp = EduYunClientApp.getInstance(context);
        Object cache = eduYunClientApp.getAppCache(UpdateNotification.class);
        if (cache instanceof UpdateNotification)
            return true;
        return false;
    }

    private String getNotificationChannelId() {
        // Appends ".update" to the package name, e.g. a.b.c becomes a.b.c.update.
        return String.format("%s.update", mContext.getPackageName());
    }

    void downloadApk() {
        // Posts the 0% notification before the download starts, so the notification is visible
        // before the first progress callback arrives.
        checkNotification();
        startDownload();
    }

    private void startDownload() {
        // A missing URL shows the failure notice and releases the listener straight away.
        if (TextUtils.isEmpty(version.download_url)) {
            updateFail();
        } else
            FileCacheUtil.DownloadFile(mContext, version.download_url);
    }

    private long lastUpdateTime;

    private void updateDownloadProgress(float progress) {
        // progress arrives as a fraction, so 0.42 becomes 42.0.
        mProgress = 100.0f * progress;
        long cur = System.currentTimeMillis();
        // mProgress changes on every call, but the notification is rebuilt at most once per 1500
        // ms; lastUpdateTime starts at 0, so the first callback always posts.
        if (cur - lastUpdateTime >= 1500) {
            lastUpdateTime = cur;
            NotificationCompat.Builder builder = getBuilder();
            setProgress(builder, this.mProgress);
            notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        }
    }

    private void updateFail() {
        // Keeps the bar at the last stored percentage but turns off ongoing, so the user can
        // dismiss the notice.
        NotificationCompat.Builder builder = getBuilder();
        builder.setContentTitle(mContext.getString(R.string.tips_update_fail));
        setProgress(builder, this.mProgress);
        builder.setOngoing(false);

        notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        release();
    }

    private void setProgress(NotificationCompat.Builder builder, float progress) {
        builder.setContentText(mContext.getString(R.string.has_update_percent, percent.format(progress)));
        // The cast truncates, so 42.9 shows the bar at 42 while the text reads 42.9.
        builder.setProgress(100, (int) progress, false);
    }

    private NotificationCompat.Builder getBuilder() {
        // Each state starts from this base: the fixed title, 0% progress and ongoing, so the user
        // cannot swipe it away; callers overwrite only the parts they change.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, getNotificationChannelId());
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(noticeTitle);
        setProgress(builder, 0.0f);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setOngoing(true);
        return builder;
    }

    private void checkNotification() {
        notificationManager.notify(UPDATE_NOTIFICATION_ID, getBuilder().build());
    }

    private void cancel() {
        notificationManager.cancel(UPDATE_NOTIFICATION_ID);
    }

    private void release() {
        // Called on failure and after the installer starts, so later callbacks for the same URL no
        // longer arrive.
        FileCacheUtil.removeDownloadListener(this);
        EduYunClientApp.getInstance(mContext).setAppCache(this, true);
    }

    @Override
    public void result(String url, String fileName) {
        // An empty fileName means the download failed. The downloaded file's folder is reused for
        // the final APK, and an existing file with that name is deleted so the rename or the patch
        // can write there.
        if (url.equals(version.download_url)) {
            if (TextUtils.isEmpty(fileName))
                updateFail();
            else {
                File file = new File(fileName);
                File apkFile = new File(file.getParent(), defaultApkName);
                if (apkFile.exists())
                    apkFile.delete();
                // An incremental version downloads a patch, which is merged with the installed app
                // into apkFile instead of being installed directly.
                if (version.incremental) {//压缩包增量更新下载成功
                    applyPatch(apkFile.getPath(), fileName);
                } else {
                    file.renameTo(apkFile);
                    beginInstall(apkFile.getPath());
                }
            }
        }
    }

    @Override
    public void progress(String url, float progress, long count, long total) {
        if (url.equals(version.download_url))
            updateDownloadProgress(progress);
    }

    private void applyPatch(final String newpath, final String dowloadpath) {
        //修改为等待合并中
        NotificationCompat.Builder builder = getBuilder();
        builder.setContentText(mContext.getString(R.string.being_merge_apk));
        // An indeterminate bar is shown while merging, since no percentage is available.
        builder.setProgress(100, 0, true);
        notificationManager.notify(UPDATE_NOTIFICATION_ID, builder.build());
        //开始合并补丁
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PatchUtil.ApplyPatchToOwn(mContext, newpath, dowloadpath);
                    // The merge runs off the main thread; success is posted back to the main
                    // looper before installing. On an exception, updateFail runs on the worker
                    // thread itself.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            beginInstall(newpath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    updateFail();
                }
            }
        }).start();
    }

    private void beginInstall(String apkDownloadPath) {
        // The progress notification is removed before the installer or the permission prompt
        // appears.
        this.cancel();
        this.apkDownloadPath = apkDownloadPath;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            PackageManager packageManager = mContext.getPackageManager();
            // From Android 8.0 the app needs the install-unknown-apps grant. Without it,
            // permission is requested with code 4122 from the last activity in the host's list,
            // and installation resumes only when requestInstallResult is called. With no activity
            // present, nothing further happens.
            if (packageManager.canRequestPackageInstalls()) {
                installApk();
            } else {
                List<Activity> activities = HostImpl.getHostInterface(mContext).getActivities();
                int count = activities.size();
                if (count > 0) {
                    Activity activity = activities.get(count - 1);
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 4122);
                }
            }
        } else {
            installApk();
        }
    }

    private void installApk() {
        File file = new File(apkDownloadPath);
        // A missing file returns quietly, without cancelling or releasing.
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24,使用FileProvider兼容安装apk
            uri = FileProvider.getUriForFile(mContext, FileProviderUtils.getAuthority(), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.parse("file://" + file.toString());
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        cancel();
        release();
    }
}
