/*
 * Plays one classroom session in landscape, either as a live class or as a recorded replay, with a
 * large board video and a small teacher camera video. onCreate reads the intent, builds the views
 * and listeners, and checks camera and microphone permission before calling getLiveDetail, which
 * fetches the stream addresses and room ids. For a live class it then fetches an account id, joins
 * the chat room and, depending on the live status, starts both players and joins a voice room, or
 * a video room in one-to-one mode. For a replay it starts the two recorded streams and pages in
 * the stored chat history. Custom chat messages from the server then drive quizzes, linked
 * speakers, muting, kicking and the end of class, and much of this shares the media_type, roomId,
 * AudioRoomName, isRtcNull and uids state.
 */
package garneRio.EduYunClient.plugin.plugin_live;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.ChatRoomMemberEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.MsgFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.UsersFragment;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.onChatRoomMemberInterface;
import garneRio.EduYunClient.plugin.plugin_live.media.NEMediaController;
import garneRio.EduYunClient.plugin.plugin_live.media.NEVideoView;
import garneRio.EduYunClient.plugin.plugin_live.view.CustomViewPager;
import garneRio.EduYunClient.plugin.plugin_live.view.dialog.LiveEmojiDialog;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.person.FriendImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonEx;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.db.dbdata.person.onPersonListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.xmpp.XmppIMUtils;
import garneRio.EduYunClient.xmpp.bean.ExtMesBean;
import garneRio.EduYunClient.xmpp.bean.IMSendUserBean;
import garneRio.EduYunClient.xmpp.inf.onIMReceiveMessageListener;

/**
 * The activity is its own voice-room state observer, chat message listener and member-name source
 * for the message list. It is registered with AVChatManager in onCreate and in getWyUserInfo, and
 * removed in onDestroy.
 */
public class PlayVideoActivity extends BaseActivity implements AVChatStateObserver, onIMReceiveMessageListener, onChatRoomMemberInterface {
    /**
     * This is read once in initView from a dimension resource. It is the pixel height the teacher
     * view is given back when a tap on the teacher view leaves the full-screen teacher layout.
     */
    private int headerViewHeight;//小窗口视频的默认高度

    private String vedioUrl;//主视频地址
    private String headUrl;//老师右下角小视图
    private String AudioRoomName;//音频通道名称
    /**
     * This is static, so it is shared by every instance of the activity, and onCreate sets it from
     * the intent. It is compared only with media_record and media_live. An empty extra becomes
     * media_live, but any other non-empty value matches neither branch in setListener.
     */
    public static String media_type;//回放还是直播的状态
    private String fileName;//课程名称
    private String board;//回放视频地址
    private String camera;//回放老师摄像头视频地址
    /**
     * This is set to true when any radio or check box option is chosen, and reset after each
     * submit. The answer button does nothing while it is false.
     */
    private boolean isCheck;
    private boolean one_to_one;

    /**
     * The media_type values that this class tells apart. The first selects replay of the recorded
     * board and camera, and the second selects live playback with chat and voice.
     */
    private static final String media_record = "videoondemand";
    private static final String media_live = "live_stream";

    private int ir_type;//题目类型
    /**
     * Holds the id of the question now on screen. A repeat publish with the same id is ignored, an
     * end-question message only hides the panel when its id matches, and it is set to "" once that
     * question ends.
     */
    private String answer_id;
    private String teacherNameStr;
    /**
     * The account id returned by getWyUserInfo. startAvChat unmutes this account's remote audio
     * when an audio-only room is joined.
     */
    private String accid;

    //底部面板
    private View panel;
    /**
     * A TextView used as a tap target that opens the emoji input dialog, not as a real editor. Its
     * text and enabled state show whether the user is muted.
     */
    private TextView msgEdit;
    private XmppIMUtils imUtils;

    //teacher面板
    private View teacher_rl, board_ll;
    private TextView teacherName;
    private LinearLayout speakMembers;

    //student面板
    private LinearLayout studentPanel;
    private AVChatSurfaceViewRenderer myRender;
    private View myRenderLayout;
    private ImageView student_show;
    private TextView student_name, studentCameraTv;

    //聊天消息全局变量
    private LinearLayout chat_panel;
    private TextView tv_chatMember;
    private TextView tv_msg;
    /**
     * This is the user's own uid as a string. onIMReceiveMessage compares it with the sender name
     * and drops the echo of messages that sendMsg has already added locally.
     */
    private String s_myuid;
    /**
     * The time of the current send attempt, taken in sendMsg and stored in SendMsg_time once the
     * message goes out.
     */
    private long cur_time;

    private LinearLayout mHeader_ll;
    private View play_toolbar;
    private CustomViewPager msg_panel;
    private MsgFragment msgFragment;
    private UsersFragment userFragment;
    private LiveEmojiDialog emojiDialog;
    private TextView file_name;
    private ImageButton mHeader_show_ib;
    private RadioGroup mAnswer_question_rg;//提问基本布局
    private Button mAnswer_button;//提交答案按钮
    private TextView mAttention_teacher_tv, type;//关注老师文本
    private RelativeLayout mAnswer_question_rl, mRl_header;//提问基本布局
    private LinearLayout mCheck_box_ll;//多选
    /**
     * Tracks whether the student's own camera preview is shown. The student_show_ib tap flips it
     * and reports 0 or 1 to the server through setCameraState.
     */
    private boolean showLocalRender = true;

    /**
     * Index 0 holds the message fragment and index 1 the member list. These positions match the
     * tab colours set in onPageSelected and the setCurrentItem calls on the tab taps.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Nothing in this class reassigns it, so onPause always pauses playing views and onResume
     * always tries to restart them.
     */
    private boolean pauseInBackgroud = true;
    private int live_id;
    private int teacher_id;//直播老师id
    /**
     * Filled from live_status in getLiveDetail, with 0 used when the key is missing. enterRoom
     * treats 1 as started, 0 as not started and 2 as ended.
     */
    private int liveStatus;
    private String singleAnswer;
    private int isAttention;//是否已关注老师
    private String roomId;
    /**
     * The time of the last message sent. Together with lastSpeakContent it is used to refuse
     * repeating the same text within eight seconds.
     */
    private long SendMsg_time;

    /**
     * The request code passed to requestPermissions. onRequestPermissionsResult ignores any result
     * that carries a different code.
     */
    private static final int PERMISSION_REQ_CODE = 4112;
    /**
     * checkPermissions refills this with only the permissions still missing.
     * onRequestPermissionsResult walks the same list, so it must not change between the request
     * and the result.
     */
    private final List<String> tempPermissions = new ArrayList<>();

    //白板大窗口和老师小窗口播放视频
    private NEVideoView mVideo_view, mHeader_view;
    private ImageView iv_buffer;//视频缓冲的状态
    private TextView tv_buffer;//视频或网络出现错误的文字提示
    private View mBuffering_video, tv_camera_layout;
    private NEMediaController mMediaController;
    private TextView tv_camera;
    /**
     * Taken from the member list entry whose user_identity is 0. It stays 0 until the member list
     * first loads, and until then onIMReceiveMessage renames incoming messages only in one-to-one
     * mode.
     */
    private long teacheruid;
    private NetBroadcastReceiver mNetReceiver;
    private int mType_baned;//是否被禁言
    /**
     * Created lazily on the first one-to-one join and reused on every later join. This way only
     * one camera capturer is ever built per activity.
     */
    private AVChatCameraCapturer mVideoCapturer;
    private boolean isCameraCanUse;
    /**
     * isFirstIn is cleared on the first prepare of the main video. isRtcNull is false between
     * enableRtc in startAvChat and disableRtc in leaveAvChat. handRefresh uses both to choose
     * between refreshing the current streams and starting over.
     */
    private boolean isFirstIn = true, isRtcNull = true;
    private LayoutInflater mInflater;
    private long answerTime;
    /**
     * Set to true when the live main stream is prepared, and not reset anywhere in this class. The
     * student camera toggle uses it to decide whether to show the status text. The receiver class
     * below has its own field with the same name.
     */
    private boolean isConnected = false;
    /**
     * A 0 or 1 latch so that the live main video's onPrepared calls handRefresh only once. The
     * error listener and live_end set it back to 0, which allows one more refresh after the next
     * start.
     */
    private int time = 0;
    /**
     * The teacher camera state from message type 11: 1 hides the camera overlay and 2 shows a
     * not-open notice. It starts at 1.
     */
    private int onoroff = 1;
    private static final int VIDOE_ERROR_INFO = R.string.tips_live_recording_fail;

    /**
     * Set when the main replay video completes. The next play or pause tap then restarts both
     * recorded streams from the beginning instead of toggling playback.
     */
    private boolean isDone = false;
    private String lastSpeakContent;
    /**
     * The whole live chat history for this session, including the user's own sent messages. The
     * full list is handed to msgFragment after every addition.
     */
    private final List<LiveRecordMsgEntity> msgEntities = new ArrayList<>();
    private final List<ChatRoomMemberEntity> members = new ArrayList<>();
    /**
     * A lookup by uid that getNickname uses. getChatroomMembers only ever puts entries into it, so
     * an entry stays after that member leaves the members list.
     */
    private final LongSparseArray<ChatRoomMemberEntity> memberArray = new LongSparseArray<>();

