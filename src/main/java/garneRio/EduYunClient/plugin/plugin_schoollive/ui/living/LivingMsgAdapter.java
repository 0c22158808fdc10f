/*
 * Adapts the live chat list for a RecyclerView, with one extra fixed row in front of the messages.
 * Position 0 shows the room's welcome text, coloured and clickable to open the convention page in
 * a web view. Position n maps to messages.get(n - 1), so three messages give four rows and row 2
 * shows messages.get(1). Message rows show an avatar and a coloured sender name, or plain text for
 * system notices with uid 0. Avatar taps go to the listener set through setOnClickUserListener.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * @Description: 直播聊天消息adapter
 */

public class LivingMsgAdapter extends RecyclerView.Adapter<LivingMsgAdapter.MsgHolder> {

    private Activity activity;
    /**
     * The caller's list object itself is kept, not copied, so later changes to it appear here once
     * the adapter is notified.
     */
    private final List<LivingMsgBean> messages;
    private int livetextc;
    private Drawable mDrawable;
    private String live_msg;
    private String convention;
    /**
     * Bubble padding in pixels, resolved once from dimension resources.
     */
    private int dp2, dp5;
    /**
     * The logged-in user's id; messages from this uid show the str_char_i string in place of the
     * nickname.
     */
    private long myuid;

    public LivingMsgAdapter(Activity activity, List<LivingMsgBean> messages, String live_msg, String convention) {
        this.activity = activity;
        this.messages = messages;
        this.live_msg = live_msg;
        this.convention = convention;
        Resources resources = activity.getResources();
        mDrawable = resources.getDrawable(R.drawable.care_default_head);
        livetextc = resources.getColor(R.color.common_school_live_text);
        dp2 = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_2);
        dp5 = activity.getResources().getDimensionPixelSize(R.dimen.common_dp_5);
        myuid = BaseData.getInstance(activity).uid;
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_message_chat, parent, false);
        MsgHolder holder = new MsgHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, int position) {
        // Rows are recycled, so each branch sets background, padding and click listener
        // explicitly; without this a message row could keep the header's transparent look and
        // click handler, or the reverse.
        if (position == 0) {
            holder.rl_bg.setBackgroundColor(Color.TRANSPARENT);
            holder.rl_bg.setPadding(0,0,0,0);
            holder.mIv_header.setVisibility(View.GONE);
            if (TextUtils.isEmpty(live_msg)){//live_msg是null/空，则不显示第一条欢迎消息
                holder.tv_message.setText(null);
            }else {
                SpannableString content = new SpannableString(live_msg);
                // The colour span runs from character 5 to the end, so a non-empty live_msg must
                // be at least 5 characters long for setSpan to accept it.
                content.setSpan(new ForegroundColorSpan(livetextc), 5, live_msg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_message.setText(content);
            }
            holder.tv_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    // An empty convention URL makes a tap on the header do nothing.
                    if (StringFormatUtil.isStringEmpty(convention)){
                        return;
                    }
                    data.url = convention;
                    data.title = activity.getString(R.string.app_convention_on_civilization);
                    WebViewActivity.webActivity(activity, data);
                }
            });
        } else {
            holder.rl_bg.setPadding(dp5,dp2,dp5,dp2);
            holder.rl_bg.setBackgroundResource(R.drawable.shape_gray_trans);
            holder.tv_message.setOnClickListener(null);
            holder.setContent(messages.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The count is never below 1 because of the header row, even when the list is null.
        return messages != null ? messages.size() + 1 : 1;
    }

    public class MsgHolder extends RecyclerView.ViewHolder {
        private CircleImageView mIv_header;
        private TextView tv_message;
        private RelativeLayout rl_bg;
        /**
         * Uid of the message currently bound to this holder; the avatar click listener reads it at
         * tap time, so a rebind changes which user a tap reports.
         */
        long uid;

        MsgHolder(View itemView) {
            super(itemView);
            mIv_header = (CircleImageView) itemView.findViewById(R.id.iv_header);
            tv_message = (TextView) itemView.findViewById(R.id.tv_message);
            rl_bg = (RelativeLayout)itemView.findViewById(R.id.rl_bg);
        }

        public void setContent(LivingMsgBean msg) {
            // uid 0 marks a system notice such as a join message, shown with no avatar and no name
            // prefix.
            if (msg.uid == 0) {
                mIv_header.setVisibility(View.GONE);
                tv_message.setText(msg.message);
            } else {
                mIv_header.setVisibility(View.VISIBLE);
                uid = msg.uid;
                String header = msg.avatar;
                String name = uid == myuid ? activity.getString(R.string.str_char_i) : msg.nick_name;
                FileCacheForImage.DisplayImage(header, mIv_header, new FileCacheForImage.Options(mDrawable));
                SpannableString content = new SpannableString(
                        activity.getString(R.string.str_colon_with_str, name, msg.message));
                if (!TextUtils.isEmpty(name)) {
                    // Colours the first name.length() characters of the formatted text.
                    content.setSpan(new ForegroundColorSpan(livetextc), 0, name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                tv_message.setText(content);
                mIv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (userListener != null) {
                            userListener.onClickUser(uid);
                        }
                    }
                });
            }
        }
    }

    /**
     * While null, avatar taps are ignored.
     */
    private onClickUserListener userListener;

    public void setOnClickUserListener(onClickUserListener userListener) {
        this.userListener = userListener;
    }
}
