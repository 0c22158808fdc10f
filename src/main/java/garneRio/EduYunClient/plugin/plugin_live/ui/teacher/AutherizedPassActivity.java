/*
 * Lets a teacher set, replace or delete the video shown on their profile. On start, the screen
 * shows the first frame of an existing video passed in the intent, or opens a tip dialog that
 * leads to the video picker. A picked video is compressed and uploaded to OSS on a background
 * thread. The handler then sends the stored file name together with the teacher id in a TCP
 * request. Deleting sends the same request with an empty name. Together, mHandler's cases and the
 * mVideoBean field link the compress, upload and report steps across threads.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.publish.CoursePublishSelectClassesActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.video.VideoSelectActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.VideoTipDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Class description： 已认证通过
 */
public class AutherizedPassActivity extends BaseTitleActivity {

    private LinearLayout mll_add_video;
    private Button btn_start_teach;
    private RelativeLayout mRl_image;
    private ImageView mIv_video;
    private ImageView mIv_delete;
    /**
     * Set by UploadVideo; the fallback upload thread reads its original path.
     */
    private VideoBean mVideoBean;
    /**
     * From the "IntentData" extra; 0 if absent, and sent as teacher_id in every show-video
     * request.
     */
    private int mTeacher_id;
    private String show_video;
    private LinearLayout ll_auth_video;
    /**
     * Request code shared by both routes to the video picker, checked in onActivityResult.
     */
    private static final int ADD_AUDITION_VIDEO = 0x112;
    private int popup_status;
    private String pic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autherized_pass);
        //教师id
        mTeacher_id = getIntent().getIntExtra("IntentData", 0);
        //展示视频
        show_video = getIntent().getStringExtra("show_video");
        //展示视频封面
        pic = getIntent().getStringExtra("pic");
        popup_status = getIntent().getIntExtra("popup_status", -1);
        // Runs after the extras are read, because initView branches on show_video.
        initView();
    }

    private void initView() {
        mll_add_video = (LinearLayout) findViewById(R.id.ll_add_video);
        btn_start_teach = (Button) findViewById(R.id.btn_start_teach);
        mRl_image = (RelativeLayout) findViewById(R.id.rl_image);
        mIv_video = (ImageView) findViewById(R.id.iv_video);
        mIv_delete = (ImageView) findViewById(R.id.iv_delete);
        ll_auth_video = (LinearLayout) findViewById(R.id.ll_auth_video);
        mll_add_video.setOnClickListener(mUnDoubleClickListener);
        btn_start_teach.setOnClickListener(mUnDoubleClickListener);
        mIv_delete.setOnClickListener(mUnDoubleClickListener);
        // With a stored video, its first frame is loaded from OSS; with none, the dialog prompts
        // the teacher to pick one.
        if (!StringFormatUtil.isStringEmpty(show_video)) {
            FileCacheForImage.DisplayImage(OSSUtil.getVideoFirstFrameUrl(show_video), mIv_video, new FileCacheForImage.Options());
            mRl_image.setVisibility(View.VISIBLE);
        } else {
            final VideoTipDialog dialog = new VideoTipDialog(this);
            dialog.setOnVideoTipDialogListener(new VideoTipDialog.OnVideoTipDialogListener() {
                @Override
                public void onVideo(int id) {
                    // Only choice id 3 opens the picker; any other id just closes the dialog.
                    if (id == 3) {
                        Intent intent = new Intent(AutherizedPassActivity.this, VideoSelectActivity.class);
                        startActivityForResult(intent, ADD_AUDITION_VIDEO);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Built during field initialisation, so it is bound to the main looper. The upload threads
     * post their results here, so uploadShowVideo and dismissLoad run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //点击本地压缩成功
                case 303317920:
                    final String path = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A blocking network upload, which is why it runs on its own thread;
                            // the returned name is checked for emptiness in the final case.
                            String file_name = OSSUtil.getInstance(AutherizedPassActivity.this).uploadvideo("live/", path);
                            // After the upload the "_c" copy is deleted, so the user's original
                            // file stays on disk.
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                            // Both upload branches end by posting the same message, so the server
                            // report is shared.
                            Message msg = mHandler.obtainMessage();
                            msg.what = 303317922;
                            msg.obj = file_name;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                //压缩失败 上传原视频
                case 303317921:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Uploads the uncompressed file, relying on UploadVideo having stored
                            // mVideoBean first.
                            String file_name = OSSUtil.getInstance(AutherizedPassActivity.this).uploadvideo("live/", mVideoBean.getPath());
                            Message msg = mHandler.obtainMessage();
                            msg.what = 303317922;
                            msg.obj = file_name;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                    break;
                //上传展示视频到oss成功
                case 303317922:
                    String file_name = (String) msg.obj;
                    // An empty name means the OSS upload gave nothing usable, so only the loading
                    // view is closed and no request is sent.
                    if (!StringFormatUtil.isStringEmpty(file_name)) {
                        uploadShowVideo(file_name);
                    } else {
                        dismissLoad();
                    }
                    break;
            }

        }
    };

    /**
     * setTittle
     */
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_authentication_pass);
        setDefaultBack();
    }

    /**
     * 压缩视频，完成后上传
     *
     * @param mVideoBean
     */
    private void UploadVideo(VideoBean mVideoBean) {
        // The loading view is closed either in the handler's empty-name case or in the TCP result
        // callback.
        showLoad();
        // This is stored so the handler cases can later read the original path, to upload it when
        // compression fails.
        this.mVideoBean = mVideoBean;
        // Assumes the path contains a '.', or lastIndexOf returns -1 and substring throws. For
        // example, "/sdcard/a.mp4" splits into "/sdcard/a" and ".mp4", which gives
        // "/sdcard/a_c.mp4".
        String filename = mVideoBean.getPath().substring(0, mVideoBean.getPath().lastIndexOf("."));
        String fileFormat = mVideoBean.getPath().substring(mVideoBean.getPath().lastIndexOf("."), mVideoBean.getPath().length());
        String filePath = filename + "_c" + fileFormat;
        // The compressed copy goes to filePath, and the handler passed in carries the upload
        // forward.
        mHostInterface.compressVideo(mVideoBean.getPath(), filePath, this, mHandler);
    }

    /**
     * 上传视频到服务器
     */
    private void uploadShowVideo(final String file_name) {
        // An empty file_name here asks the server to clear the show video, which is how iv_delete
        // works.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("teacher_id", mTeacher_id);
            jsonObject.put("show_video", file_name);
            mHostInterface.startTcp(this, 25, 58, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            // A positive res counts as success. Only the delete case changes the
                            // UI, because after an upload the frame was already shown in
                            // onActivityResult.
                            if (res > 0) {
                                if (StringFormatUtil.isStringEmpty(file_name)) {
                                    toastDeleteSuccess();
                                    mRl_image.setVisibility(View.GONE);
                                }

                            } else {
                                // On a non-positive res, the server's reason text is shown to the
                                // user.
                                String reason = jsonObject.optString("reason");
                                showMessage(reason);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // When the TCP call itself fails, its content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled or foreign results and a missing intent.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_AUDITION_VIDEO && data != null) {
            // Each element is cast to VideoBean inside the loop.
            List videos = (ArrayList) data.getSerializableExtra("videos");
            mRl_image.setVisibility(View.VISIBLE);
            // Each picked video replaces the frame and mVideoBean and starts its own
            // compress-and-upload, so with several videos the last one's frame stays on screen.
            for (int i = 0; i < videos.size(); i++) {
                VideoBean mVideoBean = (VideoBean) videos.get(i);
                // The frame comes from the local file, so it shows before any upload finishes.
                Bitmap videoframe = VideoUtil.getvideoframe(mVideoBean.getPath());
                mIv_video.setImageBitmap(videoframe);
                UploadVideo(mVideoBean);
            }
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // Same picker launch as the dialog's choice, with the same request code.
                    case R.id.ll_add_video:
                        Intent intent = new Intent(AutherizedPassActivity.this, VideoSelectActivity.class);
                        startActivityForResult(intent, ADD_AUDITION_VIDEO);
                        break;

                    case R.id.iv_delete:
                        // Sends no loading view; the result callback hides the frame once the
                        // server confirms.
                        uploadShowVideo("");
                        break;

                    // Moves on to choosing classes; no data is passed along.
                    case R.id.btn_start_teach:
                        //开始上课
                        Intent mIntent = new Intent(AutherizedPassActivity.this, CoursePublishSelectClassesActivity.class);
                        startActivity(mIntent);
                        break;
                }
            }
        };
    }
}
