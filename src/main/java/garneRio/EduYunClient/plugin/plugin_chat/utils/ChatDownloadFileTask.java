package garneRio.EduYunClient.plugin.plugin_chat.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * Uploads a chat attachment (execute(localPath)) to OSS in the background and hands the uploaded
 * file's address to the listener, or null when the upload failed. Pictures and voice go to the
 * chat directory; setUploadPath(true) sends voice for a watch to the voice directory instead.
 * chatType 1 marks a picture sent as the original.
 */
public class ChatDownloadFileTask extends AsyncTask<String, Long, String> {

    public interface TaskListener {
        void progress(int type, long current, long max);

        void result(String result);
    }

    private final Context mContext;
    private final int mChatType;
    private boolean mVoicePath;
    private TaskListener mListener;

    public ChatDownloadFileTask(Context context, int chatType) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mChatType = chatType;
    }

    public void setUploadPath(boolean voicePath) {
        mVoicePath = voicePath;
    }

    public void setTaskListener(TaskListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
            return null;
        }
        String local = params[0];
        try {
            String directory = mVoicePath ? OSSUtil.DIRECTORY_VOICE : OSSUtil.DIRECTORY_CHAT_DIR;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(local, options);
            String fileName = !mVoicePath && options.outWidth > 0
                    ? OSSUtil.getOSSPictureName(local, mChatType == 1)
                    : OSSUtil.getOSSFileName(local);
            return OSSUtil.getInstance(mContext).upload(directory, fileName, local);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (mListener != null) {
            mListener.result(result);
        }
    }
}
