/*
 * Shows a read-only, scrollable view of the stored conversation with one target, loaded once when
 * the screen is created and first scrolled to a position passed in the intent. The intent data is
 * read before the layout is set because initView reads the loaded list and that position. A
 * RecyclerView adapter packs message type and direction into one view type to pick a row layout.
 * It then hands each row to ViewHolder.setContent, which fills the time header, avatar, sender
 * name and a body specific to the message type. Voice files are fetched through DownloadFileTask,
 * which writes the local path back into the list and refreshes that row. Video downloads go
 * through FileCacheUtil, whose shared listener finds each row's progress view through
 * mVideoStateMap.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityChatRecordShowIntentData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatAlbumItemContentTextView;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatDateUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.PersonDBImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.VideoUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 聊天记录显示界面
 *
 */
public class ChatRecordShowActivity extends BaseTitleActivity {
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /**
     * Adapter index taken from the intent's selection; initView scrolls here after the adapter is
     * attached.
     */
    private int mPosition;
    /**
     * Target id as a string: parsed as a long for the person lookup, as an int for the group-card
     * lookup, and compared with "10000" when choosing an avatar.
     */
    private String mTargetId;
    private ChatTypeUtils.ChatType mChatType;
    private RecyclerView mChatRecyclerView;//列表
    /**
     * Starts empty and is replaced by initMessages. The adapter, every holder and both download
     * listeners index into this same list, so a list index is an adapter position.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();
    /**
     * Null when the person table has no row for the target; every check below treats null as "not
     * a service account".
     */
    PersonData personData;
    /**
     * Maps a messageId to the ChatVideoState view currently bound to that message, so download
     * progress reaches the visible row. handleVideoMessage keeps at most one key per view.
     */
    private HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();

    /**
     * The extra goes in under the key "IntentData", and getIntentData casts it to
     * ActivityChatRecordShowIntentData, so any other Serializable makes onCreate fail with a
     * ClassCastException.
     */
    public static void go(Activity context, Serializable intentData) {
        Intent intent = new Intent(context, ChatRecordShowActivity.class);
        intent.putExtra("IntentData", intentData);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads mMessageList.size() and mPosition.
        getIntentData();
        setContentView(R.layout.activity_chat_record_show);
        initView();
    }

    AudioManager mAudioManager = null;
    int maxVolume;

