/*
 * Publishes a recorded video in stages and reports progress and the outcome to a
 * RecordUploadListener. A worker thread first calls OSSUtil.uploadvideoframe with the video and
 * cover paths, then the video itself is uploaded from the main thread, and once storage returns an
 * id the server is asked over TCP to create the record. Progress is posted as 0 at the start, 1
 * after the first stage, from 1 up to 99 during the video upload, and 100 only after the server
 * confirms. Every listener call is posted to the main looper, so the listener may touch views
 * directly.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

/**
 * 上传录制的视频至OSS
 */
public class Record_Upload_nonblocking {

    /**
     * 上传录像
     * @param videoUrl 需要上传的文件地址
     * @param coverpath 视频封面图片地址
     * @param desc 发表的消息内容信息
     * @param topic_ids 话题id
     */
    public static void uploadvideo(Context context, String videoUrl, String coverpath, String desc, String topic_ids, RecordUploadListener uploadListener) {
        // Without a listener nothing is uploaded at all.
        if(null == uploadListener){
            return;
        }
        // The application context is captured so the worker thread and the later callbacks do not
        // depend on the caller's context.
        final Context finalcontext = context.getApplicationContext();
        postProgress(uploadListener, 0);//先回调0防止用户认为程序无响应
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking call, hence the worker thread; an empty returned name is
                // treated as failure below.
                String videoname = OSSUtil.getInstance(finalcontext).uploadvideoframe("schoollive/audio/",videoUrl,coverpath);
                postProgress(uploadListener, 1);
                // Control moves back to the main thread to start the video upload; progress 1 was
                // posted first, so the bar shows 1 before any video progress.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(TextUtils.isEmpty(videoname)){
                            onUploadFail(uploadListener,finalcontext.getString(R.string.tips_video_upload_fail));
                        }else{
                            // The video goes under the same folder prefix, using the name returned
                            // by uploadvideoframe; the cover's stored name is later derived from
                            // that same name.
                            OSSUtil.getInstance(finalcontext).upload_ex("schoollive/audio/", videoname, videoUrl, new OSSUtil.onUploadListener() {
                                @Override
                                public void result(String datumid, String name,String backup) {
                                    // An empty datum id means the video upload failed; otherwise
                                    // the id becomes the record's file name on the server.
                                    if (TextUtils.isEmpty(datumid)) {
                                        onUploadFail(uploadListener,finalcontext.getString(R.string.tips_video_upload_fail));
                                    } else {
                                        sendTcpMsg(finalcontext, datumid, OSSUtil.getuploadvideoframename(videoname), desc, topic_ids, uploadListener);
                                    }
                                }

                                @Override
                                public void progress(int dataid, long currentSize, long totalSize) {
                                    // For 50 of 200 bytes: 50/200 = 0.25, times 98 is 24.5,
                                    // truncated to 24, plus 1 gives 25; a finished upload gives
                                    // 99, which leaves 100 for the server's confirmation.
                                    postProgress(uploadListener, 1+ (int)((float)currentSize/totalSize * 98));//视频上传占总进度的98%
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 交给服务器完成数据库操作
     * @param video 视频保存文件名
     * @param videoframename 视频封面保存文件名
     * @param desc 发表的消息内容信息
     * @param topic_ids 话题id
     */
    private static void sendTcpMsg(final Context context,
                                   final String video,
                                   final String videoframename,
                                   final String desc,
                                   String topic_ids,
                                       RecordUploadListener uploadListener) {
        try {
            JSONObject object = new JSONObject();
            object.put("file_name", video);
            object.put("cover", videoframename);
            object.put("name", desc);
            // A null or empty topic list is sent as an empty string rather than left out.
            object.put("topic_ids", TextUtils.isEmpty(topic_ids)?"":topic_ids);
            // Service 27 with CREATE_RECORD selects the server command, and the reply arrives in
            // onResult.
            HostImpl.getHostInterface(context).startTcp(27, Sub_SchoolLive.CREATE_RECORD, object.toString(), new onTcpListener() {
                @Override
                public void onResult(final Context fcontext, final TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int comment_id = object.optInt("res");
                            // A positive "res" marks success; zero, a negative value or a missing
                            // key counts as failure with the server's "reason".
                            if (comment_id > 0) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 100 is posted just before the success result so the bar
                                        // ends full.
                                        uploadListener.onRecordUploadProgress(100);
                                        uploadListener.onRecordUploadResult(true, fcontext.getString(R.string.tips_upload_success));
                                    }
                                });
                            } else {
                                onUploadFail(uploadListener,object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON is reported with a generic parse
                            // message instead of the raw content.
                            onUploadFail(uploadListener,fcontext.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // For a failed call, the result content is passed on as the reason.
                        onUploadFail(uploadListener,result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request throws, the error is only printed and the listener gets no
            // result.
            e.printStackTrace();
        }
    }

    /**
     * Failures are delivered on the main looper, like progress, so callers can update views.
     */
    private static void onUploadFail(final RecordUploadListener uploadListener, final String reason){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onRecordUploadResult(false, reason);
            }
        });
    }

    private static void postProgress(final RecordUploadListener uploadListener, final int progress){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                uploadListener.onRecordUploadProgress(progress);
            }
        });
    }

    /**
     * Callbacks arrive on the main thread; progress runs from 0 to 100, and the message is given
     * for success as well as failure.
     */
    public interface RecordUploadListener{
        void onRecordUploadResult(boolean success, String errMessage);
        void onRecordUploadProgress(int progress);
    }
}