    /**
     * Setup order matters here. The window flags and content view come first, then the intent
     * fields that initView and setListener read, then the views, then permission-gated loading and
     * finally the network receiver.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced before the layout is inflated, and the title bar is removed before
        // setContentView, where Android requires window features to be requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //屏幕常亮
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideVirtualKey();
        setContentView(R.layout.activity_play);

        //音视频相关
        AVChatManager.getInstance().observeAVChatState(this, true);

        //进入房间相关
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        Intent intent = getIntent();
        // When the intent carries no live_id, the activity falls back to the fixed id 160 rather
        // than failing.
        live_id = intent.getIntExtra("live_id", 160);
        fileName = intent.getStringExtra("course_name");
        teacherNameStr = intent.getStringExtra("teacher_name");
        media_type = intent.getStringExtra("media_type");
        one_to_one = intent.getBooleanExtra("one_to_one", false);
        isCameraCanUse = intent.getBooleanExtra("isCameraCanUse", false);
        // The IM helper is bound to the logged-in uid. Its string form is kept so that incoming
        // messages can be matched against the sender name.
        imUtils = XmppIMUtils.getInstance(this, BaseData.getInstance(this).uid);
        s_myuid = String.valueOf(BaseData.getInstance(this).uid);

        if (TextUtils.isEmpty(media_type)) {
            media_type = media_live;//默认直播
        }

        // initView must run before setListener, because setListener uses mMediaController,
        // msgFragment and the video views that initView creates or looks up.
        initView();
        setListener();//设置监听

        // Only a one-to-one live class shows the teacher-view toggle button and the student's own
        // camera panel. Replays and group classes keep them hidden as the layout defines them.
        if (one_to_one && media_type.equals(media_live)) {
            mHeader_show_ib.setVisibility(View.VISIBLE);
            studentPanel.setVisibility(View.VISIBLE);

        }
        // With no network the overlay texts explain why, but loading still goes on. The network
        // receiver later calls handRefresh when a connection comes up.
        if (!Utility.isNetworkAvailable(this)) {//判断网络
            tv_buffer.setText(R.string.tips_live_net_unavailable_and_check);
            tv_camera.setText(R.string.tips_live_net_not_connect);
        }

        // getLiveDetail runs right away only when camera and microphone are both granted.
        // Otherwise the missing permissions are requested, and loading continues in
        // onRequestPermissionsResult.
        if (checkPermissions()) {
            getLiveDetail(live_id);
        } else {
            String[] array = new String[tempPermissions.size()];
            ActivityCompat.requestPermissions(this, tempPermissions.toArray(array), PERMISSION_REQ_CODE);
        }

        // The receiver is registered whatever the permission outcome. onDestroy unregisters it
        // through unregisterNetChange.
        registerNetChange();
    }

    /**
     * Called by the receiver only when the network changes from disconnected to connected. A
     * replay is left alone, and a live class goes through handRefresh.
     */
    private void netReconnect() {
        if (media_live.equals(media_type)) {
            handRefresh();
        }
    }