    /**
     * 初始化标题
     */
    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.chat_setting_search));
        setDefaultBack();
    }

    /**
     * Reads the selection, target id and chat type, loads the target's PersonData, then the
     * messages. A target id that is not numeric throws NumberFormatException here and the screen
     * does not open.
     */
    protected void getIntentData() {
        ActivityChatRecordShowIntentData intentData = (ActivityChatRecordShowIntentData) getIntent().getSerializableExtra("IntentData");
        mPosition = intentData.selection;
        mTargetId = intentData.uid_target;
        mChatType = intentData.chat_type;
        PersonDBImpl userDBCache = new PersonDBImpl(getApplicationContext());
        personData = userDBCache.get(Long.parseLong(mTargetId));
        initMessages();
    }

    /**
     * 初始化列表信息
     */
    private void initMessages() {
        // One-to-one chats use the per-user list; GROUP, FAMILY and CLASS all share the group
        // list. Any other type keeps the empty list, and the screen shows no rows.
        switch (mChatType) {
            case SINGLE:
                mMessageList = ChatUtils.getMessageListForUser(this, mTargetId);
                break;
            case GROUP:
            case FAMILY:
            case CLASS:
                mMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetId);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mChatRecyclerView = (RecyclerView) findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext());
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Runs before an adapter exists, with -1 when the list is empty; the
        // scrollToPosition(mPosition) after setAdapter sets the position actually used.
        mChatRecyclerView.scrollToPosition(mMessageList.size() - 1);
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {

            //布局类型 = 消息类型 * 10 + 方向（0为自己，1为对方）
            @Override
            public int getItemViewType(int position) {

                // Example: an image message (type 1) from the other side gives 1 * 10 + 1 = 11,
                // and one's own voice message (type 2) gives 20. onCreateViewHolder reverses this
                // with % 10 and / 10.
                return (mMessageList.get(position).messageType * 10) + ((mMessageList.get(position).bSelf) ? 0 : 1);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every message type that can occur in the list needs a case in the matching
                // switch; otherwise layoutId is still -1 when it is inflated.
                int layoutId = -1;
                int layoutDirection = viewType % 10;//是左侧还是右侧的布局
                // Example: view type 11 gives direction 1 and type 1, so row_received_picture is
                // chosen.
                viewType = viewType / 10;
                if (layoutDirection == 0) {//右侧（自己的布局）
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.row_sent_message;
                            break;
                        case 1:
                            layoutId = R.layout.row_sent_picture;
                            break;
                        case 2:
                            layoutId = R.layout.row_sent_voice;
                            break;
                        // Types 3, 7 and 9 share the share-card layout, and 5 and 6 share the
                        // album layout. setContent tells them apart and fills each differently.
                        case 3:
                        case 7:
                        case 9:
                            layoutId = R.layout.row_sent_share_message;
                            break;
                        case 4:
                            layoutId = R.layout.row_sent_video;
                            break;
                        case 5://相册分享
                        case 6://照片打包分享
                            layoutId = R.layout.row_sent_album_message;
                            break;
                    }
                } else {//左侧（别人的布局）
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.row_received_message;
                            break;
                        case 1:
                            layoutId = R.layout.row_received_picture;
                            break;
                        case 2:
                            layoutId = R.layout.row_received_voice;
                            break;
                        case 3:
                        case 7:
                            layoutId = R.layout.row_received_share_message;
                            break;
                        case 4:
                            layoutId = R.layout.row_received_video;
                            break;
                        case 5://相册分享
                        case 6://照片打包分享
                            layoutId = R.layout.row_received_album_message;
                            break;
                        case 9:
                            layoutId = R.layout.row_received_share_message;
                            break;
                        // This type has a layout only on the received side, and setContent's
                        // switch has no case for it, so only the layout's own content and the
                        // common header parts are shown.
                        case 16776961:
                            layoutId = R.layout.row_received_system_gift;
                            break;
                    }
                }
                // Inflating with the parent but attachToRoot false gives the row the parent's
                // layout params; RecyclerView attaches it itself.
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Holders are recycled, so setContent must set every visibility and text it may
                // have changed on an earlier bind.
                holder.setContent(mMessageList.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageList.size();
            }
        };

        mChatRecyclerView.setAdapter(mAdapter);
        mChatRecyclerView.scrollToPosition(mPosition);

        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Reads the maximum volume of the music stream once the view is built.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * 当消息为音频消息时，先下载音频文件
     *
     * @param url      音频地址
     * @param position 消息在列表中的位置
     */
    public void downloadFile(final String url, final int position) {
        // Null, empty and the literal text "null" are skipped with no feedback. The local name is
        // the last path segment without its extension. Example: "a/b/voice.amr" gives "/voice"
        // (the slash included), appended to the cache directory.
        if (url != null && !url.equals("") && !url.equals("null")) {
            DownloadFileTask task = new DownloadFileTask();
            String local = LocalCacheUtil.getImagePath(getApplicationContext());
            File file = new File(local);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the parent of the cache path
                // must already exist.
                file.mkdir();
            }
            int start = url.lastIndexOf('/');
            if (start < 0) {
                start = 0;
            }
            // If the last dot comes before the last slash (as in "x.y/voice"), or there is no dot,
            // the name runs to the end of the URL.
            int end = url.lastIndexOf('.');
            if (end < start) {
                end = url.length();
            }
            local = local + url.substring(start, end);

            // On success the path goes into the list item at the position captured when the
            // download started. The row is then rebound, and handleVoiceMessage takes its branch
            // with a local file instead of downloading again. A null result only shows a toast, so
            // the next bind of that row tries again.
            task.setDownloadListener(new DownloadFileTask.DownloadListener() {

                @Override
                public void result(String file_local) {
                    if (file_local == null) {
                        showMessage(R.string.tips_download_fail);
                        return;
                    }
                    mMessageList.get(position).file_local = file_local;
                    refreshListview(position);

                }

                @Override
                public void progress(int percent, long size, long bytesTotal) {
                }

            });

            // Runs asynchronously with the remote URL and the target local path as its two
            // arguments.
            task.execute(url, local);
        }
    }

    /**
     * 刷新列表
     */
    private void refreshListview(int position) {
        // Guards against a callback arriving before initView has created the adapter and list.
        if (mAdapter != null && mChatRecyclerView != null) {
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * One holder per row. Views a layout lacks come back null from findViewById, so most handlers
     * check for null before using them. Text, image, status, share-card and video views are routed
     * to this holder's click and long-click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ChatMsgInfo mMessage;
        private RelativeLayout mContentLayout;//消息内容
        private ImageView mAvatarView;//头像
        private TextView mNameText;//名字
        private TextView mTextView;//消息正文
        private ViewStub mViewStub;
        private TextView mTimeView;
        private ImageView mImageView;
        private ProgressBar mProgressView;//消息发送状态-进度条
        private ImageView mStatusView;//消息发送状态-重发按钮
        private Drawable mVoiceDrawable;

        //分享信息
        private RelativeLayout mShareLayout;
        private TextView mShareTitleText;//分享标题

        private TextureVideoView mVideoView;
        //消息来源提示
        private TextView mGroupTipText;
        private ChatVideoState mChatVideoState;

        public ViewHolder(View itemView) {
            super(itemView);
            mContentLayout = (RelativeLayout) itemView.findViewById(R.id.message_content);
            mAvatarView = (ImageView) itemView.findViewById(R.id.view_chat_detail_others_image);
            mTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
                mTextView.setOnLongClickListener(this);
            }
            mImageView = (ImageView) itemView.findViewById(R.id.iv_sendPicture);
            if (mImageView != null) {
                mImageView.setOnClickListener(this);
                mImageView.setOnLongClickListener(this);
            }
            mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mStatusView = (ImageView) itemView.findViewById(R.id.msg_status);
            if (mStatusView != null) {
                mStatusView.setOnClickListener(this);
            }
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub_time);
            mNameText = (TextView) itemView.findViewById(R.id.sender_name);

            mGroupTipText = (TextView) itemView.findViewById(R.id.tip_group_message);
            mShareTitleText = (TextView) itemView.findViewById(R.id.tv_chattitle);
            mShareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_chat_content);
            if (mShareLayout != null) {
                mShareLayout.setOnClickListener(this);
            }
            mVideoView = (TextureVideoView) itemView.findViewById(R.id.video_chatcontent);
            if (mVideoView != null) {
                mVideoView.setOnClickListener(this);
            }
            mChatVideoState = (ChatVideoState) itemView.findViewById(R.id.chat_video_progress);

        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Returning true consumes the long press, so no click is delivered after it.
         */
        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        /**
         * 填充内容
         *
         * @param message
         */
        public void setContent(ChatMsgInfo message) {
            // The source tip, time header, avatar, name, type-specific body and send status are
            // set in that order. System messages skip everything after the time header.
            mMessage = message;
            if (mGroupTipText != null) {
                // The tip is shown when the message has a nonzero source or the target is a
                // service account. Example: msgResource 1 with a service target shows the tip,
                // first set to the batch text and then replaced with the server text by the check
                // below.
                if ((mMessage.msgResource == 0) && (personData == null || personData.isService != 1)) {
                    mGroupTipText.setVisibility(View.GONE);
                } else {
                    mGroupTipText.setVisibility(View.VISIBLE);
                }
                if (mMessage.msgResource == 1) {
                    //班级群分发
                    mGroupTipText.setText(R.string.tips_msg_come_from_batch);
                } else if (mMessage.msgResource == 2) {
                    //服务器应答
                    mGroupTipText.setText(R.string.tips_msg_come_from_app_server);
                }
                if (personData != null && personData.isService == 1) {
                    //服务器应答
                    mGroupTipText.setText(R.string.tips_msg_come_from_app_server);
                }
            }
            //设置时间
            setTime();
            // A nonzero isSystem hides the whole content area, so only the time header set above
            // can appear for that row.
            if (mMessage.isSystem == 0) {
                mContentLayout.setVisibility(View.VISIBLE);
                //设置头像
                setAvatar();
                //如果是群聊，设置名称
                setName();
                //设置不同类型的内容
                switch (message.messageType) {
                    case 0:
                        handleTextMessage();
                        break;
                    case 1:
                        handleImageMessage();
                        break;
                    case 4:
                        handleVideoMessage();
                        break;
                    case 2:
                        handleVoiceMessage();
                        break;
                    case 7:
                        handleClassInfoMessage();
                        break;
                    case 5:
                    case 6:
                        handleAlbumMessage();
                        break;
                    case 3:
                    case 9:
                        handleShareMessage();
                        break;
                    default:
                        break;
                }
                // Only messages sent from this device carry a send status worth showing.
                if (mMessage.bSelf) {//本机发出去的消息，要显示一些发送状态
                    setSendMessageStatus();
                }
            } else {
                mContentLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 设置发送者姓名
         * 如果是群聊，设置一下
         */
        private void setName() {
            // Names are shown only for others' messages in group-type chats; in the single-chat
            // case the view may be absent, hence the null check.
            if (mMessage.bSelf || mChatType == ChatTypeUtils.ChatType.SINGLE) {
                if (mNameText != null) {
                    mNameText.setVisibility(View.GONE);
                }
                return;
            }
            mNameText.setVisibility(View.VISIBLE);

            // The group card is looked up first. If it equals the raw sender id, no card is set
            // and the user name is used instead. Any exception (for example a non-numeric sender)
            // falls back to the user name; if that also fails, the view keeps whatever text it
            // had.
            try {
                String name = DBCacheImpl.getUserGroupCard(Integer.parseInt(mTargetId), Long.parseLong(mMessage.senderName));
                if (name.equals(mMessage.senderName)) {
                    name = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                }
                mNameText.setText(name);
            } catch (Exception e) {
                try {
                    mNameText.setText(DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName)));
                } catch (Exception e2) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 设置消息时间
         */
        private void setTime() {
            // The ViewStub is inflated on first need and replaced by the TextView it produces.
            // Later binds of this holder only toggle that view's visibility.
            if (needDisplayTime(mMessage) && mViewStub != null) {
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                } else {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setText(ChatDateUtils.getRelativeTime(ChatRecordShowActivity.this, mMessage.sendTimeLong));
            } else {
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 是否需要显示时间
         *
         * @param message
         * @return
         */
        private boolean needDisplayTime(ChatMsgInfo message) {
            // Finds the message by equals in the shared list. The first message always gets a
            // header; later ones only when more than 180000 ms have passed since the previous one.
            // Example: 0 then 181000 shows it, while exactly 180000 does not.
            int position = mMessageList.indexOf(message);
            if (position == 0) {
                return true;
            }
            ChatMsgInfo prevMessage = mMessageList.get(position - 1);
            return (message.sendTimeLong - prevMessage.sendTimeLong) > 3 * 60 * 1000;//3分钟
        }

        /**
         * 设置自己和对方的头像
         */
        private void setAvatar() {
            // This target id and service-account senders both use the app logo instead of a
            // downloaded image.
            if (mTargetId.equals("10000")) {
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else if (personData != null && personData.isService == 1 && !mMessage.bSelf) {//服务号消息
                mAvatarView.setBackgroundResource(R.drawable.logo);
            } else {
                String avatarUrl = "";
                // One's own avatar comes from BaseData; when it is null or empty, avatarUrl stays
                // "" and that is what DisplayImage receives.
                if (mMessage.bSelf) {
                    if ((BaseData.getInstance(ChatRecordShowActivity.this).img != null)
                            && !TextUtils.isEmpty(BaseData.getInstance(ChatRecordShowActivity.this).img)) {
                        avatarUrl = BaseData.getInstance(ChatRecordShowActivity.this).img;
                    }
                } else {
                    // A sender name containing "t_" has its first two characters removed and the
                    // rest uppercased, and is looked up as a watch user. Any missing link in that
                    // chain leaves avatarUrl as "".
                    if (mMessage.senderName.contains("t_")) {
                        IMEIChild watchUser = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                        if (watchUser != null) {
                            PersonData tempData = watchUser.getPersonData();
                            if (tempData != null) {
                                avatarUrl = tempData.img_thumbnail;
                            }
                        }
                    } else {
                        // Other senders are parsed as numeric ids for a relation lookup; a parse
                        // or lookup failure is printed and the URL stays "".
                        try {
                            RelationData tempData = DBCacheImpl.getRelationData(Long
                                    .parseLong(mMessage.senderName));
                            if (tempData != null) {
                                avatarUrl = tempData.getPersonData().img_thumbnail;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                FileCacheForImage.DisplayImage(avatarUrl, mAvatarView, new FileCacheForImage.Options());
            }
        }

        /**
         * 填充文本消息内容
         */
        private void handleTextMessage() {
            // Turns expression codes in the text into a span sized for this TextView before
            // showing it.
            CharSequence span = CommonUtilsManager.getExpressionString(mMessage.content, mTextView);

            mTextView.setText(span);
        }

        /**
         * 专辑消息
         */
        private void handleAlbumMessage() {
            //显示图片
            FileCacheForImage.DisplayImage(mMessage.pictureUrl, mImageView, new FileCacheForImage.Options());
            //标题
            mShareTitleText.setText(mMessage.content);
            //内容

            if (mTextView instanceof ChatAlbumItemContentTextView) {
                // Only type 5 names longer than 7 characters are cut. Example: a 10-character name
                // "《ABCDEFGH》" keeps its first 6 characters and becomes "《ABCDE...》".
                if (mMessage.messageType == 5) {
                    if (mMessage.albumName.length() > 7) {
                        String string = mMessage.albumName.substring(0, 6) + "...》";
                        mTextView.setText(string);
                    } else {
                        mTextView.setText(mMessage.albumName);
                    }
                } else {
                    mTextView.setText(mMessage.albumName);
                }

            } else {
                mTextView.setText(mMessage.albumName);
            }
        }

        /**
         * 填充班级圈消息类型
         *
         */
        private void handleClassInfoMessage() {
            // Class-circle messages use the share-card layout: body text, optional title and an
            // image only when shareImg is not empty.
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.shareTitle);
            }
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options());
            }
        }

        /**
         * 填充图片消息类型
         *
         */
        private void handleImageMessage() {
            // With no local path the remote URL in content is used. A local path is preferred only
            // while its file still exists; otherwise the remote URL is used again.
            if (TextUtils.isEmpty(mMessage.file_local)) {//接收的消息图片
                FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
            } else {//自己发送的图片
                File file = new File(mMessage.file_local);
                if (file.exists()) {
                    FileCacheForImage.DisplayImage(mMessage.file_local, mImageView, new FileCacheForImage.Options());
                } else {
                    FileCacheForImage.DisplayImage(mMessage.content, mImageView, new FileCacheForImage.Options());
                }
            }
            // Replaces the click handler set in the constructor. The whole list goes to the
            // OccasionInfoUtil singleton, and only the row position is passed to ImgVideoActivity.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //保存状态
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    //跳转到查看图片的页面
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        /**
         * Registered with FileCacheUtil when a video download is started from this holder. On
         * completion every row whose content equals the finished URL is rebound, so
         * handleVideoMessage finds the cached file and plays it.
         */
        FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener() {

            @Override
            public void result(String url, String path) {
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content) && !StringFormatUtil.isStringEmpty(url)) {
                        if (mMessageList.get(i).content.equals(url)) {
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }

            }

            @Override
            public void progress(String url, float progress, long downloadedSize, long totalSize) {
                // progress is a fraction, so 0.42 becomes 42 percent. Values under 5 are ignored
                // because starting a download already shows 5. Rows whose message has no
                // ChatVideoState in the map are skipped.
                for (int i = 0; i < mMessageList.size(); i++) {
                    if (mMessageList.get(i).content.equals(url) && mVideoStateMap.get(mMessageList.get(i).messageId) != null) {
                        if (100 * progress >= 5) {
                            mVideoStateMap.get(mMessageList.get(i).messageId).setProgress((int) (100 * progress));
                        }
                    }
                }
            }
        };

        private void handleVoiceMessage() {
            // Shows the length followed by two apostrophes, e.g. 12 becomes "12''".
            mTextView.setText(mMessage.audioLength + "''");

            // Starts the voice download for this position and shows the static sound icon: on the
            // right of the text for one's own messages and on the left for others.
            if (TextUtils.isEmpty(mMessage.file_local)) {//本地文件不存在，先下载
                ChatRecordShowActivity.this.downloadFile(mMessage.content, getPosition());
                mVoiceDrawable = ChatRecordShowActivity.this.getApplicationContext().getResources().getDrawable(
                        mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l);
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null,
                        mMessage.bSelf ? mVoiceDrawable : null, null);
            }else {
                // isAudioPlay 1 selects the voice drawables, others the static sound icons, again
                // placed on the sender's side.
                if (mMessage.bSelf) {
                    mVoiceDrawable = ChatRecordShowActivity.this.getApplicationContext().getResources().getDrawable(
                            mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_r : R.drawable.chat_sound_r);
                } else {
                    mVoiceDrawable = ChatRecordShowActivity.this.getApplicationContext().getResources().getDrawable(
                            mMessage.isAudioPlay == 1 ? R.drawable.chat_voice_l : R.drawable.chat_sound_l);
                }
                mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : mVoiceDrawable, null,
                        mMessage.bSelf ? mVoiceDrawable : null, null);
                mVoiceDrawable.clearColorFilter();
                // The animation starts only for a playing message whose drawable is an
                // AnimationDrawable, and it is stopped otherwise so a recycled row does not keep
                // animating.
                if (mVoiceDrawable instanceof AnimationDrawable) {
                    // 在这儿开始动画
                    AnimationDrawable mAudioAnimation = (AnimationDrawable) mVoiceDrawable;
                    if (mMessage.isAudioPlay == 1) {
                        mAudioAnimation.start();
                    } else {
                        // 清除动画
                        mAudioAnimation.stop();
                    }
                }
            }
        }

        /**
         * 填充分享消息内容
         *
         */
        private void handleShareMessage() {
            // Share cards: body from content, title from shareTitle when the layout has one, and
            // an image only when shareImg is set.
            mTextView.setText(mMessage.content);
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.shareTitle);
            }
            if (!TextUtils.isEmpty(mMessage.shareImg)) {
                // The default image is shown while loading and again on failure, and replaced by
                // the bitmap when the download completes.
                FileCacheForImage.DownloadImage(mMessage.shareImg, mImageView, new FileCacheForImage.ImageCacheListener() {
                    @Override
                    public void onStarted(View view, String path) {
                        mImageView.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
                    }

                    @Override
                    public void onFailed(View view, String path) {
                        mImageView.setImageBitmap(
                                BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
                    }

                    @Override
                    public void onCompleted(View view, Bitmap bitmap, String url, String path) {
                        mImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }

        /**
         * 填充视频消息类型
         *
         */
        private void handleVideoMessage() {
            // A recycled holder's ChatVideoState may still be mapped to the message it showed
            // before. Removing every entry with this view before adding the new one keeps progress
            // updates from drawing on a row that now shows another message.
            mVideoStateMap.values().removeAll(Collections.singleton(mChatVideoState));
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            // An empty file_local is the received-message path, where the video only exists
            // remotely under content.
            if (TextUtils.isEmpty(mMessage.file_local)) {//接收到的消息
                // 调整图片显示尺寸和视频尺寸一致
                ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
                // The height becomes three quarters of the width, e.g. 400 gives 300. The same
                // LayoutParams object is then given to both the preview image and the video view.
                layoutParams.height = layoutParams.width * 3 / 4;
                mImageView.setLayoutParams(layoutParams);
                mVideoView.setLayoutParams(layoutParams);

                // A null path means the video is not cached yet, so the preview and a play state
                // are shown until the user taps.
                String localpath = FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content);
                if (localpath == null) {//如果还未下载
                    mChatVideoState.setVisibility(View.VISIBLE);
                    mChatVideoState.setState(ChatVideoState.STATE_PLAY);
                    mImageView.setVisibility(View.VISIBLE);
                    FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                    // 下载视频及页面刷新
                    mImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts a download only if one is not already running for this URL.
                            // It then registers the listener and shows 5 percent at once.
                            boolean isDown = FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content);
                            if (!isDown) {
                                //开始下载
                                FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                FileCacheUtil.addDownloadListener(downloadListener);
                                mChatVideoState.setProgress(5);
                            }
                        }
                    });

                    mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                } else {//本地已经存在
                    // The video is already cached: the overlays are hidden and it plays from the
                    // cached path.
                    mChatVideoState.setVisibility(View.GONE);
                    mImageView.setVisibility(View.GONE);
                    mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this,
                            mMessage.content));
                    mVideoView.start();
                }

            } else {//自己发送的消息
                // 调整图片显示尺寸和视频尺寸一致
                ViewGroup.LayoutParams layoutParams = mVideoView.getLayoutParams();
                layoutParams.height = layoutParams.width * 3 / 4;
                mVideoView.setLayoutParams(layoutParams);
                mImageView.setLayoutParams(layoutParams);
                // One's own video: the local file decides whether the send status can be shown on
                // top of it.
                File file = new File(mMessage.file_local);
                if (file.exists()) {//视频文件已经存在
                    // Status 3 shows the fail overlay, status 1 shows progress at 5 percent, and
                    // any other status hides both.
                    if (mMessage.status == 3) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.VISIBLE);
                        mChatVideoState.setState(ChatVideoState.STATE_FAIL);
                    } else if (mMessage.status == 1) {
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                        mChatVideoState.setProgress(5);
                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {
                        mChatVideoState.setVisibility(View.GONE);
                        mContentLayout.findViewById(R.id.chat_video_set_fail).setVisibility(View.GONE);
                    }

                    // Only status 2 plays the file inline; any other status shows its first frame
                    // as a still image.
                    if (mMessage.status == 2) {
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(mMessage.file_local);
                        mVideoView.start();
                    } else {//显示视频首帧
                        mImageView.setVisibility(View.VISIBLE);
                        mImageView.setImageBitmap(VideoUtil.getVideoFirstFrame(mMessage.file_local));
                    }
                } else {//视频文件已经不存在，尝试去下载视频文件  or  下载原文件
                    // The local file is gone, so the video is handled like a received one, using
                    // the cached or downloadable copy under content.
                    String localpath = FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this, mMessage.content);
                    if (localpath == null) {//如果还未下载
                        mChatVideoState.setVisibility(View.VISIBLE);
                        mImageView.setVisibility(View.VISIBLE);
                        mChatVideoState.setState(ChatVideoState.STATE_PLAY);
                        FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                        // 下载视频及页面刷新
                        mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                boolean isDown = FileCacheUtil.fileDowning(ChatRecordShowActivity.this, mMessage.content);
                                if (!isDown) {
                                    //开始下载
                                    FileCacheUtil.DownloadFile(ChatRecordShowActivity.this, mMessage.content);
                                    FileCacheUtil.addDownloadListener(downloadListener);
                                    mChatVideoState.setProgress(5);
                                }

                            }
                        });

                        mChatVideoState = mVideoStateMap.get(mMessage.messageId);
                    } else {//本地已经存在
                        mChatVideoState.setVisibility(View.GONE);
                        mImageView.setVisibility(View.GONE);
                        mVideoView.setVideoPath(FileCacheUtil.getDownloadFilePath(ChatRecordShowActivity.this,
                                mMessage.content));
                        mVideoView.start();
                    }
                }
            }

            // Replaces the constructor's click handler. Like images, the list goes through the
            // OccasionInfoUtil singleton and only the position goes to ImgVideoActivity.
            mVideoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //保存状态
                    OccasionInfoUtil.getInstance().setMessageList(mMessageList);
                    //跳转到查看图片的页面
                    ImgVideoActivity.go(ChatRecordShowActivity.this, getPosition());
                }
            });
        }

        /**
         * 发送消息状态UI显示
         */
        private void setSendMessageStatus() {
            // Status 0 and 1 show the progress bar, 3 shows the retry icon, and 2 hides both. Any
            // other value leaves these views as the previous bind left them.
            switch (mMessage.status) {
                case 0:
                case 1://发送中
                    //隐藏叉号
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    //显示进度条
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3://发送失败
                    //显示叉号
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.VISIBLE);
                    }
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
                case 2://发送成功
                    //隐藏叉号
                    if (mStatusView != null) {
                        mStatusView.setVisibility(View.GONE);
                    }
                    if (mProgressView != null) {
                        mProgressView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }
}
