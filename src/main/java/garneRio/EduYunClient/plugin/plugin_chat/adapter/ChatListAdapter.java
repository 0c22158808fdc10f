/*
 * Binds a chat's ChatMsgInfo list to a RecyclerView. getItemViewType encodes each message's type
 * and side, onCreateViewHolder decodes that into a row layout, and each ViewHolder looks up
 * whichever views that layout has and fills them in setContent according to the message type. Taps
 * go back through the adapter to resend through ChatActivity, to play or fetch voice files, or to
 * open the shared viewer. The holders, the upload and download listeners and the voice player all
 * share the message list, the single MediaPlayer with its playing message, and a map from message
 * id to the video progress view bound for it. Upload and download events arrive only between the
 * matching add and remove calls.
 */
package garneRio.EduYunClient.plugin.plugin_chat.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ImgVideoActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatDateUtils;
import garneRio.EduYunClient.plugin.plugin_chat.utils.Chat_Upload_nonblocking;
import garneRio.EduYunClient.plugin.plugin_chat.utils.DownloadFileTask;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.person.IMEIChild;
import garneRio.EduYunClient.support.db.dbdata.person.RelationData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * The messages of a chat. Rows are chosen as in the chat record screen (view type = message type
 * * 10 + side, 0 mine and 1 the other party's). On top of showing them it resends a failed
 * message when its red mark is tapped, plays voice messages (downloading them first), opens
 * pictures and videos in the viewer and follows video downloads and uploads.
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    private final Context mContext;
    private final ChatActivity mActivity;
    /**
     * Compared with "10000" for the avatar and parsed as an int group id for member names; a
     * non-numeric value makes setName fall back to the raw sender name.
     */
    private final String mTargetId;
    private final RecyclerView mRecyclerView;
    private List<ChatMsgInfo> mMessageList;
    private final ChatTypeUtils.ChatType mChatType;
    /**
     * When true, the other party's avatar is the logo and the group tip shows the app-server text
     * even for ordinary messages.
     */
    private final boolean mIsService;
    private final int mIdentityType;
    private final int mClassID;
    /**
     * Maps a message id to the progress view of the holder currently showing that video, so
     * download progress can reach the right row. handleVideoMessage drops a view's old entry
     * before adding the new one.
     */
    private final HashMap<Long, ChatVideoState> mVideoStateMap = new HashMap<>();
    private boolean mSendLoadImg;
    /**
     * At most one voice plays at a time. mPlayingMessage is the message whose row shows the
     * playing animation, and stopPlayVoice clears it.
     */
    private MediaPlayer mPlayer;
    private ChatMsgInfo mPlayingMessage;

    public ChatListAdapter(Context context, ChatActivity activity, String targetId, RecyclerView recyclerView,
                           List<ChatMsgInfo> messageList, ChatTypeUtils.ChatType chatType, boolean isService,
                           int identityType, int classID) {
        mContext = context;
        mActivity = activity;
        mTargetId = targetId;
        mRecyclerView = recyclerView;
        // The list reference is kept as given, so changes the activity makes to the same list
        // object appear after a notify call.
        mMessageList = messageList;
        mChatType = chatType;
        mIsService = isService;
        mIdentityType = identityType;
        mClassID = classID;
    }

    /**
     * The chat reloads its list on resume and may hand over a new list object.
     */
    public void notifyDataChange(List<ChatMsgInfo> messageList) {
        // Holders and listeners read mMessageList on every call, so swapping the reference is
        // enough. The full refresh then rebinds every row.
        mMessageList = messageList;
        notifyDataSetChanged();
    }

    /**
     * Set after pictures were picked to send: their rows show the local file until the upload is
     * done.
     */
    public void setSendLoadImg(boolean sendLoadImg) {
        mSendLoadImg = sendLoadImg;
    }

    private final Chat_Upload_nonblocking.UploadListener mUploadListener = new Chat_Upload_nonblocking.UploadListener() {
        @Override
        public void onUploadState(ChatMsgInfo msg, boolean finished) {
            // A message that is no longer in the current list gives -1, and no row is refreshed.
            int index = mMessageList.indexOf(msg);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
    };

    private final FileCacheUtil.onDownloadListener mDownloadListener = new FileCacheUtil.onDownloadListener() {
        @Override
        public void result(String url, String path) {
            // Downloads are keyed by URL, which is the message content. Every row whose content
            // equals the finished URL is rebound, which lets a video row look up the downloaded
            // path again.
            for (int i = 0; i < mMessageList.size(); i++) {
                if (!StringFormatUtil.isStringEmpty(mMessageList.get(i).content) && !StringFormatUtil.isStringEmpty(url)
                        && mMessageList.get(i).content.equals(url)) {
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public void progress(String url, float progress, long downloadedSize, long totalSize) {
            for (int i = 0; i < mMessageList.size(); i++) {
                ChatMsgInfo msg = mMessageList.get(i);
                // The fraction is scaled to a percentage for the progress view registered under
                // that message, e.g. 0.37 becomes 37. Rows with no bound video view are skipped.
                if (msg.content != null && msg.content.equals(url) && mVideoStateMap.get(msg.messageId) != null) {
                    mVideoStateMap.get(msg.messageId).setProgress((int) (100 * progress));
                }
            }
        }
    };

    public void addUploadListener() {
        Chat_Upload_nonblocking.addUploadListener(mUploadListener);
    }

    public void removeUploadListener() {
        Chat_Upload_nonblocking.removeUploadListener(mUploadListener);
    }

    public void addDownloadListener() {
        FileCacheUtil.addDownloadListener(mDownloadListener);
    }

    public void removeDownloadListener() {
        FileCacheUtil.removeDownloadListener(mDownloadListener);
    }

    /**
     * Stops the voice being played, if any, and marks no message as playing.
     */
    public void stopPlayVoice() {
        if (mPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in states such as after a failed
                // prepare. It is caught so that release still runs and the field is cleared.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
        // The row that was playing is rebound so its animation stops; isAudioPlay 0 selects the
        // still icon in handleVoiceMessage.
        if (mPlayingMessage != null) {
            mPlayingMessage.isAudioPlay = 0;
            int index = mMessageList.indexOf(mPlayingMessage);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }
        mPlayingMessage = null;
        // The activity is notified on every call, including when nothing was playing.
        mActivity.stoPlay();
    }

    private void playVoice(final ChatMsgInfo message) {
        // Tapping the message that is already playing works as a toggle. same is computed before
        // stopPlayVoice clears mPlayingMessage, and the method then returns without restarting.
        boolean same = message == mPlayingMessage;
        stopPlayVoice();
        if (same || TextUtils.isEmpty(message.file_local)) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(message.file_local);
            // Natural completion runs the same cleanup as a manual stop, which resets the row's
            // icon.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            // prepare reads the local file synchronously before start.
            mPlayer.prepare();
            mPlayer.start();
            // mPlayingMessage is set only after start succeeds. On any failure the catch calls
            // stopPlayVoice, which releases the half-built player while leaving the message's row
            // untouched.
            mPlayingMessage = message;
            message.isAudioPlay = 1;
            int index = mMessageList.indexOf(message);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayVoice();
        }
    }

    private void downloadVoice(final ChatMsgInfo message) {
        String url = message.content;
        // The literal text "null" is treated like an empty URL.
        if (url == null || url.equals("") || url.equals("null")) {
            return;
        }
        // Voice files go into the image cache directory, which is created on first use.
        String local = LocalCacheUtil.getImagePath(mContext.getApplicationContext());
        File dir = new File(local);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name runs from the last '/' (included) up to the last '.'. For example, content
        // "a/b/x123.amr" yields the cache path plus "/x123". Without a '/', start is 0. If the dot
        // is missing or comes before the slash, everything from the slash on is kept.
        int start = Math.max(url.lastIndexOf('/'), 0);
        int end = url.lastIndexOf('.');
        local = local + (end > start ? url.substring(start, end) : url.substring(start));
        DownloadFileTask task = new DownloadFileTask();
        task.setDownloadListener(new DownloadFileTask.DownloadListener() {
            @Override
            public void result(String file_local) {
                // A null path means the download failed. The message keeps no local file, so a
                // later tap, or a rebind of a received voice row, tries again.
                if (file_local == null) {
                    mActivity.showMessage(R.string.tips_download_fail);
                    return;
                }
                // Only the path is stored and playback does not start, so a further tap on the
                // bubble plays it.
                message.file_local = file_local;
                int index = mMessageList.indexOf(message);
                if (index >= 0) {
                    notifyItemChanged(index);
                }
            }

            @Override
            public void progress(int percent, long size, long bytesTotal) {
            }
        });
        task.execute(url, local);
    }

    @Override
    public int getItemViewType(int position) {
        ChatMsgInfo message = mMessageList.get(position);
        // For example, a received voice message (type 2) gives 21 and a sent picture (type 1)
        // gives 10.
        return message.messageType * 10 + (message.bSelf ? 0 : 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: 21 gives side 1 and type 2. Types 3, 7 and 9 share the share
        // layout, 5 and 6 share the album layout, and any other type falls back to the plain text
        // row.
        int side = viewType % 10;
        int type = viewType / 10;
        int layoutId;
        if (side == 0) {
            switch (type) {
                case 1:
                    layoutId = R.layout.row_sent_picture;
                    break;
                case 2:
                    layoutId = R.layout.row_sent_voice;
                    break;
                case 3:
                case 7:
                case 9:
                    layoutId = R.layout.row_sent_share_message;
                    break;
                case 4:
                    layoutId = R.layout.row_sent_video;
                    break;
                case 5:
                case 6:
                    layoutId = R.layout.row_sent_album_message;
                    break;
                default:
                    layoutId = R.layout.row_sent_message;
                    break;
            }
        } else {
            switch (type) {
                case 1:
                    layoutId = R.layout.row_received_picture;
                    break;
                case 2:
                    layoutId = R.layout.row_received_voice;
                    break;
                case 3:
                case 7:
                case 9:
                    layoutId = R.layout.row_received_share_message;
                    break;
                case 4:
                    layoutId = R.layout.row_received_video;
                    break;
                case 5:
                case 6:
                    layoutId = R.layout.row_received_album_message;
                    break;
                // This case exists only on the received side; a sent message of that type gets the
                // plain sent text row.
                case 16776961:
                    layoutId = R.layout.row_received_system_gift;
                    break;
                default:
                    layoutId = R.layout.row_received_message;
                    break;
            }
        }
        // The parent is passed for layout params without attaching, because RecyclerView attaches
        // rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setContent(mMessageList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mMessageList == null ? 0 : mMessageList.size();
    }

    /**
     * One holder for every row layout; views a layout lacks are null and left alone.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ChatMsgInfo mMessage;
        private final RelativeLayout mContentLayout;
        private final ImageView mAvatarView;
        private final TextView mNameText;
        private final TextView mTextView;
        private final ViewStub mViewStub;
        private TextView mTimeView;
        private final ImageView mImageView;
        private final ProgressBar mProgressView;
        private final ImageView mStatusView;
        private final TextView mShareTitleText;
        private final RelativeLayout mShareLayout;
        private final TextureVideoView mVideoView;
        private final TextView mGroupTipText;
        private final ChatVideoState mChatVideoState;

        ViewHolder(View itemView) {
            super(itemView);
            mContentLayout = (RelativeLayout) itemView.findViewById(R.id.message_content);
            mAvatarView = (ImageView) itemView.findViewById(R.id.view_chat_detail_others_image);
            mTextView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            mImageView = (ImageView) itemView.findViewById(R.id.iv_sendPicture);
            mProgressView = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mStatusView = (ImageView) itemView.findViewById(R.id.msg_status);
            mViewStub = (ViewStub) itemView.findViewById(R.id.stub_time);
            mNameText = (TextView) itemView.findViewById(R.id.sender_name);
            mGroupTipText = (TextView) itemView.findViewById(R.id.tip_group_message);
            mShareTitleText = (TextView) itemView.findViewById(R.id.tv_chattitle);
            mShareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_chat_content);
            mVideoView = (TextureVideoView) itemView.findViewById(R.id.video_chatcontent);
            mChatVideoState = (ChatVideoState) itemView.findViewById(R.id.chat_video_progress);
            // Only the status mark and the text view use this holder as click listener. Other
            // views get their own listeners on each bind.
            if (mStatusView != null) {
                mStatusView.setOnClickListener(this);
            }
            if (mTextView != null) {
                mTextView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive before the first bind.
            if (mMessage == null) {
                return;
            }
            if (v == mStatusView) {
                resend(mMessage);
            } else if (v == mTextView && mMessage.messageType == 2) {
                if (TextUtils.isEmpty(mMessage.file_local)) {
                    downloadVoice(mMessage);
                } else {
                    playVoice(mMessage);
                }
            }
        }

        void setContent(ChatMsgInfo message) {
            mMessage = message;
            if (mGroupTipText != null) {
                // Hidden only for ordinary messages (msgResource 0) outside a service chat. For
                // example, msgResource 1 shows the batch text, and a service chat with msgResource
                // 0 shows the app-server text.
                mGroupTipText.setVisibility(message.msgResource == 0 && !mIsService ? View.GONE : View.VISIBLE);
                if (message.msgResource == 1) {
                    mGroupTipText.setText(R.string.tips_msg_come_from_batch);
                } else if (message.msgResource == 2 || mIsService) {
                    mGroupTipText.setText(R.string.tips_msg_come_from_app_server);
                }
            }
            // setTime runs before the system branch, so for a system message the same view may
            // first get the time and then be overwritten with the message content.
            setTime();
            // A system message shows only its text in the time slot and hides the bubble. The stub
            // is inflated here if setTime did not already do so.
            if (message.isSystem != 0) {
                mContentLayout.setVisibility(View.GONE);
                if (mTimeView != null) {
                    mTimeView.setVisibility(View.VISIBLE);
                    mTimeView.setText(message.content);
                } else if (mViewStub != null) {
                    mTimeView = (TextView) mViewStub.inflate();
                    mTimeView.setText(message.content);
                }
                return;
            }
            // A recycled holder may have hidden the bubble for a system message, so it is shown
            // again.
            mContentLayout.setVisibility(View.VISIBLE);
            setAvatar();
            setName();
            switch (message.messageType) {
                case 1:
                    handleImageMessage();
                    break;
                case 2:
                    handleVoiceMessage();
                    break;
                case 4:
                    handleVideoMessage();
                    break;
                case 5:
                case 6:
                    handleAlbumMessage();
                    break;
                case 3:
                case 7:
                case 9:
                    handleShareMessage();
                    break;
                default:
                    if (mTextView != null) {
                        mTextView.setText(CommonUtilsManager.getExpressionString(message.content, mTextView));
                    }
                    break;
            }
            // Only sent rows update the spinner and failure mark; received rows leave those views
            // as the layout has them.
            if (message.bSelf) {
                setSendMessageStatus();
            }
        }

        private void setTime() {
            // A header is shown for the first row, for a message missing from the list (-1), or
            // after a gap of more than 3 minutes (180000 ms). For example, 10:00:00 and then
            // 10:02:59 share a header, while 10:03:01 gets its own. The position <= 0 check also
            // keeps get(position - 1) in range.
            int position = mMessageList.indexOf(mMessage);
            boolean show = position <= 0
                    || mMessage.sendTimeLong - mMessageList.get(position - 1).sendTimeLong > 3 * 60 * 1000;
            if (show && mViewStub != null) {
                // A ViewStub can be inflated only once, so the inflated view is kept in mTimeView
                // and reused on every rebind.
                if (mTimeView == null) {
                    mTimeView = (TextView) mViewStub.inflate();
                }
                mTimeView.setVisibility(View.VISIBLE);
                mTimeView.setText(ChatDateUtils.getRelativeTime(mContext, mMessage.sendTimeLong));
            } else if (mTimeView != null) {
                mTimeView.setVisibility(View.GONE);
            }
        }

        private void setAvatar() {
            if (mAvatarView == null) {
                return;
            }
            // Target "10000", and the other party in a service chat, both get the logo as
            // background with no image drawable.
            if (mTargetId.equals("10000") || (mIsService && !mMessage.bSelf)) {
                mAvatarView.setImageDrawable(null);
                mAvatarView.setBackgroundResource(R.drawable.logo);
                return;
            }
            String avatarUrl = "";
            if (mMessage.bSelf) {
                BaseData baseData = BaseData.getInstance(mContext);
                avatarUrl = TextUtils.isEmpty(baseData.img) ? "" : baseData.img;
            } else if (mMessage.senderName != null && mMessage.senderName.contains("t_")) {
                IMEIChild watchUser = DBCacheImpl.getWatchUser(mMessage.senderName.substring(2).toUpperCase(Locale.getDefault()));
                if (watchUser != null && watchUser.getPersonData() != null) {
                    avatarUrl = watchUser.getPersonData().img_thumbnail;
                }
            } else {
                // Otherwise the sender name is parsed as a numeric uid. A non-numeric name leaves
                // the avatar URL empty.
                try {
                    RelationData relation = DBCacheImpl.getRelationData(Long.parseLong(mMessage.senderName));
                    if (relation != null && relation.getPersonData() != null) {
                        avatarUrl = relation.getPersonData().img_thumbnail;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FileCacheForImage.DisplayImage(avatarUrl, mAvatarView, new FileCacheForImage.Options());
            mAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Your own avatar opens your own user centre. A non-numeric sender name
                        // throws, and the tap does nothing.
                        long uid = mMessage.bSelf ? BaseData.getInstance(mContext).uid : Long.parseLong(mMessage.senderName);
                        HostImpl.getHostInterface(mActivity).goUserCenterActivity(mActivity, uid);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void setName() {
            if (mNameText == null) {
                return;
            }
            // Names are shown only for other people's messages in chats other than SINGLE.
            if (mMessage.bSelf || mChatType == ChatTypeUtils.ChatType.SINGLE) {
                mNameText.setVisibility(View.GONE);
                return;
            }
            mNameText.setVisibility(View.VISIBLE);
            try {
                // The group card is tried first. When it equals the raw sender id, the plain user
                // name is used instead. Any failure, such as a non-numeric target or sender, falls
                // back to the raw sender name.
                String name = DBCacheImpl.getUserGroupCard(Integer.parseInt(mTargetId), Long.parseLong(mMessage.senderName));
                if (name.equals(mMessage.senderName)) {
                    name = DBCacheImpl.getUserName(Long.parseLong(mMessage.senderName));
                }
                mNameText.setText(name);
            } catch (Exception e) {
                mNameText.setText(mMessage.senderName);
            }
        }

        private void openViewer() {
            // The whole list is handed to the OccasionInfoUtil singleton before the viewer starts,
            // together with the tapped row's adapter position.
            OccasionInfoUtil.getInstance().setMessageList(mMessageList);
            ImgVideoActivity.go(mActivity, getAdapterPosition());
        }

        private void handleImageMessage() {
            if (mImageView == null) {
                return;
            }
            // The local file is used only if it exists and the row is your own or pictures are
            // being sent. Received pictures otherwise load from the content URL.
            boolean local = !TextUtils.isEmpty(mMessage.file_local) && new File(mMessage.file_local).exists()
                    && (mSendLoadImg || mMessage.bSelf);
            FileCacheForImage.DisplayImage(local ? mMessage.file_local : mMessage.content, mImageView, new FileCacheForImage.Options());
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openViewer();
                }
            });
        }

        private void handleVoiceMessage() {
            if (mTextView == null) {
                return;
            }
            // Shows audioLength followed by two apostrophes, e.g. 7 gives 7''.
            mTextView.setText(mMessage.audioLength + "''");
            int res;
            if (mMessage.isAudioPlay == 1) {
                res = mMessage.bSelf ? R.drawable.chat_voice_r : R.drawable.chat_voice_l;
            } else {
                res = mMessage.bSelf ? R.drawable.chat_sound_r : R.drawable.chat_sound_l;
            }
            Drawable drawable = mContext.getResources().getDrawable(res);
            // The icon sits to the right of sent bubbles and to the left of received ones.
            mTextView.setCompoundDrawablesWithIntrinsicBounds(mMessage.bSelf ? null : drawable, null, mMessage.bSelf ? drawable : null, null);
            // Only animated drawables are started or stopped, following isAudioPlay on each bind.
            if (drawable instanceof AnimationDrawable) {
                if (mMessage.isAudioPlay == 1) {
                    ((AnimationDrawable) drawable).start();
                } else {
                    ((AnimationDrawable) drawable).stop();
                }
            }
            // A received voice is fetched as soon as its row is bound. A sent voice with no local
            // file is not downloaded here.
            if (TextUtils.isEmpty(mMessage.file_local) && !mMessage.bSelf) {
                downloadVoice(mMessage);
            }
        }

        private void handleShareMessage() {
            if (mTextView != null) {
                mTextView.setText(mMessage.content);
            }
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.shareTitle);
            }
            if (mImageView != null && !TextUtils.isEmpty(mMessage.shareImg)) {
                FileCacheForImage.DisplayImage(mMessage.shareImg, mImageView, new FileCacheForImage.Options());
            }
        }

        private void handleAlbumMessage() {
            if (mImageView != null) {
                FileCacheForImage.DisplayImage(mMessage.pictureUrl, mImageView, new FileCacheForImage.Options());
            }
            if (mShareTitleText != null) {
                mShareTitleText.setText(mMessage.content);
            }
            if (mTextView != null) {
                mTextView.setText(mMessage.albumName);
            }
        }

        private void handleVideoMessage() {
            if (mImageView == null || mVideoView == null || mChatVideoState == null) {
                return;
            }
            // A recycled holder may still be registered under an earlier message id. That entry is
            // dropped so progress for the old message no longer moves this view.
            mVideoStateMap.values().remove(mChatVideoState);
            mVideoStateMap.put(mMessage.messageId, mChatVideoState);
            View fail = mContentLayout.findViewById(R.id.chat_video_set_fail);
            if (fail != null) {
                fail.setVisibility(View.GONE);
            }
            // An existing local file is preferred. For a received video, the path FileCacheUtil
            // gives for the content URL is used otherwise, and the code treats null as not yet
            // downloaded.
            String playPath = null;
            if (!TextUtils.isEmpty(mMessage.file_local) && new File(mMessage.file_local).exists()) {
                playPath = mMessage.file_local;
            } else if (!mMessage.bSelf) {
                playPath = FileCacheUtil.getDownloadFilePath(mContext, mMessage.content);
            }
            // Status values match setSendMessageStatus: 0 and 1 mean sending and 3 means failed. A
            // sending video starts its bar at 5. The bar is hidden only when a playable path
            // exists and no send state applies.
            if (mMessage.bSelf && (mMessage.status == 0 || mMessage.status == 1)) {
                mChatVideoState.setVisibility(View.VISIBLE);
                mChatVideoState.setProgress(5);
            } else if (mMessage.bSelf && mMessage.status == 3) {
                mChatVideoState.setVisibility(View.VISIBLE);
                mChatVideoState.setState(ChatVideoState.STATE_FAIL);
                if (fail != null) {
                    fail.setVisibility(View.VISIBLE);
                }
            } else if (playPath == null) {
                mChatVideoState.setVisibility(View.VISIBLE);
                mChatVideoState.setState(ChatVideoState.STATE_PLAY);
            } else {
                mChatVideoState.setVisibility(View.GONE);
            }
            // Without a playable file the preview image is shown. Tapping it starts the download
            // for a received video unless one is already running. Progress then arrives through
            // mDownloadListener, keyed by message id.
            if (playPath == null) {
                mImageView.setVisibility(View.VISIBLE);
                FileCacheForImage.DisplayImage(mMessage.preview, mImageView, new FileCacheForImage.Options());
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mMessage.bSelf && !FileCacheUtil.fileDowning(mContext, mMessage.content)) {
                            FileCacheUtil.DownloadFile(mContext, mMessage.content);
                            mChatVideoState.setProgress(5);
                        }
                    }
                });
            } else {
                mImageView.setVisibility(View.GONE);
                // With a file, the video plays inline in the row and a tap opens the viewer
                // instead.
                mVideoView.setVideoPath(playPath);
                mVideoView.start();
                mVideoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openViewer();
                    }
                });
            }
        }

        private void setSendMessageStatus() {
            // Statuses 0 and 1 show the spinner. Status 3 shows the red mark that onClick turns
            // into a resend. Any other value shows neither.
            boolean sending = mMessage.status == 0 || mMessage.status == 1;
            if (mProgressView != null) {
                mProgressView.setVisibility(sending ? View.VISIBLE : View.GONE);
            }
            if (mStatusView != null) {
                mStatusView.setVisibility(mMessage.status == 3 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void resend(ChatMsgInfo message) {
        // Status 1 is set before the activity is called, so the rebind below shows the spinner
        // instead of the red mark.
        message.status = 1;
        // Types 3 and 9 go to sendShareMessage. Type 7, the album types 5 and 6, and all unlisted
        // types fall through to the text resend.
        switch (message.messageType) {
            case 1:
                mActivity.resendImageMessage(message, 0);
                break;
            case 2:
                mActivity.resendVoiceMessage(message);
                break;
            case 4:
                mActivity.resendVideoMessage(message);
                break;
            case 3:
            case 9:
                mActivity.sendShareMessage(message);
                break;
            default:
                mActivity.resendTextMessage(message);
                break;
        }
        int index = mMessageList.indexOf(message);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }
}