    /**
     * The null check prevents registering twice. The receiver records the connection state when it
     * is built, so a broadcast that reports the unchanged state right after registering triggers
     * nothing.
     */
    private void registerNetChange() {
        if (mNetReceiver != null) {
            return;
        }
        mNetReceiver = new NetBroadcastReceiver();
        IntentFilter intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetReceiver, intent);
    }

    /**
     * Clearing the field after unregistering makes a second call harmless and lets
     * registerNetChange register again later.
     */
    private void unregisterNetChange() {
        if (mNetReceiver == null) {
            return;
        }
        unregisterReceiver(mNetReceiver);
        mNetReceiver = null;
    }

    /**
     * Below Android M permissions are granted at install time, so the method returns true without
     * touching tempPermissions. From M on, for example, with only audio missing, the list holds
     * RECORD_AUDIO and the result is false.
     */
    private boolean checkPermissions() {
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tempPermissions.clear();
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                tempPermissions.add(Manifest.permission.CAMERA);
            }
            if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
                tempPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (tempPermissions.size() != 0) {
                granted = false;
            }
        }
        return granted;
    }

    /**
     * The results are checked only for the permissions listed in tempPermissions, and the loop
     * stops at the first one not granted. If all are granted the live detail is loaded. Otherwise,
     * when Android still offers a rationale the activity just closes, and when it does not, which
     * happens after the user chose never to ask again, a dialog points the user to the app
     * settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            boolean granted = true;
            String name = null;
            for (String permission : tempPermissions) {
                if (!PermissionUtils.permissionGranted(permission, permissions, grantResults)) {
                    name = permission;
                    granted = false;
                    break;
                }
            }
            if (granted) {
                getLiveDetail(live_id);
            } else {
                boolean showRemind = ActivityCompat.shouldShowRequestPermissionRationale(this, name);
                if (showRemind) {
                    finish();
                } else {
                    showRemind();
                }
            }
        }
    }

    /**
     * The empty string is the format argument for the hint text. Both buttons end the activity,
     * and the confirm button opens the app settings screen first.
     */
    private void showRemind() {
        String permissionRemindHint = this.getString(R.string.tips_some_need_camera_and_record_power_to_setting, "");
        CommonDialog.Build(this).setMessage(permissionRemindHint)
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setConfirm(this.getString(R.string.str_go_set), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppSetting();
                        finish();

                    }
                }).showconfirm();
    }

    /*
     * 如果是直播点击刷新，则重新连接视音频；如果是回放，则会继续播放
     */
    private void handRefresh() {
        // The conditions are grouped as (not first in and RTC active) or not live, because &&
        // binds tighter than ||. A replay, or a live class whose first prepare has passed while
        // the voice room is up, refreshes both streams in place. Otherwise a live class starts
        // both players and rejoins the voice room. For example, a refresh after a live stream
        // error finds isRtcNull true and so takes the full restart branch.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage(R.string.tips_live_net_unavailable_and_check);
            return;
        }
        if (!isFirstIn && (!isRtcNull) || !media_type.equals(media_live)) {
            // If the main view has not opened a video, the refresh stops here and leaves both
            // views and overlays as they are.
            if (!mVideo_view.isOpenVideo()) {
                return;
            }
            mVideo_view.refreshing(vedioUrl);
            mHeader_view.refreshing(headUrl);
            mBuffering_video.setVisibility(View.GONE);
            // After a refresh the camera notice follows the teacher camera state, so it shows
            // again whenever message type 11 reported the camera as off.
            if (onoroff == 1) {
                tv_camera_layout.setVisibility(View.GONE);
            } else {
                tv_camera_layout.setVisibility(View.VISIBLE);
            }
        } else {

            startLive(vedioUrl, headUrl);
            startAvChat(AudioRoomName);
        }
    }

    /**
     * Hiding the navigation bar in sticky immersive mode lets a swipe bring the bar back for a
     * moment without leaving full screen.
     */
    private void hideVirtualKey() {
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);
    }

    /**
     * The flags are applied again each time the window gains or loses focus, for example after a
     * dialog closes, so the navigation bar stays hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideVirtualKey();
    }

    //点击刷新按钮回调事件
    NEMediaController.refreshLiveListener refreshLiveListener = new NEMediaController.refreshLiveListener() {
        @Override
        public void refresh() {
            handRefresh();
        }
    };

    /**
     * 视音频有关设置
     */
    private void setListener() {
        // The live branch wires the refresh and hand-up buttons, and the replay branch wires play
        // or pause and seeking. The double-tap, tap, completion, error and prepare listeners after
        // this block are set for both modes.
        if (media_type.equals(media_live)) {
            mMediaController.setMedia_type(media_type);
            mMediaController.setOnRefreshListener(refreshLiveListener);
            mMediaController.setOnHandUpListener(new NEMediaController.HandUpListener() {
                @Override
                public void handUp() {
                    // A hand-up always sends the logged-in user's own uid, so a student can only
                    // raise their own hand.
                    doHandUp(BaseData.getInstance(PlayVideoActivity.this).uid);
                }
            });
        } else if (media_type.equals(media_record)) {
            mMediaController.setMedia_type(media_type);
            mMediaController.setmPauseListener(new NEMediaController.MPauseListener() {
                @Override
                public void mPause() {
                    // After completion both players have been stopped and released, so the
                    // recorded board and camera are opened again with startLive and the message
                    // list is cleared before replay.
                    if (isDone) {
                        startLive(board, camera);
                        msgFragment.clearModel();
                        isDone = false;
                    } else {

                        // The same call is made on both views so the teacher camera stays in step
                        // with the board video.
                        if (mVideo_view.isPaused()) {
                            mVideo_view.pause();
                            mHeader_view.pause();
                        } else {

                            mVideo_view.start();
                            mHeader_view.start();
                        }
                    }
                }
            });

            //监听拖动视频时间条
            mMediaController.setSeekBarListener(new NEMediaController.seekBarListener() {
                @Override
                public void progreessChange(long cur_time) {
                    // Both views are moved to the same position. In replay mode the message
                    // fragment is also told the new position, so the chat shown matches the video
                    // time.
                    if (mVideo_view != null) {
                        mVideo_view.seekTo(cur_time);
                    }
                    if (mHeader_view != null) {
                        mHeader_view.seekTo(cur_time);
                    }
                    if (media_type.equals(media_record)) {
                        msgFragment.setSeekTime(cur_time, live_id);
                    }
                }
            });
        }

        mVideo_view.setOnDoubleClickListener(new NEVideoView.onDoubleClickListener() {
            @Override
            public void onDoubleClick() {
                // A double tap flips the board container's width between MATCH_PARENT and 0.
                // Inside a weighted LinearLayout a width of 0 leaves the size to the weight.
                ViewGroup.LayoutParams params = board_ll.getLayoutParams();
                if (params != null) {
                    if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.width = 0;
                    } else {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    board_ll.setLayoutParams(params);
                }
            }
        });
        /**
         * 监听大窗口单击事件
         */
        mVideo_view.setSingleClickListener(new NEVideoView.SingleClickListener() {
            @Override
            public void singleClick() {
                mVideo_view.toggleMediaControlsVisiblity();
            }
        });
        /**
         * 小窗口单击事件
         */
        mHeader_view.setSingleClickListener(new NEVideoView.SingleClickListener() {
            @Override
            public void singleClick() {
                // Taps are ignored until the teacher view has a video set.
                if (mHeader_view.getVideoURI() == null) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) board_ll.getLayoutParams());
                if (layoutParams == null) {
                    return;
                }
                ViewGroup.LayoutParams headerParam = mRl_header.getLayoutParams();
                // The board's layout weight acts as the mode flag. When it is 0 the board gets
                // weight 16 again, the teacher view goes back to headerViewHeight, and the teacher
                // and message panels show. Otherwise the board gets weight 0, the teacher view
                // fills the height, and both panels hide.
                if (layoutParams.weight == 0) {
                    layoutParams.weight = 16;
                    if (headerParam != null) {
                        headerParam.height = headerViewHeight;
                        mRl_header.setLayoutParams(headerParam);
                    }
                    teacher_rl.setVisibility(View.VISIBLE);
                    panel.setVisibility(View.VISIBLE);
                } else {
                    layoutParams.weight = 0;
                    if (headerParam != null) {
                        headerParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        mRl_header.setLayoutParams(headerParam);
                    }
                    teacher_rl.setVisibility(View.GONE);
                    panel.setVisibility(View.GONE);
                }
                board_ll.setLayoutParams(layoutParams);
            }
        });

        /*
         * 大窗口视频播放完成回调
         */
        mVideo_view.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer p1) {
                // The finished player is stopped and released. The controller is then enabled and
                // the done overlay shown, and isDone makes the next play tap reopen the replay.
                p1.stop();
                p1.release();
                isDone = true;
                mMediaController.setEnabled(true);
                mBuffering_video.setVisibility(View.VISIBLE);
                iv_buffer.setImageResource(R.drawable.live_done);
                tv_buffer.setText(R.string.video_buffer_done);
            }
        });
        /*
         * 小窗口视频播放完成回调
         */
        mHeader_view.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer p1) {
                p1.stop();
                p1.release();
                tv_camera_layout.setVisibility(View.VISIBLE);
                tv_camera.setText(R.string.live_buffer_finish);
            }
        });
        /*
         * 视频直播：视频错误出现时，小窗口默认老师不在直播或者未开播
         * 视频回放：通知用户不存在该回放
         */
        mVideo_view.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer nelp, int p2, int p3) {
                // On any main video error the player is released and a message chosen by mode is
                // shown. A live class gets a network or not-started message, and a replay gets the
                // recording failure text.
                nelp.stop();
                nelp.release();
                mBuffering_video.setVisibility(View.VISIBLE);
                iv_buffer.setImageResource(R.drawable.live_done);

                if (media_type.equals(media_live)) {
                    if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                        tv_buffer.setText(R.string.network_connect_ex);
                    } else {
                        tv_buffer.setText(R.string.live_room_not_begin_wait);
                    }
                } else {
                    tv_buffer.setText(VIDOE_ERROR_INFO);
                }

                // Leaving the voice room sets isRtcNull back to true, and time is reset, so the
                // next refresh takes the full restart path and the next prepare can refresh once
                // more.
                leaveAvChat(AudioRoomName);
                time = 0;
                // Returning true tells the player that the error has been handled here.
                return true;
            }
        });

        mVideo_view.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer nelp) {
                // The first successful prepare of the main video ends the first-entry state that
                // handRefresh checks.
                isFirstIn = false;
                mBuffering_video.setVisibility(View.GONE);

                if (media_type.equals(media_live)) {
                    // In a live class the first prepare after each start calls handRefresh once.
                    // With the voice room already joined this refreshes both streams in place, and
                    // time then blocks any further refresh until it is reset.
                    if (time == 0) {
                        handRefresh();
                        time = 1;
                    }
                    isConnected = true;

                } else {
                    // In a replay, the duration is passed to the message fragment and the first
                    // page of history is requested, starting at 0 with 10 as the end value.
                    msgFragment.setTotalTime(nelp.getDuration());
                    getRecordMsg(0, 10);
                }
                // In one-to-one mode the student camera label is hidden when the intent said the
                // camera can be used. Otherwise it stays visible with a notice that permission is
                // not open.
                if (one_to_one) {
                    if (isCameraCanUse) {
                        studentCameraTv.setVisibility(View.GONE);
                    } else {
                        studentCameraTv.setVisibility(View.VISIBLE);
                        studentCameraTv.setText(R.string.not_open_power);
                    }
                }
            }
        });
        mHeader_view.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(NELivePlayer nelp) {

                // In a live class the camera notice follows onoroff, so a stream that prepares
                // while the teacher camera is off still shows the off notice. A replay hides the
                // notice.
                if (media_type.equals(media_live)) {
                    if (onoroff == 1) {
                        tv_camera_layout.setVisibility(View.GONE);
                    } else {
                        tv_camera_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_camera_layout.setVisibility(View.GONE);
                }
            }
        });
        mHeader_view.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer nelp, int p2, int p3) {
                // The teacher view's errors affect only the small view's notice and, unlike the
                // main view's, do not leave the voice room.
                nelp.stop();
                nelp.release();
                tv_camera_layout.setVisibility(View.VISIBLE);
                if (media_type.equals(media_live)) {
                    if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                        tv_camera.setText(R.string.network_connect_ex);
                    } else {
                        tv_camera.setText(R.string.not_open_live);
                    }
                } else {
                    tv_camera.setText(VIDOE_ERROR_INFO);
                }
                return true;
            }
        });
        mVideo_view.setOnSeekCompleteListener(new NELivePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(NELivePlayer p1) {
            }
        });
        mAnswer_question_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Every radio button is recoloured on each change, with black for the checked one
                // and white for the rest. The checked button's text becomes singleAnswer, which
                // commit_answer sends.
                isCheck = true;
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                    if (button != null && button.isChecked()) {
                        button.setTextColor(Color.BLACK);
                        singleAnswer = button.getText().toString();
                    } else {
                        button.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        /*
         * 滑动聊天消息列表加载更多回调
         */
        msgFragment.setOnGetMoreRecordMsg(new MsgFragment.GetMoreRecordMsg() {
            @Override
            public void getMore(long Start_time, long End_time) {
                // The message fragment asks for an older or newer window while scrolling, and the
                // window is fetched with the same request as the first page.
                getRecordMsg(Start_time, End_time);
            }
        });
    }

    private void getWyUserInfo() {
        // The server reply's accid is needed before the chat room and voice room can be used. Only
        // on success are observers registered and enterRoom called, so a failed or malformed reply
        // leaves the live class without a room.
        try {
            JSONObject object = new JSONObject();
            BaseData data = BaseData.getInstance(this);
            object.put("uid", data.uid);
            mHostInterface.startTcp(this, 25, 1, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            accid = jsonObject.optString("accid");
                            registerObservers(true);
                            enterRoom();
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

    /**
     * 课堂回放获取聊天、题目等信息
     *
     * @param Start_time：开始时间
     * @param End_time：结束时间
     */
    public void getRecordMsg(final long Start_time, final long End_time) {
        // The live id and the time window are sent. Each item in the reply's list becomes an
        // entity, and the batch is passed to upData2 with the end time before the start time.
        try {
            JSONObject object = new JSONObject();
            object.put("start_time", Start_time);
            object.put("live_id", live_id);
            object.put("end_time", End_time);

            mHostInterface.startTcp(this, 25, 22, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            List<LiveRecordMsgEntity> list = new ArrayList<>();
                            JSONArray array = object.optJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject objt = (JSONObject) array.get(i);
                                list.add(new LiveRecordMsgEntity(objt));
                            }
                            msgFragment.upData2(list, End_time, Start_time);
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

    /**
     * The waiting overlay and connecting text show first. Both views are then attached to the
     * controller before either path is set, so the controller's callbacks are in place when
     * playback starts.
     */
    private void startLive(String vedioUrl, String headView) {
        iv_buffer.setImageResource(R.drawable.waiting);
        mBuffering_video.setVisibility(View.VISIBLE);
        tv_buffer.setText(R.string.live_buffer_opening);
        tv_camera.setText(R.string.nim_status_connecting);

        mMediaController.setVideoView(mVideo_view, mHeader_view);
        mMediaController.setHeaderLL(mHeader_ll);
        mMediaController.setLiveType(one_to_one);
        tv_camera_layout.setVisibility(View.VISIBLE);
        // With no camera address the teacher view is not started at all and its notice text is
        // cleared.
        if (TextUtils.isEmpty(headView)) {
            tv_camera.setText("");
        } else {
            headerViewSet(headView, media_type);
        }
        videoViewSet(vedioUrl, media_type);
        // These listeners are attached again on every start, so the toolbar follows the
        // controller's visibility.
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);
    }

    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            // Besides showing the toolbar, the layout is requested again and both videos are
            // invalidated, so they redraw under the toolbar when it appears.
            play_toolbar.setVisibility(View.VISIBLE);
            play_toolbar.requestLayout();
            mVideo_view.invalidate();
            mHeader_view.invalidate();
            play_toolbar.postInvalidate();
        }
    };
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            // INVISIBLE keeps the toolbar's space in the layout, so the videos are not resized
            // each time the controls hide.
            play_toolbar.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onIMReceiveMessage(ChatMsgInfo msgInfo, IMSendUserBean sendUserBean) {
        // Messages from the user's own uid are dropped because sendMsg has already added them
        // locally.
        if (s_myuid.equals(msgInfo.senderName)) {
            return;
        }

        LiveRecordMsgEntity entity = new LiveRecordMsgEntity(msgInfo, sendUserBean);
        // Messages from the known teacher, and every message in one-to-one mode, show the teacher
        // name from the intent when one was given.
        if ((teacheruid != 0 && entity.from == teacheruid) || one_to_one) {
            if (!TextUtils.isEmpty(teacherNameStr)) {
                entity.name = teacherNameStr;
            }
        }
        msgEntities.add(entity);
        if (msgFragment != null) {
            msgFragment.upData(msgEntities);
        }
    }

    /**
     * 自定义消息处理
     *
     * @param message ExtMesBean 自定义消息体
     */
    @Override
    public void onIMReceiveDefineMessage(ExtMesBean message) {
        // Only custom messages of type 0 are handled. The JSON content is parsed once, and a parse
        // failure ends the handling with no effect on the screen.
        if (message.ext_mes_type == 0) {//直播互动通知
            final JSONObject object;
            try {
                object = new JSONObject(message.content);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            int m_liveId = object.optInt("live_id");
            // A message naming a live id other than this one, and not 0, is passed over.
            if (m_liveId != 0 && live_id != m_liveId) {//排除其他直播间的消息
                return;
            }
            String answerId;
            // Each case below reads its own fields from the same object. Message types with no
            // case here are ignored.
            switch (message.modify_mes_type) {
                case 0://发布题目
                    // A question is shown when its id is new or empty, and a repeat publish with
                    // the current id does nothing. An ir_type of 0 builds radio buttons, and any
                    // other value builds check boxes.
                    answerId = object.optString("answer_id");
                    if (TextUtils.isEmpty(answerId) || !answerId.equals(answer_id)) {
                        answer_id = answerId;
                        JSONArray array = object.optJSONArray("chooseitem");
                        List<String> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optString(i));
                            }
                        }
                        ir_type = object.optInt("ir_type");
                        if (ir_type == 0) {//单选
                            singleChoose(list);
                        } else {
                            undefineChoose(list);
                        }
                    }
                    break;
                case 1://结束提问
                    // Only the end of the question on screen hides the panel. An end message for
                    // another id is ignored.
                    answerId = object.optString("answer_id");
                    if (answerId != null && answerId.equals(answer_id)) {//排除当前题目id不同
                        mAnswer_question_rl.setVisibility(View.GONE);
                        answer_id = "";
                    }
                    break;
                case 3://结束直播
                    live_end();
                    break;
                case 6://连接语音
                    // In one-to-one mode the student is always in the video room, so
                    // linked-speaker messages are ignored.
                    if (one_to_one) {
                        break;
                    }
                    long hand_uid = object.optLong("uid");
                    // When the linked uid is this user, the client leaves the audience role in the
                    // voice room.
                    if (hand_uid == BaseData.getInstance(this).uid) {
                        AVChatManager.getInstance().enableAudienceRole(false);
                    }
                    speakMembers.setVisibility(View.VISIBLE);
                    // Each uid gets one tile, and at most four tiles are added. The uid's accid is
                    // stored so that onReportSpeaker can match volume reports to tiles.
                    if (!uids.contains(hand_uid)) {
                        if (uids.size() < 4) { // 只允许看到4个人
                            AddItemView(hand_uid);
                            uids.add(hand_uid);
                            String uid_accid = object.optString("accid");
                            hashMap.put(hand_uid, uid_accid);
                        }
                    }
                    break;
                case 7://断开语音
                    if (one_to_one) {
                        break;
                    }
                    // A uid of 0 clears every linked speaker and returns this user to the audience
                    // role. A non-zero uid removes that uid by value from uids and removes its
                    // tile, and the panel hides once no tiles are left.
                    long long_uid = object.optLong("uid");
                    if (long_uid != 0) {
                        if (uids.contains(long_uid)) {
                            uids.remove(long_uid);
                        }
                        if (long_uid == BaseData.getInstance(this).uid) {
                            AVChatManager.getInstance().enableAudienceRole(true);
                        }
                        for (int i = 0; i < chat_panel.getChildCount(); i++) {
                            View childView = chat_panel.getChildAt(i);
                            // The tags are the Long uids set in AddItemView, so the cast unboxes
                            // to the same value.
                            long uid = (long) childView.getTag();
                            if (uid == long_uid) {
                                chat_panel.removeView(childView);
                                break;
                            }
                        }
                        if (chat_panel.getChildCount() == 0) {
                            speakMembers.setVisibility(View.GONE);
                        }
                    } else {
                        chat_panel.removeAllViews();
                        speakMembers.setVisibility(View.GONE);

                        AVChatManager.getInstance().enableAudienceRole(true);
                        uids.clear();
                    }
                    break;
                case 8://开始直播
                    if (one_to_one) {
                        // A start message restarts both streams and rejoins the voice room, but
                        // only when the detail reply gave non-empty board and camera addresses.
                        myRenderLayout.setVisibility(View.VISIBLE);
                        studentCameraTv.setVisibility(View.VISIBLE);
                    }
                    if (vedioUrl != null && headUrl != null) {
                        if (!TextUtils.isEmpty(vedioUrl) && !TextUtils.isEmpty(headUrl)) {
                            startLive(vedioUrl, headUrl);
                            startAvChat(AudioRoomName);
                        }
                    }
                    break;
                case 10://老师强制下课
                    // The server's message text is shown after the voice and chat rooms are left,
                    // and then the activity closes.
                    String message_msg = object.optString("message");
                    leaveAvChat(AudioRoomName);
                    leaveRoom();
                    showMessage(message_msg);
                    finish();
                    break;
                case 11://摄像头
                    // A state of 1 hides the camera notice only if the teacher view is already
                    // playing. A state of 2 shows the off notice, and any other value only updates
                    // onoroff.
                    onoroff = object.optInt("onoroff");
                    if (onoroff == 1) {
                        if (mHeader_view.isPlaying()) {
                            tv_camera_layout.setVisibility(View.GONE);
                        }
                    } else if (onoroff == 2) {
                        tv_camera_layout.setVisibility(View.VISIBLE);
                        tv_camera.setText(R.string.camera_buffer_not_open);
                    }

                    int is_handUp = object.optInt("is_hands_up");
                    int is_talking = object.optInt("is_talking");
                    long uid = object.optLong("uid");
                    // If the message names this user as talking, the client leaves the audience
                    // role.
                    if (uid == BaseData.getInstance(this).uid) {//判断是否有连麦
                        if (is_talking == 1) {
                            AVChatManager.getInstance().enableAudienceRole(false);
                        }
                    }
                    break;
                case 15:
                    // Type 15 sets the mute state. A uid of 0 applies to everyone and otherwise
                    // only the named user is affected. A type of 1 disables the message input and
                    // 0 enables it again, and other values change nothing.
                    long ban_uid = object.optLong("uid");
                    if (ban_uid == 0 || ban_uid == BaseData.getInstance(this).uid) {
                        mType_baned = object.optInt("type");
                        if (mType_baned == 1) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                            msgEdit.setEnabled(false);
                            msgEdit.setText(getResources().getString(R.string.has_been_banned));
                        } else if (mType_baned == 0) {
                            showMessage(getResources().getString(R.string.agree_to_post));
                            msgEdit.setEnabled(true);
                            msgEdit.setText(getResources().getString(R.string.click_input));
                        }
                    }
                    break;
                case 16:
                    // Type 16 removes the user. A uid of 0 or this user's uid shows the kicked-out
                    // text and closes the activity.
                    long kick_uid = object.optLong("uid");
                    if (kick_uid == 0 || kick_uid == BaseData.getInstance(this).uid) {
                        showMessage(getResources().getString(R.string.kicked_out));
                        finish();
                    }
                    break;
                case 17:
                    // Type 17 reloads the member list from the server.
                    getChatroomMembers();
                    break;
                case 18:
                    // Type 18 removes one member. The accid value is compared with each member's
                    // uid, the first match is removed, and the member list and title count are
                    // refreshed.
                    int size = members.size();
                    if (size > 0) {
                        long accid = object.optLong("accid");
                        for (int i = 0; i < size; i++) {
                            if (members.get(i).uid == accid) {
                                members.remove(i);
                                if (userFragment != null) {
                                    userFragment.update(members);
                                }
                                updateRoomName();
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void live_end() {//老师关闭连麦或者直播结束
        // The voice room is left and both players are paused and released before the end overlay
        // shows. The quiz and speaker panels are hidden, time is reset, and the chat room is left
        // last.
        leaveAvChat(AudioRoomName);
        mVideo_view.pause();
        mVideo_view.release();
        mHeader_view.pause();
        mHeader_view.release();
        mBuffering_video.setVisibility(View.VISIBLE);
        tv_camera_layout.setVisibility(View.VISIBLE);
        iv_buffer.setImageResource(R.drawable.live_done);
        tv_buffer.setText(R.string.live_buffer_done);
        tv_camera.setText(R.string.live_buffer_finish);
        mAnswer_question_rl.setVisibility(View.GONE);
        speakMembers.setVisibility(View.GONE);
        mAnswer_question_rg.setVisibility(View.GONE);
        mCheck_box_ll.setVisibility(View.GONE);
        time = 0;
        leaveRoom();
    }

    @Override
    public void onDestroy() {
        // The players are released only when both views were found. The voice room is left only
        // when the detail reply named one.
        if (mVideo_view != null && mHeader_view != null) {
            mVideo_view.release();
            mHeader_view.release();
        }
        registerObservers(false);
        if (!TextUtils.isEmpty(AudioRoomName)) {
            leaveAvChat(AudioRoomName);
        }
        leaveRoom();
        unregisterNetChange();
        super.onDestroy();
    }

    private void doHandUp(long uid) {
        // Without a network a warning is shown, but the request is still sent.
        if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
            showMessage(R.string.tips_live_net_unavailable_and_check);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("live_id", live_id);
            // The room id is sent as a number, so roomId must already hold digits from
            // getLiveDetail.
            jsonObject.put("roomid", Long.parseLong(roomId));

            HostImpl.getHostInterface(PlayVideoActivity.this).startTcp(PlayVideoActivity.this, 25, 23
                    , jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            try {
                                JSONObject objt = new JSONObject(result.getContent());
                                // A res of 0 shows the server's reason and 1 shows success. Any
                                // other value is silent.
                                switch (objt.optInt("res")) {
                                    case 0:
                                        String isAnswering_Reason = objt.optString("reason");
                                        showMessage(isAnswering_Reason);
                                        break;
                                    case 1:
                                        showMessage(R.string.tips_hand_up_success);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * 开启视音频
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each view is restarted only if it is not paused and its state is not 7. This pairs with
        // onPause, which pauses only views that are playing.
        if (pauseInBackgroud && mVideo_view != null) {
            if (!mVideo_view.isPaused() && mVideo_view.mCurrState != 7)
                mVideo_view.start();
        }

        if (pauseInBackgroud && mHeader_view != null) {
            if (!mHeader_view.isPaused() && mHeader_view.mCurrState != 7)
                mHeader_view.start();
        }
        // The soft keyboard is hidden on return, so it does not cover the video after the app
        // comes back to the front.
        if (msgEdit != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(msgEdit.getWindowToken(), 0);
        }
    }

    /**
     * 判断两次发言间隔是否大于8秒
     */
    private boolean isLast8s(long curTime, long lastTime) {
        // The gap must be strictly more than 8000 ms. For example, 8000 ms since the last send
        // returns false and 8001 ms returns true.
        if (curTime - lastTime > 8 * 1000) {
            return true;
        }
        return false;
    }

    /*
     * 获取直播详情
     */
    private void getLiveDetail(int live_id) {
        // This is the first server call once permissions are granted. It fills the stream
        // addresses, room ids, follow state and mute state, and then branches by mode. A failed
        // reply shows its text and nothing starts.
        try {
            JSONObject object = new JSONObject();
            object.put("live_id", live_id);

            mHostInterface.startTcp(this, 25, 5, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        teacher_id = object.optInt("teacher_id");
                        int m_liveId = object.optInt("live_id");
                        // Concatenating with "" turns a missing roomid into "0", so later parses
                        // of roomId still get digits.
                        roomId = "" + object.optLong("roomid");
                        String creat_time = object.optString("creat_time");
                        AudioRoomName = object.optString("AudioRoomName");
                        vedioUrl = object.optString("wb_pull_url_rtmp");
                        headUrl = object.optString("pull_url_rtmp");
                        liveStatus = object.optInt("live_status", 0);
                        board = object.optString("record_url_board");
                        camera = object.optString("record_url_camera");
                        isAttention = object.optInt("attentioned");
                        mType_baned = object.optInt("is_muted");

                        if (isAttention == 1) {
                            mAttention_teacher_tv.setText(R.string.str_cancel_attention);
                        } else {
                            mAttention_teacher_tv.setText(R.string.attention_teacher);
                        }
                        // A live class shows the message input and goes on to getWyUserInfo. A
                        // replay hides the input and starts the recorded board and camera.
                        if (media_type.equals(media_live)) {
                            msgEdit.setVisibility(View.VISIBLE);
                            getWyUserInfo();
                        } else if (media_type.equals(media_record)) {
                            if (camera != null && board != null) {
                                msgEdit.setVisibility(View.GONE);
                                startLive(board, camera);
                            }
                        }

                        // The server's muted flag sets the input's state. Values other than 0 and
                        // 1 leave it unchanged.
                        if (mType_baned == 1) {
                            msgEdit.setEnabled(false);
                            msgEdit.setText(getResources().getString(R.string.has_been_banned));
                        } else if (mType_baned == 0) {
                            msgEdit.setEnabled(true);
                            msgEdit.setText(getResources().getString(R.string.click_input));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * These are the uids of linked speakers, in the order their tiles were added to chat_panel,
     * and onReportSpeaker relies on that order. hashMap maps each of these uids to its voice-room
     * account.
     */
    private List<Long> uids = new ArrayList<>();
    private HashMap<Long, String> hashMap = new HashMap<Long, String>();//uid与accid的对应关系

    private void AddItemView(final long uid) {
        // The uid tag lets case 7 and onReportSpeaker find this tile again. The name and avatar
        // are filled in asynchronously, using the real name when set and the nick name otherwise.
        final View itemView = mInflater.inflate(R.layout.avchat_online_user, null, false);
        itemView.setTag(uid);
        final TextView nickName = (TextView) itemView.findViewById(R.id.chat_online_nickname);
        final CircleImageView userAvatar = (CircleImageView) itemView.findViewById(R.id.chat_online_head);
        FriendImpl.requestPersonInfo(this, new onPersonListener() {
            @Override
            public void result(RelationData relationData, PersonEx personEx) {
                PersonData personData = relationData.getPersonData();
                if (personData != null) {
                    String m_realName = personData.real_name;
                    String m_name = TextUtils.isEmpty(m_realName) ? personData.nick_name : m_realName;
                    nickName.setText(m_name);
                    String m_headImg = personData.img_thumbnail;
                    FileCacheForImage.DisplayImage(m_headImg, userAvatar
                            , new FileCacheForImage.Options(getResources().getDrawable(R.drawable.vote_head_defult)));
                }
            }
        }, uid);
        chat_panel.addView(itemView);
    }

    /**
     * 注册群语音网易回调
     *
     * @param register 监听或注销
     */
    private void registerObservers(boolean register) {
        // The same call with true or false adds or removes this activity as the voice-room state
        // observer.
        AVChatManager.getInstance().observeAVChatState(this, register);
    }

    private void isRoomAnswering() {
        // The room status is polled. A res of 0 asks again right away, and a failed request asks
        // again after 2000 ms on a Handler. A negative res shows the class as ended, and any
        // positive res, the default when res is missing, stops polling. Polling also stops once
        // the activity is finishing.
        if (isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("roomid", roomId);
            mHostInterface.startTcp(this, 25, 14, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res", 1);
                            if (res == 0) {//回答中
                                isRoomAnswering();
                            } else if (res < 0) {//直播结束或房间不存在
                                mBuffering_video.setVisibility(View.VISIBLE);
                                tv_camera_layout.setVisibility(View.VISIBLE);
                                iv_buffer.setImageResource(R.drawable.live_done);
                                tv_buffer.setText(R.string.live_buffer_leaved);
                                tv_camera.setText(R.string.live_buffer_turnOff);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRoomAnswering();//持续获取答题时间
                            }
                        }, 2000);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入多人网易语音聊天
     *
     * @param roomName 群工会房间名称
     */

    private void startAvChat(final String roomName) {
        // RTC is enabled and isRtcNull cleared before joining, so handRefresh and the camera
        // toggle see an active session from this point on.
        AVChatManager.getInstance().enableRtc();
        isRtcNull = false;
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);//声音强度
        try {
            // Any exception from this setting is caught, so a failure here does not stop the join
            // below.
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_CALL_PROXIMITY, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One-to-one mode joins a video room with the front camera and shows a local preview
        // before joining. On success the local video is unmuted, the audience role is left and the
        // speaker turned on. Any failure or exception leaves the room again.
        if (one_to_one) {
            studentCameraTv.setVisibility(View.VISIBLE);
            studentCameraTv.setText(R.string.hint_device_open);

            myRenderLayout.setVisibility(View.VISIBLE);
            AVChatManager.getInstance().enableVideo();
            AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_DEFAULT_FRONT_CAMERA, true);

            if (mVideoCapturer == null) {
                mVideoCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
            }
            AVChatManager.getInstance().setupVideoCapturer(mVideoCapturer);

            AVChatManager.getInstance().setupLocalVideoRender(myRender, true, 1);
            AVChatManager.getInstance().startVideoPreview();// 开启视频预览
            AVChatManager.getInstance().joinRoom2(roomName, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
                @Override
                public void onSuccess(AVChatData avChatData) {
                    AVChatManager.getInstance().muteLocalVideo(false);
                    AVChatManager.getInstance().enableAudienceRole(false);
                    AVChatManager.getInstance().setSpeaker(true);
                }

                @Override
                public void onFailed(int i) {
                    leaveAvChat(roomName);
                }

                @Override
                public void onException(Throwable throwable) {
                    leaveAvChat(roomName);
                }
            });
        } else {
            // Group classes join an audio-only room. On success the speaker is turned on, the
            // local audio unmuted and the remote audio of accid unmuted.
            AVChatManager.getInstance().joinRoom2(roomName, AVChatType.AUDIO, new AVChatCallback<AVChatData>() {
                @Override
                public void onSuccess(AVChatData data) {
                    AVChatManager.getInstance().setSpeaker(true);
                    AVChatManager.getInstance().muteLocalAudio(false);
                    AVChatManager.getInstance().muteRemoteAudio(accid, false);
                }

                @Override
                public void onFailed(int i) {
                    leaveAvChat(roomName);
                }

                @Override
                public void onException(Throwable throwable) {
                    leaveAvChat(roomName);
                }
            });
        }
    }

    /**
     * 音频连接断开
     *
     * @param roomName
     */
    private void leaveAvChat(final String roomName) {
        // The result of leaving is not checked. RTC is disabled and isRtcNull set to true right
        // away, whatever the callback later reports.
        AVChatManager.getInstance().leaveRoom2(roomName, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            @Override
            public void onFailed(int i) {
            }

            @Override
            public void onException(Throwable throwable) {
            }
        });

        // In one-to-one mode the local renderer is released and the label shows the device as
        // closed.
        if (one_to_one) {
            studentCameraTv.setVisibility(View.VISIBLE);
            studentCameraTv.setText(R.string.hint_device_closed);
            myRender.release();
        }

        AVChatManager.getInstance().disableRtc();
        isRtcNull = true;
    }

    @Override
    public void onUserJoined(String account) {
        // Any user joining or leaving the voice room triggers a full reload of the member list
        // instead of a local change.
        getChatroomMembers();
    }

    /**
     * 离开、退出聊天室
     */
    @Override
    public void onUserLeave(String account, int event) {
        getChatroomMembers();
    }

    /**
     * The check boxes are rebuilt from scratch, so options from an earlier question never remain.
     * Each box turns black when checked and sets isCheck. answerTime marks when the question
     * appeared, for the submitted time_span.
     */
    private void undefineChoose(List<String> answer) {
        type.setText(R.string.str_multiple_selection);
        mAnswer_question_rl.setVisibility(View.VISIBLE);
        mAnswer_question_rg.setVisibility(View.GONE);
        mCheck_box_ll.setVisibility(View.VISIBLE);
        mCheck_box_ll.removeAllViews();
        for (String array : answer) {
            final CheckBox item = (CheckBox) mInflater.inflate(R.layout.check_box_answer, null);
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        isCheck = true;
                        item.setTextColor(Color.BLACK);
                    } else {
                        item.setTextColor(Color.WHITE);
                    }
                }
            });
            item.setText(array);
            mCheck_box_ll.addView(item);
        }
        answerTime = System.currentTimeMillis();
    }

    /*
     * 单选的基本设置
     */
    private void singleChoose(List<String> answer) {
        // The radio group is cleared and refilled. The margins and padding are in pixels, since
        // those calls take pixel values.
        type.setText(R.string.str_single_selection);
        mCheck_box_ll.setVisibility(View.GONE);
        mAnswer_question_rl.setVisibility(View.VISIBLE);
        mAnswer_question_rg.setVisibility(View.VISIBLE);
        mAnswer_question_rg.removeAllViews();
        for (String array : answer) {
            RadioButton item = (RadioButton) mInflater.inflate(R.layout.radio_button_answer, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(50, 10, 0, 10);
            item.setText(array);
            item.setGravity(Gravity.CENTER);
            item.setPadding(20, 0, 20, 5);
            item.setLayoutParams(params);
            mAnswer_question_rg.addView(item);
        }
        answerTime = System.currentTimeMillis();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // One no-double-click listener serves every clickable view, and it branches on the view
        // id.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.header_show_ib:
                        // The teacher view and its container are toggled together, based on
                        // whether the container is currently shown.
                        if (mRl_header.isShown()) {
                            mHeader_view.setVisibility(View.GONE);
                            mRl_header.setVisibility(View.GONE);
                        } else {
                            mHeader_view.setVisibility(View.VISIBLE);
                            mRl_header.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.attention_teacher_tv:
                        if (isAttention == 1) {
                            cancelAttentionTeacher();
                        } else {
                            attentionTeacher();
                        }
                        break;
                    case R.id.answer_button:
                        // Submit does nothing until some option has been chosen for the current
                        // question.
                        if (isCheck) {
                            commit_answer();
                        }
                        break;
                    case R.id.player_exit:
                        finish();
                        break;
                    case R.id.student_show_ib:
                        // Without a network the label reports that and nothing is toggled.
                        // Otherwise the preview is started or stopped only while RTC is active,
                        // and the new state is sent to the server as 1 or 0.
                        if (!Utility.isNetworkAvailable(PlayVideoActivity.this)) {
                            studentCameraTv.setVisibility(View.VISIBLE);
                            studentCameraTv.setText(R.string.network_unavailable);
                        } else {

                            if (showLocalRender) {
                                showLocalRender = false;
                                if (!isRtcNull) {
                                    AVChatManager.getInstance().stopVideoPreview();
                                } else {
                                    studentCameraTv.setVisibility(View.GONE);
                                }
                                myRenderLayout.setVisibility(View.GONE);
                                setCameraState(0);
                            } else {
                                showLocalRender = true;
                                if (!isRtcNull) {
                                    AVChatManager.getInstance().startVideoPreview();
                                }
                                if (isConnected) {
                                    studentCameraTv.setVisibility(View.GONE);
                                } else {
                                    studentCameraTv.setVisibility(View.VISIBLE);
                                }
                                myRenderLayout.setVisibility(View.VISIBLE);
                                setCameraState(1);
                            }
                        }
                        break;
                    case R.id.tv_chat:
                        // The tabs only switch pages in a live class. In a replay only the message
                        // page is used.
                        if (media_type.equals(media_live)) {
                            tv_msg.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                            tv_chatMember.setTextColor(Color.BLACK);
                            msg_panel.setCurrentItem(0);
                        }
                        break;
                    case R.id.tv_chatMember:
                        if (media_type.equals(media_live)) {
                            tv_msg.setTextColor(Color.BLACK);
                            tv_chatMember.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                            msg_panel.setCurrentItem(1);
                        }
                        break;
                    case R.id.edit_msg:
                        // A muted user gets the banned notice and the input dialog does not open.
                        if (mType_baned == 1) {
                            showMessage(getResources().getString(R.string.banned_to_post));
                            return;
                        }
                        showKeyBoard();
                        break;
                }
            }
        };
    }

    private void setCameraState(int onoroff) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomid", roomId);
            jsonObject.put("live_id", live_id);
            jsonObject.put("onoroff", onoroff);

            // This request is sent without a listener, so the reply is not handled.
            HostImpl.getHostInterface(this).startTcp(25, 67, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 直播文字消息
     */
    private void showKeyBoard() {
        // The dialog is built once and reused. Its send callback goes to sendMsg, and its emoji
        // callback toggles the emoji panel.
        if (emojiDialog == null) {
            emojiDialog = new LiveEmojiDialog(this, new LiveEmojiDialog.LiveEmojiSendListener() {
                @Override
                public void sendContent(String content) {
                    sendMsg(content);
                }

                @Override
                public void emoji(RelativeLayout emoji_relative, EditText sendEdit) {
                    // The keyboard is hidden before the emoji panel is shown, so the two do not
                    // appear together.
                    if (emoji_relative.getVisibility() == View.GONE) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
                        emoji_relative.setVisibility(View.VISIBLE);
                    } else {
                        emoji_relative.setVisibility(View.GONE);
                    }
                }
            });
        }
        emojiDialog.show();
    }

    /**
     * 发送聊天信息
     */
    public void sendMsg(String content) {
        // Sending works only in a live class. Repeating the last text is refused within eight
        // seconds of the last send, while different text is never throttled. For example, sending
        // "hi" again 3 s later is refused, and at 9 s it goes through.
        if (media_type.equals(media_live)) {

            //判断内容是否相同，是否8S以内
            cur_time = System.currentTimeMillis();
            if (content != null && content.equals(lastSpeakContent)) {
                if (!isLast8s(cur_time, SendMsg_time)) {
                    showMessage(R.string.tips_speak_time_limit);
                    return;
                }
            }

            // The message is added locally right after sending, because onIMReceiveMessage drops
            // the echo from the user's own uid.
            LiveRecordMsgEntity entity = new LiveRecordMsgEntity();
            entity.name = BaseData.getInstance(this).nick_name;
            entity.from = BaseData.getInstance(this).uid;
            entity.message = content;
            lastSpeakContent = content;
            imUtils.sendMessage(content);
            SendMsg_time = cur_time;
            msgEntities.add(entity);
            msgFragment.upData(msgEntities);
        }
    }

    /*
     * 多选和单选提交答案
     */
    private void commit_answer() {
        // Without a network a warning is shown, but the answer is still submitted.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage(R.string.tips_live_net_unavailable_and_check);
        }
        StringBuilder builder = new StringBuilder();
        String string = "";
        // An ir_type of 0 sends the chosen radio text, or "" if none was chosen. An ir_type of 1
        // joins the checked box texts with commas. Any other type sends "".
        if (ir_type == 0) {//单选
            if (singleAnswer == null || TextUtils.isEmpty(singleAnswer)) {
                string = "";
            } else {
                string = singleAnswer;
            }
        } else if (ir_type == 1) {//多选
            // Each checked box adds its text and a comma, and the last comma is cut off
            // afterwards. For example, checked A and C build "A,C," which is sent as "A,C".
            for (int i = 0; i < mCheck_box_ll.getChildCount(); i++) {
                CheckBox item = (CheckBox) mCheck_box_ll.getChildAt(i);
                if (item.isChecked()) {
                    builder.append(item.getText().toString() + ",");
                }
            }
            // 去掉末尾的逗号
            string = builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
        }
        try {
            // The millisecond difference is divided before the cast, so the result is
            // whole seconds. For example, 12345 ms gives 12.
            int timeSpan = (int) ((System.currentTimeMillis() - answerTime) / 1000);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("answer_id", answer_id);
            jsonObject.put("live_id", live_id);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("answer", string);
            jsonObject.put("time_span", timeSpan);

            mHostInterface.startTcp(this, 25, 15, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject objt = new JSONObject(result.getContent());
                            // When res is missing it counts as 1, so the success message is shown.
                            // Only an explicit 0 shows the server's reason.
                            int isReceived = objt.optInt("res", 1);
                            if (isReceived == 0) {
                                String reason = objt.optString("reason");
                                showMessage(reason);
                            } else {
                                showMessage(R.string.tips_answer_submit_success);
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
        // isCheck is reset as soon as the request is sent, without waiting for the reply, so
        // another choice must be made before the next submit.
        isCheck = false;
    }


    /**
     * 关注老师
     */
    private void attentionTeacher() {
        // isAttention and the label change only when the server returns res 1. Any other result
        // shows the server's reason.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);

            mHostInterface.startTcp(this, 25, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject objt = new JSONObject(result.getContent());
                            int resIndex = objt.optInt("res");
                            if (resIndex == 1) {
                                showMessage(R.string.tips_attention_success);
                                mAttention_teacher_tv.setText(R.string.str_cancel_attention);
                                isAttention = 1;
                            } else {
                                String reason = objt.optString("reason");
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

    /**
     * 取消关注老师
     */
    private void cancelAttentionTeacher() {
        // Without a network a warning is shown, but the request is still sent. A res of 1 resets
        // the label and isAttention to not following.
        if (!Utility.isNetworkAvailable(this)) {
            showMessage(R.string.tips_live_net_unavailable_and_check);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);

            mHostInterface.startTcp(PlayVideoActivity.this, 25, 10, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject objt = new JSONObject(result.getContent());
                            int resIndex = objt.optInt("res");
                            if (resIndex == 1) {
                                showMessage(R.string.tips_cancel_attention_success);
                                mAttention_teacher_tv.setText(R.string.attention_teacher);
                                isAttention = 0;
                            } else {
                                String reason = objt.optString("reason");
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

    /*
     * 登录云聊天室，获取相关信息
     */
    private void enterRoom() {
        // The chat room is joined with the parsed room id, and the member list is requested at
        // once. With status 1 both streams and the voice room start and polling begins. With 0
        // only the controller is attached so that taps show controls. With 2 the end state is
        // shown. Other values change only the overlay texts.
        imUtils.enterRoom(live_id, Long.parseLong(roomId), this, true);

        iv_buffer.setImageResource(R.drawable.waiting);
        tv_buffer.setText(R.string.live_buffer_opening);
        tv_camera.setText(R.string.nim_status_connecting);

        getChatroomMembers();
        switch (liveStatus) {
            case 1:// 直播开始
                startLive(vedioUrl, headUrl);
                startAvChat(AudioRoomName);
                isRoomAnswering();
                break;
            case 0://直播未开始
                if (mMediaController == null) {
                    mMediaController = new NEMediaController(this);
                }
                mVideo_view.setMediaController(mMediaController);
                mMediaController.setAnchorView(mVideo_view);
                mMediaController.setLiveType(one_to_one);
                mMediaController.setOnShownListener(mOnShowListener);
                mMediaController.setOnHiddenListener(mOnHiddenListener);
                tv_buffer.setText(R.string.hint_teacher_not_start_live);
                tv_camera.setText(R.string.hint_device_not_open);
                break;
            case 2://直播结束
                live_end();
                break;
        }
    }

    /*
     * 离开聊天室，释放有关资源
     */
    private void leaveRoom() {
        // This leaves only the chat room and does not touch the voice room or the players.
        imUtils.leaveRoom();
    }

    /**
     * An empty accid is sent along with the room and live ids. The members list is cleared only
     * after the reply's list is read, so a reply without one keeps the old list. A member with
     * user_identity 0 becomes the teacher and gets the intent's teacher name when one was given.
     */
    private void getChatroomMembers() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomid", roomId);
            jsonObject.put("live_id", live_id);
            jsonObject.put("accid", "");

            mHostInterface.startTcp(this, 25, 21, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            JSONArray array = obj.getJSONArray("list");
                            members.clear();
                            for (int i = 0; i < array.length(); i++) {
                                ChatRoomMemberEntity entity = new ChatRoomMemberEntity(array.getJSONObject(i));
                                if (entity.user_identity == 0) {
                                    teacheruid = entity.uid;
                                    if (TextUtils.isEmpty(teacherNameStr)) {
                                        teacherName.setText(entity.nick_name);
                                    } else {
                                        entity.nick_name = teacherNameStr;
                                    }
                                }
                                members.add(entity);
                                memberArray.put(entity.uid, entity);
                            }
                            if (userFragment != null) {
                                userFragment.update(members);
                            }
                            if (msgFragment != null) {
                                // The message list is redrawn after the member list changes, since
                                // message names are looked up through getNickname.
                                msgFragment.upData();
                            }
                            updateRoomName();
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

    private void updateRoomName() {
        // The title shows the course name and the current member count. fileName was set to "" in
        // initView when the intent had none.
        this.file_name.setText(getString(R.string.room_name_and_count, fileName, members.size()));
    }

    /**
     * Live streams use buffer strategy 1 and every other mode uses 3. Software decoding is used,
     * and the view's own pausing in the background is turned off because onPause and onResume
     * handle it.
     */
    private void headerViewSet(String headUrl, String type) {

        if (type.equals(media_live)) {
            mHeader_view.setBufferStrategy(1);
        } else {
            mHeader_view.setBufferStrategy(3);
        }
        mHeader_view.setMediaController(mMediaController);
        mHeader_view.setMediaType(type);
        mHeader_view.setHardwareDecoder(false);//不使用硬解
        mHeader_view.setPauseInBackground(false);
        mHeader_view.setVideoPath(headUrl);
        mHeader_view.requestFocus();
        mHeader_view.start();
    }

    /**
     * The main view gets the same setup as the teacher view, with its own address.
     */
    private void videoViewSet(String vedioUrl, String type) {
        if (type.equals(media_live)) {
            mVideo_view.setBufferStrategy(1);
        } else {
            mVideo_view.setBufferStrategy(3);
        }
        mVideo_view.setMediaController(mMediaController);
        mVideo_view.setMediaType(type);
        mVideo_view.setHardwareDecoder(false);//不使用硬解
        mVideo_view.setPauseInBackground(false);
        mVideo_view.setVideoPath(vedioUrl);
        mVideo_view.requestFocus();
        mVideo_view.start();
    }

    private void initView() {
        // The views are looked up and the pager is built here. setListener and every later call
        // depend on this, so it has to run before them.
        headerViewHeight = getResources().getDimensionPixelOffset(R.dimen.live_play_header_video_view_height);

        panel = findViewById(R.id.msgPanel);
        teacher_rl = findViewById(R.id.teacher_rl);
        board_ll = findViewById(R.id.board_ll);

        //student面板
        studentPanel = (LinearLayout) findViewById(R.id.student_panel);
        myRender = (AVChatSurfaceViewRenderer) findViewById(R.id.myRender);
        myRenderLayout = findViewById(R.id.myRender_layout);
        student_name = (TextView) findViewById(R.id.student_name);
        String realName = BaseData.getInstance(this).realName;
        String name = TextUtils.isEmpty(realName) ? BaseData.getInstance(this).nick_name : realName;
        student_name.setText(name);
        student_show = (ImageView) findViewById(R.id.student_show_ib);
        student_show.setOnClickListener(mUnDoubleClickListener);
        studentCameraTv = (TextView) findViewById(R.id.student_camera_tv);

        //teacher面板
        teacherName = (TextView) findViewById(R.id.teacher_name);
        teacherName.setText(teacherNameStr);
        speakMembers = (LinearLayout) findViewById(R.id.speak_members);
        chat_panel = (LinearLayout) findViewById(R.id.audio_chat_panel);
        tv_msg = (TextView) findViewById(R.id.tv_chat);
        tv_chatMember = (TextView) findViewById(R.id.tv_chatMember);
        tv_msg.setOnClickListener(mUnDoubleClickListener);
        tv_chatMember.setOnClickListener(mUnDoubleClickListener);
        msg_panel = (CustomViewPager) findViewById(R.id.msg_panel);
        // One-to-one classes and replays disable paging and show the record header. Group live
        // classes allow paging between the message and member pages.
        if (one_to_one || media_record.equals(media_type)) {
            msg_panel.setPagingEnabled(false);
            findViewById(R.id.type_live).setVisibility(View.GONE);
            findViewById(R.id.type_record).setVisibility(View.VISIBLE);
        } else {
            msg_panel.setPagingEnabled(true);
            findViewById(R.id.type_live).setVisibility(View.VISIBLE);
            findViewById(R.id.type_record).setVisibility(View.GONE);
        }

        msgFragment = new MsgFragment();
        userFragment = new UsersFragment();
        fragments.add(msgFragment);
        fragments.add(userFragment);
        msg_panel.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        msg_panel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case 0:
                        tv_msg.setTextColor(getResources().getColor(R.color.tab_select_orange_color));
                        tv_chatMember.setTextColor(Color.BLACK);
                        break;
                    case 1:
                        tv_msg.setTextColor(Color.BLACK);
                        tv_chatMember.setTextColor(getResources().getColor(
                                R.color.tab_select_orange_color));
                        break;
                }
            }
        });

        iv_buffer = (ImageView) findViewById(R.id.iv_video_buffer);
        tv_buffer = (TextView) findViewById(R.id.tv_video_buffer);
        tv_camera_layout = findViewById(R.id.tv_camera_layout);
        tv_camera = (TextView) findViewById(R.id.tv_camera);

        msgEdit = (TextView) findViewById(R.id.edit_msg);
        msgEdit.setOnClickListener(mUnDoubleClickListener);

        mHeader_ll = (LinearLayout) findViewById(R.id.header_ll);
        mVideo_view = (NEVideoView) findViewById(R.id.video_view);
        mHeader_view = (NEVideoView) findViewById(R.id.header_view);

        ImageButton imageButton = (ImageButton) findViewById(R.id.player_exit);
        imageButton.setOnClickListener(mUnDoubleClickListener);
        // Only the exit button's background drawable is made fully transparent, so the icon stays
        // visible.
        imageButton.getBackground().setAlpha(0);

        file_name = (TextView) findViewById(R.id.file_name);
        // A missing course name becomes "", so the title never shows the text null.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "";
        }
        file_name.setText(fileName);
        mBuffering_video = findViewById(R.id.buffering_video);//视频缓冲动画
        play_toolbar = findViewById(R.id.play_toolbar);

        mRl_header = (RelativeLayout) findViewById(R.id.rl_header);
        mHeader_show_ib = (ImageButton) findViewById(R.id.header_show_ib);
        mAttention_teacher_tv = (TextView) findViewById(R.id.attention_teacher_tv);
        mAnswer_question_rg = (RadioGroup) findViewById(R.id.answer_question_rg);
        mAnswer_question_rl = (RelativeLayout) findViewById(R.id.answer_question_rl);
        type = (TextView) findViewById(R.id.type);
        mAnswer_button = (Button) findViewById(R.id.answer_button);
        mCheck_box_ll = (LinearLayout) findViewById(R.id.check_box_ll);
        mHeader_show_ib.setOnClickListener(mUnDoubleClickListener);
        mAttention_teacher_tv.setOnClickListener(mUnDoubleClickListener);
        mAnswer_button.setOnClickListener(mUnDoubleClickListener);

        // The controller is created once here. enterRoom reuses it, since it only creates one when
        // this field is still null.
        if (mMediaController == null) {
            mMediaController = new NEMediaController(this);
        }
    }

    @Override
    public void onReportSpeaker(Map<String, Integer> speakers, int mixedEnergy) {
        // In one-to-one mode there are no linked speaker tiles, so volume reports are ignored.
        if (one_to_one) {
            return;
        }
        for (int i = 0; i < uids.size(); i++) {
            long uid = uids.get(i);
            String uid_accid = hashMap.get(uid);
            // Five bars are drawn for each speaker, and energy divided by 300, capped at 5, is
            // coloured orange. For example, 1000 gives 3 coloured bars and 2000 gives 6, which is
            // capped to 5. A speaker missing from the report keeps its previous bars.
            SpannableString string = new SpannableString("|||||");
            if (uid_accid != null && !TextUtils.isEmpty(uid_accid)) {
                Integer energy = speakers.get(uid_accid);
                if (energy == null) {
                    continue;
                }
                int normalizedEnergy = energy / 300;
                normalizedEnergy = normalizedEnergy >= 5 ? 5 : normalizedEnergy;
                string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.button_ok_orange_color)), 0, normalizedEnergy, 0);
            }
            // The tile is taken by index i and updated only when its tag equals the uid. If uids
            // and the tile order differ, that tile is skipped.
            View childView = chat_panel.getChildAt(i);
            if (childView != null && childView.getTag() != null) {
                long tagUid = (long) childView.getTag();
                if (uid == tagUid) {
                    ((TextView) childView.findViewById(R.id.speaker_volume)).setText(string);
                }
            }
        }
    }

    /**
     * The voice-room callbacks below have empty bodies, so those events do not change this screen.
     */
    @Override
    public void onDisconnectServer(int event) {
    }

    @Override
    public void onNetworkQuality(String s, int i, AVChatNetworkStats avChatNetworkStats) {

    }

    @Override
    public void onCallEstablished() {
    }

    @Override
    public void onDeviceEvent(int code, String s) {
    }

    @Override
    public void onJoinedChannel(int code, String audioFile, String LiveCapture, int delay) {
    }


    @Override
    public void onPause() {
        // Only views that are playing are paused, which is the same condition onResume checks
        // before restarting them.
        if (pauseInBackgroud) {
            if (mVideo_view.isPlaying()) {
                mVideo_view.pause();
            }

            if (mHeader_view.isPlaying()) {
                mHeader_view.pause();
            }
        }

        super.onPause();

    }

    @Override
    public void onLeaveChannel() {

    }

    @Override
    public void onLowStorageSpaceWarning(long l) {

    }

    @Override
    public void onConnectionTypeChanged(int i) {
    }

    @Override
    public void onAudioMixingEvent(int i) {

    }

    @Override
    public void onAVRecordingCompletion(String s, String s1) {

    }

    @Override
    public void onAudioRecordingCompletion(String s) {

    }

    @Override
    public void onLiveEvent(int i) {

    }

    @Override
    public void onFirstVideoFrameAvailable(String s) {

    }

    @Override
    public void onVideoFpsReported(String s, int i) {
    }

    @Override
    public void onTakeSnapshotResult(String s, boolean b, String s1) {

    }

    @Override
    public void onVideoFrameResolutionChanged(String s, int i, int i1, int i2) {

    }

    @Override
    public void onFirstVideoFrameRendered(String s) {

    }

    @Override
    public void onAudioDeviceChanged(int i) {

    }

    @Override
    public void onSessionStats(AVChatSessionStats avChatSessionStats) {

    }

    @Override
    public void onAudioMixingProgressUpdated(long l, long l1) {

    }

    /**
     * Both frame filter callbacks return false for every frame.
     */
    @Override
    public boolean onVideoFrameFilter(AVChatVideoFrame avChatVideoFrame, boolean b) {
        return false;
    }

    @Override
    public boolean onAudioFrameFilter(AVChatAudioFrame avChatAudioFrame) {
        return false;
    }

    @Override
    public void onProtocolIncompatible(int i) {

    }

    @Override
    public String getNickname(long uid) {
        // Names come from memberArray, which keeps every member ever loaded. A uid never seen
        // returns null.
        ChatRoomMemberEntity entity = memberArray.get(uid);
        if (entity != null) {
            return entity.nick_name;
        }
        return null;
    }

    /**
     * The pages are the fragments list, so page 0 is the message list and page 1 the member list.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * The receiver keeps its own connection flag, separate from the activity's isConnected. Only a
     * change from disconnected to connected calls netReconnect. For example, turning Wi-Fi off and
     * on again triggers one reconnect, while a broadcast that reports the same state does nothing.
     */
    private class NetBroadcastReceiver extends BroadcastReceiver {
        private boolean isConnected;

        public NetBroadcastReceiver() {
            isConnected = TcpClient.isNetConnected(PlayVideoActivity.this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is read again on each broadcast and compared with the last stored value,
            // so repeated broadcasts with no change are ignored.
            boolean connected = TcpClient.isNetConnected(PlayVideoActivity.this);
            if (connected != isConnected) {
                isConnected = connected;
                if (isConnected) {
                    netReconnect();
                }
            }
        }
    }
}
