/*
 * Replays a recorded live session. The board video, viewBroad, drives playback, and the head
 * video, viewHead, is kept in step by pausing, resuming and seeking along with it. Recorded chat
 * messages are fetched in pages of 50, and each one is posted to msghandler with a delay that
 * makes it appear when the board video reaches that message's videotime. While the board video is
 * paused, due messages are parked in temp. A pause clears temp, and a start reposts temp relative
 * to the new position. Every 50th shown message triggers a fetch of the next page, and onDestroy
 * drops all pending messages.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.LiveMsgAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 *  outline回放
 */
public class OutLinePlayActivity extends BaseActivity {

    /**
     * Master video: its position sets message delays, and its controller owns the seek bar and
     * time labels.
     */
    private CommonVideoView viewBroad;
    /**
     * Follower video: it is paused, started and seeked whenever viewBroad is.
     */
    private CommonVideoView viewHead;
    private LinearLayout headBuffer;
    private RelativeLayout rl_header;
    private RecyclerView msgRecycler;
    /**
     * Video sources from the intent; an empty or missing outlineHead leaves viewHead unstarted and
     * shows headBuffer instead.
     */
    private String outlineBroad,outlineHead;
    private LiveMsgAdapter adpter;
    /**
     * Lets the first onResume skip restarting playback, because startToPlay already began it in
     * onCreate.
     */
    private boolean isFirstIn=true;
    /**
     * Message codes for msghandler: NORMOL delivers one chat entity, PAUSE clears temp, and START
     * reposts temp.
     */
    private final static int MSG_NORMOL = 0;
    private final static int MSG_PAUSE = 1;
    private final static int MSG_START = 2;

    private LinearLayout videoBtn;
    private ImageView videoImg;
    private TextView videoCurTime, videoTotalTime;
    private SeekBar videoSeekBar;
    private LinearLayout Player_videoControllerLayout;
    /**
     * Defaults to 0 when the extra is absent; it is sent with every page request.
     */
    private int live_id;

    /**
     * Backing list of adpter; its size decides when the next page is requested.
     */
    private final List<LiveRecordMsgEntity> recordMsgEntities = new ArrayList<>();
    private final List<LiveRecordMsgEntity> temp = new ArrayList<>();//暂存消息
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFillScreen();
        setContentView(R.layout.outline_play);
        initView();//初始化控件
        // getData must run before startToPlay and getRecordMsg, which read outlineBroad,
        // outlineHead and live_id.
        getData();  //接收上个界面传递过来的数据
        setListener(); //设置监听
        startToPlay(); //播放视频和图片
        getRecordMsg(0); //获取第一页录播消息
        initOutControlView();//初始化控制栏

