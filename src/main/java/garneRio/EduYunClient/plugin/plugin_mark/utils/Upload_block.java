package garneRio.EduYunClient.plugin.plugin_mark.utils;

import android.content.Context;

import garneRio.EduYunClient.EduYunClientApp;

/**
 * Uploads a file to the app's object storage and waits for it, so it must run off the main
 * thread.
 */
public class Upload_block {
    /**
     * Stores localPath as directory + fileName. Returns fileName when stored, null when not.
     */
    public static String upload(Context context, String directory, String fileName, String localPath) {
        if (fileName == null || localPath == null)
            return null;
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        if (app == null || app.ossImpl == null)
            return null;
        String url = app.ossImpl.upload(directory, fileName, localPath);
        return url == null ? null : fileName;
    }
}
