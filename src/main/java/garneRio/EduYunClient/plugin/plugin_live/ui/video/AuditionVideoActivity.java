/*
 * Lets a teacher view, replace or clear a single audition video. Adding opens VideoSelectActivity
 * for a result; the returned video's first frame is shown locally, then UploadVideo starts
 * compression, and mHandler uploads either the compressed copy or the original on a worker thread
 * and sends the returned name over TCP together with mTeacher_id. Deleting sends the same TCP
 * request with an empty name, and the reply handler hides the preview only in that case.
 * mVideoBean carries the selected video into the compression-failure branch. The loading indicator
 * opened in UploadVideo is closed either by the TCP reply or by a failed upload.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.VideoBean;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 展示视频
 */
public class AuditionVideoActivity extends BaseTitleActivity {
    /**
     * Request code for VideoSelectActivity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int ADD_AUDITION_VIDEO = 0x112;
    private View mRl_image;
    private ImageView mIv_video;
    private String show_video;//视频路径
    private VideoBean mVideoBean;
    private int mTeacher_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition_video);
        // Teacher id sent with each TCP request; it is 0 when the extra is absent.
        mTeacher_id = getIntent().getIntExtra("IntentData", 0);
        show_video = getIntent().getStringExtra("show_video");
        initView();
    }

    private void initView() {
        mRl_image = findViewById(R.id.rl_image);
        mIv_video = (ImageView) findViewById(R.id.iv_video);
        findViewById(R.id.iv_delete).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.btn_add_video).setOnClickListener(mUnDoubleClickListener);
        // An existing video name gets its first-frame preview from OSS and the preview area is
        // shown; otherwise the visibility is left as set in the layout.
        if (!StringFormatUtil.isStringEmpty(show_video)) {
            FileCacheForImage.DisplayImage(OSSUtil.getVideoFirstFrameUrl(show_video), mIv_video, new FileCacheForImage.Options());//展示视频
            mRl_image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.str_audition_video));
        setDefaultBack();
    }

    private void UploadVideo(VideoBean videoBean) {
        showLoad();
        // Kept so the compression-failure branch of mHandler can still upload the original file.
        mVideoBean = videoBean;
        String videoPath = videoBean.getPath();
        // Inserts "_c" before the last dot and keeps the extension, so "/sdcard/a.mp4" becomes
        // "/sdcard/a_c.mp4"; the path must contain a dot.
        String outputPath = videoPath.substring(0, videoPath.lastIndexOf(".")) +
                "_c" + videoPath.substring(videoPath.lastIndexOf("."));
        // mHandler is passed in so the compression outcome arrives as one of the messages it
        // handles below.
        mHostInterface.compressVideo(videoBean.getPath(), outputPath, this, mHandler);
    }

    private static final int TCP_LIVE_SET_SHOWVIDEO = 58;

    /**
     * 上传视频
     */
    private void uploadShowVideo(String file_name) {
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", mTeacher_id);
            object.put("show_video", file_name);
            // The same command serves both upload, with a non-empty name, and deletion, with an
            // empty name.
            mHostInterface.startTcp(this, 25, TCP_LIVE_SET_SHOWVIDEO, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            int res = object.optInt("res");
                            // A positive res means success; a non-empty name causes no further UI
                            // change here, while an empty name was a deletion, so the preview is
                            // hidden.
                            if (res > 0) {
                                if (TextUtils.isEmpty(file_name)) {
                                    toastDeleteSuccess();
                                    mRl_image.setVisibility(View.GONE);
                                }
                            } else {
                                // Failed replies show the server's reason string to the user.
                                String reason = object.optString("reason");
                                showMessage(reason);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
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
        if (resultCode == RESULT_OK && requestCode == ADD_AUDITION_VIDEO) {
            if (data != null) {
                // The cast matches the ArrayList that VideoSelectActivity puts under "videos".
                List<VideoBean> videos = (ArrayList<VideoBean>) data.getSerializableExtra("videos");
                mRl_image.setVisibility(View.VISIBLE);
                // Each video's frame replaces the previous preview and starts its own upload;
                // VideoSelectActivity returns at most one video, so this runs at most once.
                for (int i = 0; i < videos.size(); i++) {
                    VideoBean videoBean = videos.get(i);
                    Bitmap videoframe = VideoUtil.getvideoframe(videoBean.getPath());
                    mIv_video.setImageBitmap(videoframe);
                    UploadVideo(videoBean);
                }
            }
        }
    }

    /**
     * 压缩成功的结果处理
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper; the upload work is moved to new threads, and each thread
            // posts its result back here as the upload-success message with the name in obj.
            switch (msg.what) {
                case 303317920://视频压缩成功
                    // obj holds the path of the compressed copy produced by the compression step.
                    String video_path = (String) msg.obj;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String file_name = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", video_path);//试播视频
                            // After the upload the "_c" copy is deleted, so the user's original
                            // file stays on disk.
                            File compressedFile = new File(video_path);
                            if (compressedFile.exists()) {
                                compressedFile.delete();
                            }
                            Message message = mHandler.obtainMessage();
                            message.what = 303317922;
                            message.obj = file_name;
                            mHandler.sendMessage(message);
                        }
                    }).start();
                    break;
                case 303317921://压缩失败，直接传视频
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Compression failed, so the original path saved by UploadVideo is
                            // uploaded instead.
                            String file_name = OSSUtil.getInstance(AuditionVideoActivity.this).uploadvideo("live/", mVideoBean.getPath());//试播视频
                            Message message = mHandler.obtainMessage();
                            message.what = 303317922;
                            message.obj = file_name;
                            mHandler.sendMessage(message);
                        }
                    }).start();
                    break;
                case 303317922://上传成功
                    String video_name = (String) msg.obj;
                    // An empty name means the upload returned no name; the user sees a network
                    // message and loading is closed here, because no TCP reply will close it.
                    if (!StringFormatUtil.isStringEmpty(video_name)) {
                        uploadShowVideo(video_name);
                    } else {
                        showMessage(getString(R.string.network_is_not_available));
                        dismissLoad();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.iv_delete) {
                    // An empty name asks the server to clear the video; the preview is hidden only
                    // if the reply succeeds.
                    uploadShowVideo("");
                } else if (id == R.id.btn_add_video) {
                    Intent intent = new Intent(AuditionVideoActivity.this, VideoSelectActivity.class);
                    startActivityForResult(intent, ADD_AUDITION_VIDEO);
                }
            }
        };
    }
}