        // Landscape is forced here and re-requested in onConfigurationChanged when the orientation
        // becomes anything else.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 获取录播消息
     *
     * @param lastId 当前数据中最后一条数据的ID
     */
    public void getRecordMsg(int lastId) {
        try {
            JSONObject content = new JSONObject();
            content.put("last_id", lastId);
            // The page size of 50 matches the (start+1)%50 check in msghandler, so the next page
            // is requested as the 50th, 100th and later message is shown.
            content.put("size", 50);
            content.put("live_id", live_id);
            mHostInterface.startTcp(this, 25, 22, content.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject data = new JSONObject(tcpResult.getContent());
                            JSONArray msgdata = data.optJSONArray("list");
                            for (int i = 0; i < msgdata.length(); i++) {
                                JSONObject object = (JSONObject) msgdata.get(i);
                                LiveRecordMsgEntity entity = new LiveRecordMsgEntity(object);
                                //发送到延时消息队列
                                Message m=Message.obtain();
                                m.what=MSG_NORMOL;
                                m.obj=entity;
                                // The delay counts from the current video position; for example,
                                // videotime 90 at position 30000 ms gives a 60000 ms delay. The
                                // 1000L keeps the product a long.
                                msghandler.sendMessageDelayed(m,entity.videotime *1000L - viewBroad.getCurrentPosition());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes restart whichever videos onStop paused.
        if(isFirstIn==false){
            if (viewHead.isPlaying()==false){
             viewHead.started();
            }
            if (viewBroad.isPlaying()==false){
                viewBroad.started();
            }
        }
        isFirstIn=false;

    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Both videos are paused when the activity leaves the screen; pending chat messages stay
        // queued.
        if (viewHead.isPlaying()) {
            viewHead.paused();
        }
        if (viewBroad.isPlaying()) {
            viewBroad.paused();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing every pending message, including delayed chat entities, keeps handleMessage
        // from touching this activity's views after it is destroyed.
        msghandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }




    /**
     * 设置监听
     */
    private  void setListener(){
        viewBroad.setPauseListener(new CommonVideoView.PauseListener() {
            @Override
            public void pause(View v) {
                // A board pause also pauses the head video and, through MSG_PAUSE, empties temp.
                viewHead.paused();
                msghandler.sendEmptyMessage(MSG_PAUSE);
            }

            @Override
            public void started(View v, boolean isFull) {
                viewHead.started();
                Message m = Message.obtain();
                m.what = MSG_START;
                int curp=viewBroad.getCurrentPosition();
                // The board position is passed in arg1 so that MSG_START computes delays for the
                // parked messages from the point where playback resumes.
                m.arg1 = curp;
                msghandler.sendMessage(m);
            }
        });

        viewBroad.setMoveListener(new CommonVideoView.MoveListener() {
            @Override
            public void move(int progress) {
                // The head video is seeked only when it has a source, whereas the user-seek
                // listener below seeks it without this check.
                if(TextUtils.isEmpty(outlineHead)==false){
                    viewHead.seekTo(progress);
                }
            }
        });

        viewBroad.setProgressChanged(new CommonVideoView.progreeeChange() {
            @Override
            public void change(int p) {
            }
        });
        viewBroad.setUserChangeProgreeeListener(new CommonVideoView.whenUserChangeProgreee() {
            @Override
            public void change(int p) {
                viewHead.seekTo(p);
            }
        });

        viewHead.setCompletionListener(new CommonVideoView.CompletionListener() {
            @Override
            public void completed() {
                viewHead.setVideoPlayImgVi(View.GONE);
            }
        });

    }

    /**
     * 播放视频
     */
    private  void startToPlay(){
        // Without a board source, the error is shown and the board video is not started, so the
        // seek bar is never wired to it.
        if (TextUtils.isEmpty(outlineBroad) == false) {
            viewBroad.start(outlineBroad, videoSeekBar, videoCurTime, videoTotalTime, Player_videoControllerLayout);
        }else {
            showMessage("media error");
        }

        if (TextUtils.isEmpty(outlineHead)==false){
            viewHead.start(outlineHead,true);
        }else{
            // headBuffer stands in for the head video when there is no head source.
            headBuffer.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        Intent intent = getIntent();
        outlineBroad = intent.getStringExtra("outline_broad");
        outlineHead = intent.getStringExtra("outline_head");
        // A missing live_id yields 0.
        live_id=intent.getIntExtra("live_id", 0);
    }

    private void initView() {
        viewBroad = (CommonVideoView) findViewById(R.id.video_broad);
        viewHead = (CommonVideoView) findViewById(R.id.video_head);
        // The head video's own top bar and play icon are hidden; it is driven through the board
        // video's controls.
        viewHead.setTopLayoutVi(View.GONE);
        viewHead.setVideoPlayImgVi(View.GONE);
        ImageButton showbtn=(ImageButton)findViewById(R.id.header_show_ib);
        showbtn.setOnClickListener(mUnDoubleClickListener);

        // The adapter wraps recordMsgEntities itself, so the append in msghandler plus
        // notifyItemInserted is enough to show a new message.
        adpter = new LiveMsgAdapter(this, recordMsgEntities);
        msgRecycler = (RecyclerView)findViewById(R.id.msg_recycler);
        msgRecycler.setLayoutManager(new LinearLayoutManager(this));
        msgRecycler.setAdapter(adpter);

        headBuffer=(LinearLayout)findViewById(R.id.head_buffer);
        rl_header=(RelativeLayout)findViewById(R.id.rl_header);

        videoBtn = (LinearLayout) findViewById(R.id.outlineAct_Player_videoBtn);
        videoImg = (ImageView) findViewById(R.id.outlineAct_Player_videoImg);
        videoCurTime = (TextView) findViewById(R.id.outlineAct_Player_videoCurTime);
        videoTotalTime = (TextView) findViewById(R.id.outlineAct_Player_videoTotalTime);
        videoSeekBar = (SeekBar)findViewById(R.id.outlineAct_Player_videoSeekBar);
        Player_videoControllerLayout = (LinearLayout) findViewById(R.id.outlineAct_Player_videoControllerLayout);
    }

    /**
     * 初始化外链录播控制栏
     */
    private void initOutControlView() {
        // Starts with the pause icon because playback is already running by the time this runs.
        videoImg.setImageResource(R.drawable.icon_video_pause);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int[] minuteAndSecond = getMinuteAndSecond(progress);
                videoCurTime.setText(String.format(Locale.getDefault(),"%02d:%02d", minuteAndSecond[0], minuteAndSecond[1]));
                // Only drags by the user seek both videos; progress set by playback just updates
                // the time label.
                if (fromUser) {
                    viewBroad.seekTo(progress);
                    viewHead.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Board playback is held while the thumb is dragged and restarted on release.
                viewBroad.paused();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                viewBroad.started();
            }
        });
        videoBtn.setOnClickListener(mUnDoubleClickListener);
    }
    /**
     * 设置SeekBar展示时间
     *
     * @param time 毫秒
     * @return 分秒
     */
    private int[] getMinuteAndSecond(int time) {
        // Example: 125000 ms gives 125 s, which is minute 2 and second 5, shown as 02:05. Minutes
        // are not capped, so 3725000 ms shows as 62:05.
        int second = time / 1000;//秒数
        int minute = second / 60;//分钟
        second = second % 60;//余的秒数
        return new int[]{minute, second};
    }
    /**
     * 设置全屏
     */
    private void setFillScreen() {
        Window window = getWindow();
        // Full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keep screen on
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is done in landscape; any other orientation is pushed back to landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Bound to the main looper, so handleMessage can update views whichever thread posted the
     * message.
     */
    private Handler msghandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NORMOL:
                    if (msg.obj instanceof LiveRecordMsgEntity) {
                        LiveRecordMsgEntity entity = (LiveRecordMsgEntity) msg.obj;
                        //播放中显示
                        if (viewBroad.isPlaying()) {
                            int start = recordMsgEntities.size();
                            recordMsgEntities.add(entity);
                            // start is the index of the new item. Example: start 49 makes the size
                            // 50, so the next page is requested with this entity's id as last_id.
                            if ((start+1)%50==0){
                                getRecordMsg(entity.id);
                            }
                            adpter.notifyItemInserted(start);
                            msgRecycler.smoothScrollToPosition(start);
                        } else {
                            temp.add(entity);
                        }
                    }
                    break;
                case MSG_PAUSE:
                    // Only the parked messages are dropped; delayed messages still in the queue
                    // are delivered and parked again if playback is still paused.
                    temp.clear();
                    break;
                case MSG_START:
                    int curp = msg.arg1;
                    // Each parked entity is reposted as a new MSG_NORMOL with its delay recomputed
                    // from curp.
                    for (LiveRecordMsgEntity entity : temp) {
                        // Delay is videotime times 1000 minus curp in ms; for example, videotime 90
                        // and curp 30000 give 60000 ms. temp is not cleared here, only on the next
                        // MSG_PAUSE.
                        long delaytime = entity.videotime * 1000L - curp;
                        Message m = Message.obtain();
                        m.what = MSG_NORMOL;
                        m.obj = entity;
                        msghandler.sendMessageDelayed(m, delaytime);
                    }
                    break;
            }
        }
    };

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One listener serves both buttons and branches on the clicked view's id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.outlineAct_Player_videoBtn:
                        // The board video's state decides the toggle; the icon is set to the
                        // action the next tap will perform.
                        if (viewBroad.isPlaying()) {
                            videoImg.setImageResource(R.drawable.icon_video_play);
                            viewBroad.paused();
                            viewHead.paused();
                        } else {
                            videoImg.setImageResource(R.drawable.icon_video_pause);
                            viewBroad.started();
                            viewHead.started();
                        }
                        break;
                    case R.id.header_show_ib:
                        if (viewHead==null){
                            return;
                        }
                        // Toggles rl_header between shown and hidden.
                        if (rl_header.getVisibility()==View.VISIBLE){
                            rl_header.setVisibility(View.GONE);
                        }else{
                            rl_header.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        };
    }

}
