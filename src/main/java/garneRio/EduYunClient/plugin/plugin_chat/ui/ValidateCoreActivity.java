/*
 * Loads the signed-in user's verification messages into a list and sends the user's replies to
 * them over the host TCP channel. These messages are friend, class and group applications,
 * invitations and notices. requestAllApply fills the shared mMessageList on create and again on
 * every restart, and clearAllMessage wipes the messages on the server and then in the local chat
 * data. ValidateCoreAdapter binds each ApplyMessageInfo to a ViewHolder, and the holder routes
 * agree and refuse taps by mess_type to a direct reply method or to requestGetClassInfo, which
 * opens a class page instead of replying. Each holder's isOperating flag allows one reply in
 * flight per row. A successful reply writes the new status back into the same list entry, so a
 * later rebind shows the answered state.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.data.ApplyMessageInfo;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchResultActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterSearchResultIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.GroupAvatar;

/**
 * 消息——审核消息
 */
public class ValidateCoreActivity extends BaseTitleActivity {
    /**
     * mess_type values carried by ApplyMessageInfo; 4 and 5 are notices drawn with the notice
     * layout, the rest are requests or invitations that can be answered with the agree and refuse
     * buttons.
     */
    private static final int ADD_FRIEND_APPLY = 1;
    private static final int ADD_CLASS_APPLY = 2;
    private static final int ADD_CLASS_INVITE = 3;
    private static final int ADD_PERSON_NOTICE = 4;
    private static final int ADD_CLASS_NOTICE = 5;
    private static final int ADD_GROUP_APPLY = 6;
    private static final int ADD_GROUP_INVITE = 7;
    /**
     * Created once in initView and kept so list updates and rebinds go through the same adapter
     * instance.
     */
    private ValidateCoreAdapter mAdapter;
    /**
     * Backing list that the adapter reads directly with no copy of its own; its entries are the
     * same objects that holders mutate after a successful reply.
     */
    private final List<ApplyMessageInfo> mMessageList = new ArrayList<>();
    /**
     * Passed to RecyclerUtil.updateRecycler with every list update, alongside the adapter and the
     * new contents.
     */
    private View mNoneConversationButton;//无消息提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_core);
        // Views and adapter must exist before requestAllApply, because its callback hands mAdapter
        // and this view to RecyclerUtil.
        initView();
        // The matching dismissLoad comes from the requestAllApply callback, whether the request
        // succeeds or fails.
        showLoad();//显示加载
        requestAllApply();
        // Marks messages under the key String.valueOf(1000L) as read; clearAllMessage deletes
        // local chat rows and the conversation entry under the same key, so the two must stay in
        // step.
        MessageUtil.updateSingleMsgRead(getApplicationContext(), String.valueOf(1000L));
    }

    private void initView() {
        // A view held for the empty state; it is passed along with each list update.
        mNoneConversationButton = findViewById(R.id.action_new_conversation);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.validate_core_recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ValidateCoreAdapter();
        recyclerView.setAdapter(mAdapter);
        // Custom animator applies to item changes made by the adapter updates.
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Refetches on return from any screen this activity opened, such as a chat or the class
        // page, so statuses changed there show up here.
        requestAllApply();
    }

    /**
     * 获取申请的好友信息
     */
    private void requestAllApply() {
        // Request body is {"uid": current user id}; a JSONException on put is only logged and the
        // request is still sent with whatever the object holds.
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Command pair 20/14; on success the reply content is parsed as a JSON array with one
        // object per message.
        mHostInterface.startTcp(this, 20, 14, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // Loading is dismissed before any branch, so a parse error or a failed request
                // still clears the spinner.
                dismissLoad();
                if (result.isSuccessed()) {
                    try {
                        // Parsing into a temporary list first means one malformed item throws into
                        // the catch below and leaves mMessageList untouched instead of half
                        // filled.
                        List<ApplyMessageInfo> tempList = new ArrayList<>();
                        JSONArray array = new JSONArray(result.getContent());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            tempList.add(new ApplyMessageInfo(item));
                        }
                        // The whole list is replaced by the new contents; an empty array gives an
                        // empty list.
                        RecyclerUtil.updateRecycler(mAdapter, mMessageList, tempList, mNoneConversationButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a failed request the content is treated as a displayable error text.
                    showMessage(result.getContent());
                }
            }
        });
    }

    @Override
    public void initTitle() {
        // The right-hand title action is handled by onClickRight, which asks for confirmation
        // before clearing.
        setTitleMiddle(R.string.str_msg_check);
        setDefaultBack();
        setTitleRight(R.string.str_clean_up);
    }

    @Override
    public void onClickRight() {
        showDeleteDialog();//显示清空提示框
    }

    private void showDeleteDialog() {
        // Only the confirm action is wired, so clearAllMessage runs only after the user confirms.
        CommonDialog.Build(this)
                .setMessage(getString(R.string.tips_clear_check_msg))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearAllMessage();
                    }
                })
                .showconfirm();
    }

    //请求清空全部消息回执
    private void clearAllMessage() {
        // Shown here because this path starts from a dialog; the callback dismisses it.
        showLoad();
        JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Command pair 20/42 with the same uid body; the reply content is expected to be a bare
        // integer.
        mHostInterface.startTcp(this, 20, 42, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                if (result.isSuccessed()) {
                    // Stays -1 when the content is not an integer, so a garbled reply is reported
                    // as failure instead of crashing.
                    int backValue = -1;
                    try {
                        backValue = Integer.valueOf(result.getContent());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (backValue == 1) {//清空消息成功
                        // Passing null empties the list; local rows are removed only after the
                        // server confirmed, so a failed request leaves both sides as they were.
                        RecyclerUtil.updateRecycler(mAdapter, mMessageList, null, mNoneConversationButton);
                        // The database delete runs on DBUtils.DB_THREAD, off the UI thread, and
                        // may still be running after the list is already empty on screen.
                        DBUtils.DB_THREAD.execute(new Runnable() {
                            @Override
                            public void run() {
                                new ChatDBImpl(ValidateCoreActivity.this, BaseData.getInstance(ValidateCoreActivity.this).uid).deleteInfo(String.valueOf(1000L),""+BaseData.getInstance(ValidateCoreActivity.this).uid);
                            }
                        });
                        ChatUtils.deleteMessageListForUser(String.valueOf(1000L));//在应用主页面更新会话列表
                    }
                    // Any value other than 1, including the -1 fallback, shows the failure text.
                    showMessage(backValue == 1 ? R.string.tips_clear_check_msg_success : R.string.tips_clear_check_msg_fail);
                } else {
                    showMessage(result.getContent());
                }
            }
        });
    }

    /**
     * Two view types over mMessageList: notices use the notice layout, every other message uses
     * the request layout with agree and refuse views.
     */
    private class ValidateCoreAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            ApplyMessageInfo info = mMessageList.get(position);
            // Types 4 and 5 map to view type 1 and all others to 0; onCreateViewHolder treats any
            // value other than 0 as the notice layout.
            if (info.mess_type == ADD_CLASS_NOTICE || info.mess_type == ADD_PERSON_NOTICE) {
                return 1;
            }
            return 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutRes;
            if (viewType == 0) {
                layoutRes = R.layout.item_validate_core;
            } else {
                layoutRes = R.layout.item_validate_core_notice;
            }
            // attachToRoot is false so the RecyclerView adds the row itself while the parent's
            // layout params still apply.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The divider flag is false only for the last row: with 3 items, positions 0 and 1
            // show the divider and position 2 hides it.
            holder.setContent(mMessageList.get(position), position != getItemCount() - 1);
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }
    }

    /**
     * Formats strRes with the class name, falling back to the numeric class_id when the name is
     * empty, and colors the text from the keyword's first occurrence to the end. Example: empty
     * class_name and class_id 57 give keyword "57", and the color starts where "57" first appears
     * in the formatted text. The format resource must contain the keyword for indexOf to find a
     * position.
     */
    private static void setJoinOrInviteMessage(TextView textView, int strRes, ApplyMessageInfo info) {
        // Nothing is set when the view is absent from the inflated layout.
        if (textView == null) {
            return;
        }
        String keyword;
        if (TextUtils.isEmpty(info.class_name)) {
            keyword = String.valueOf(info.class_id);
        } else {
            keyword = info.class_name;
        }
        final Resources resources = textView.getResources();
        // strRes must take one format argument; the keyword is inserted as that argument.
        final String content = resources.getString(strRes, keyword);
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(resources.getColor(R.color.app_common_color));
        // Because indexOf returns the first match, text in the format string that happens to equal
        // the keyword and comes before the argument would start the color earlier.
        spannableString.setSpan(foregroundColorSpan, content.indexOf(keyword), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * Binds one message row and runs that row's reply flow; the agree, refuse and status views may
     * be absent from the inflated layout, hence the null checks around them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final GroupAvatar mAvatarView;//头像视图
        final TextView mTitleView;//标题视图
        final TextView mContentView;//内容视图
        private TextView mValidateView;
        private View divider;

        private TextView mAgreeView;//同意
        private TextView mDisagreeView;//拒绝
        private TextView mStatusView;//同意/拒绝

        /**
         * Set on the first tap of agree or refuse and cleared in the reply callbacks, so further
         * taps are ignored until the server answers.
         */
        private boolean isOperating;
        /**
         * Decision for the reply in flight; each reply method reads it for confirm_type (1 agree,
         * 2 refuse) and for the status text and status value written on success.
         */
        private boolean isAgree;
        /**
         * Same object as the list entry last bound to this holder; reply callbacks write its
         * status.
         */
        private ApplyMessageInfo mMessageInfo;
        /**
         * One span instance per holder, reused on every notice bind; each bind attaches it to a
         * freshly built SpannableStringBuilder.
         */
        ForegroundColorSpan yellowSpan = new ForegroundColorSpan(0xffff9900);

        public ViewHolder(View itemView) {
            super(itemView);
            // Taps on the whole row go to onClick at the end of this class.
            itemView.setOnClickListener(this);
            mAvatarView = (GroupAvatar) itemView.findViewById(R.id.avatar);
            mTitleView = (TextView) itemView.findViewById(R.id.title);
            mContentView = (TextView) itemView.findViewById(R.id.content);
            mValidateView = (TextView) itemView.findViewById(R.id.validate);
            divider = itemView.findViewById(R.id.item_divider);

            mAgreeView = (TextView) itemView.findViewById(R.id.view_chatlist_agree);
            mDisagreeView = (TextView) itemView.findViewById(R.id.view_chatlist_disagree);
            mStatusView = (TextView) itemView.findViewById(R.id.view_chatlist_status);

            // Button listeners are installed only when the layout has the agree view; notice rows
            // have no reply path.
            if (mAgreeView != null) {
                mAgreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isOperating) {
                            return;
                        }
                        // The flag is raised before any request starts, so a second tap that
                        // arrives while the first is still being routed is dropped.
                        isOperating = true;
                        isAgree = true;
                        // 申请状态：1好友申请，2入班申请，3班级邀请,4亲属审核通知,5入班审核通知,6入组申请，7入组邀请
                        showLoad();
                        // Friend, class and group applications and family-style invites (type 3
                        // with class_id 0) are answered directly; type 3 with a class and type 7
                        // open the class page through requestGetClassInfo, where joining
                        // continues.
                        if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {
                            replyAddFriend();
                        } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                            // class_id 0 sends the invite to replyCircleInvite instead of loading
                            // class details.
                            if (mMessageInfo.class_id == 0) {
                                replyCircleInvite();
                            } else {
                                requestGetClassInfo();
                            }
                        } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                            replyAddClass();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                            replyAddGroup();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                            requestGetClassInfo();
                        }
                    }
                });
            }

            if (mDisagreeView != null) {
                mDisagreeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same single-request guard as the agree button.
                        if (isOperating) {
                            return;
                        }
                        isOperating = true;
                        showLoad();
                        isAgree = false;
                        // Refusals are always answered directly, including class and group
                        // invites; for types 1, 2 and 3 the refusal toast appears when the request
                        // is sent, not after the server confirms.
                        if (mMessageInfo.mess_type == ADD_FRIEND_APPLY) {
                            showMessage(R.string.tips_refuse_add_friend);
                            replyAddFriend();
                        } else if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                            if (mMessageInfo.class_id == 0) {
                                showMessage(R.string.tips_refuse_join_family);
                                replyCircleInvite();
                            } else {
                                showMessage(R.string.tips_refuse_join_class);
                                // This branch is the only caller of replyClassInvite.
                                replyClassInvite();
                            }
                        } else if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                            showMessage(R.string.tips_refuse_other_join_class);
                            replyAddClass();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_APPLY) {
                            replyAddGroup();
                        } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                            // This branch is the only caller of replyGroupInvite.
                            replyGroupInvite();
                        }
                    }
                });
            }

            // Defaults are set once per holder; setAvatar later swaps the group default by
            // head_type, and that choice stays for whatever row the holder is bound to next.
            mAvatarView.setUserDefaultDrawable(getResources().getDrawable(R.drawable.default_head));
            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
            mAvatarView.setGroupBackDrawable(new ColorDrawable(0xffdddedf));
        }

        /**
         * show only controls the divider. Binding runs in order: avatar, title and content by
         * mess_type, the validation line, then buttons or status.
         */
        public void setContent(ApplyMessageInfo messageInfo, boolean show) {
            mMessageInfo = messageInfo;
            divider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            // setAvatar reads both its parameter and the field, so the field must be assigned
            // first, as the line above does.
            setAvatar(mMessageInfo);
            // Title and content are filled only for the request layout; notice rows carry their
            // text in mValidateView.
            if (mAgreeView != null) {
                switch (mMessageInfo.mess_type) {
                    case ADD_FRIEND_APPLY:
                        mAgreeView.setText(getResources().getString(R.string.str_agree));
                        // Falls back to the numeric sender id when from_name is empty.
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? String.valueOf(mMessageInfo.from) : mMessageInfo.from_name);
                        mContentView.setText(R.string.apply_add_you_friend);
                        break;
                    case ADD_CLASS_APPLY:
                        mAgreeView.setText(getResources().getString(R.string.str_agree));
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? String.valueOf(mMessageInfo.from) : mMessageInfo.from_name);
                        setJoinOrInviteMessage(mContentView, R.string.apply_join_class_c, mMessageInfo);
                        break;
                    case ADD_CLASS_INVITE:
                        mAgreeView.setText(R.string.str_go_join);
                        int strRes = R.string.invite_you_join_class_c;
                        // class_id 0 switches to the family wording, matching the
                        // replyCircleInvite route used when the buttons are tapped.
                        if (mMessageInfo.class_id == 0) {
                            strRes = R.string.invite_you_join_family_c;
                        }
                        setJoinOrInviteMessage(mContentView, strRes, mMessageInfo);
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                        break;
                    case ADD_GROUP_APPLY:
                        mAgreeView.setText(getResources().getString(R.string.str_agree));
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                        setJoinOrInviteMessage(mContentView, R.string.apply_join_group_c, mMessageInfo);
                        break;
                    case ADD_GROUP_INVITE:
                        mAgreeView.setText(R.string.str_go_join);
                        setJoinOrInviteMessage(mContentView, R.string.invite_you_join_group_c, mMessageInfo);
                        mTitleView.setText(TextUtils.isEmpty(mMessageInfo.from_name) ? "" + mMessageInfo.from : mMessageInfo.from_name);
                        break;
                    // Unknown types clear both views so a recycled holder does not keep the
                    // previous row's text.
                    default:
                        mContentView.setText(null);
                        mTitleView.setText(null);
                        break;
                }
            }

            // mValidateView and the divider are used without null checks, so both layouts must
            // contain R.id.validate and R.id.item_divider.
            if (TextUtils.isEmpty(mMessageInfo.message)) {
                if (mMessageInfo.mess_type == ADD_CLASS_APPLY) {
                    // The student line shows only for class applications whose child_ids is set,
                    // is not "0" and differs from the applicant's own id; e.g. from 100 with
                    // child_ids "100" hides it, while child_ids "205" shows childs_name.
                    if (!TextUtils.isEmpty(mMessageInfo.child_ids) && !mMessageInfo.child_ids.equals("0") && !mMessageInfo.child_ids.equals("" + mMessageInfo.from)) {
                        mValidateView.setVisibility(View.VISIBLE);
                        mValidateView.setText(getString(R.string.str_student_c, mMessageInfo.childs_name));
                    } else {
                        mValidateView.setVisibility(View.GONE);
                    }
                } else {
                    mValidateView.setVisibility(View.GONE);
                }
            } else {
                // A non-empty message is always shown; only its formatting depends on the type.
                mValidateView.setVisibility(View.VISIBLE);
                switch (mMessageInfo.mess_type) {
                    case ADD_PERSON_NOTICE:
                        mValidateView.setText(mMessageInfo.message);
                        break;
                    case ADD_CLASS_NOTICE:
                        // Colors from the first occurrence of the str_has_join text to the end of
                        // the message; if that text is missing the message is shown plain.
                        String keyword = getString(R.string.str_has_join);
                        int index = mMessageInfo.message.indexOf(keyword);
                        if (index < 0) {
                            mValidateView.setText(mMessageInfo.message);
                        } else {
                            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(mMessageInfo.message);
                            ForegroundColorSpan foregroundColorSpan = yellowSpan;
                            spannableBuilder.setSpan(foregroundColorSpan, index, mMessageInfo.message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mValidateView.setText(spannableBuilder);
                        }
                        break;
                    default:
                        // Every other type wraps the applicant's message in the check_info_c
                        // format.
                        mValidateView.setText(getString(R.string.check_info_c, mMessageInfo.message));
                        break;
                }
            }

            if (mAgreeView != null) {
                // status 0 means unanswered and shows both buttons; any other value replaces them
                // with the status text.
                if (mMessageInfo.status != 0) {//已经回复
                    mAgreeView.setVisibility(View.GONE);
                    mDisagreeView.setVisibility(View.GONE);
                    mStatusView.setVisibility(View.VISIBLE);
                    // Starts as the agreed text, so status 1 and any unlisted nonzero value show
                    // it; e.g. status 4 also reads as agreed.
                    int res = R.string.str_agreed;
                    switch (mMessageInfo.status) {
                        case 2:
                            res = R.string.str_refused;
                            break;
                        case 3:
                            res = R.string.str_deleted;
                            break;
                        case 6:
                            res = R.string.other_admin_done;
                            break;
                    }
                    mStatusView.setText(res);
                } else {
                    mAgreeView.setVisibility(View.VISIBLE);
                    mDisagreeView.setVisibility(View.VISIBLE);
                    mStatusView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Answers an invite whose class_id is 0 with command 20/33, sending the apply id, the
         * decision and both user ids. The reply content is a JSON object in which res 1 means
         * success and circle_id names the circle to open.
         */
        private void replyCircleInvite() {
            JSONObject object = new JSONObject();
            try {
                object.put("apply_id", (long) mMessageInfo.id);
                object.put("confirm_type", isAgree ? 1 : 2);
                object.put("uid_from", mMessageInfo.from);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                // On a build error the flag and spinner are reset, yet the request below is still
                // sent and its callback resets them again.
                isOperating = false;
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 33, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Cleared before checking the outcome, so a failure or a bad reply allows
                    // another tap.
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // Anything but res 1, including a missing res for which optInt gives
                            // 0, shows the retry text and leaves the buttons visible.
                            if (jsonObject.optInt("res") == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                // Writing status into the shared list entry keeps the answered
                                // state after the row scrolls away and is rebound.
                                mMessageInfo.status = isAgree ? 1 : 2;
                                // The group chat opens only when agreeing and the connection
                                // lookup returns non-null; groupType 1 and identityType 3 are
                                // fixed values for this route.
                                if (ChatUtils.getXMPPConnection(ValidateCoreActivity.this, new Handler()) != null && isAgree) {
                                    ActivityChatIntentDataForGroup intentData = new ActivityChatIntentDataForGroup();
                                    intentData.classID = jsonObject.optInt("circle_id");
                                    intentData.groupType = 1;
                                    intentData.identityType = 3;
                                    ChatActivity.go(ValidateCoreActivity.this, intentData);
                                }
                                if (isAgree) {
                                    ValidateCoreActivity.this.showMessage(R.string.tips_you_join_family);
                                }
                            } else {//申请失败，请重试
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * Answers a group invite with command 22/29, sending the invite id, decision, both user
         * ids and class_id; the reply is a bare integer where 1 means success.
         */
        private void replyGroupInvite() {
            JSONObject object = new JSONObject();
            try {
                object.put("invite_id", (long) mMessageInfo.id);
                object.put("confirm_type", isAgree ? 1 : 2);
                object.put("uid_from", mMessageInfo.from);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                object.put("class_id", mMessageInfo.class_id);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 22, 29, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            // A non-integer reply throws NumberFormatException into the catch, so
                            // the row stays unchanged while isOperating is already cleared.
                            if (Integer.valueOf(result.getContent()) == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                                if (isAgree) {
                                    ValidateCoreActivity.this.showMessage(R.string.tips_you_join_group);
                                }
                            } else {//申请失败，请重试
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * 回复添加好友申请状态
         */
        private void replyAddFriend() {
            // Command 20/15 with apply id, decision and both user ids; the reply is a bare integer
            // code.
            JSONObject object = new JSONObject();
            try {
                object.put("apply_id", (long) mMessageInfo.id);
                object.put("confirm_type", isAgree ? 1 : 2);
                object.put("uid_from", mMessageInfo.from);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 15, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            // Codes 1 and 2 both mark the row answered; only 1 adds the friend
                            // locally, opens the single chat and shows the toast, and any other
                            // code shows the retry text.
                            int backCode = Integer.valueOf(result.getContent());
                            if (backCode == 1) {//审核成功
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                                if (isAgree) {//同意添加对方为好友
                                    DBCacheImpl.addFriend(getApplicationContext(), mMessageInfo.from);//添加好友信息到数据库
                                    ActivityChatIntentDataForSingle chatIntentData = new ActivityChatIntentDataForSingle();
                                    // The chat target is the applicant, whose id is also the one
                                    // just added to the friend cache.
                                    chatIntentData.uid_target = mMessageInfo.from;
                                    ChatActivity.go(ValidateCoreActivity.this, chatIntentData);
                                }
                                if (isAgree) {
                                    ValidateCoreActivity.this.showMessage(R.string.tips_add_other_friend);
                                }
                            } else if (backCode == 2) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                            } else {
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * Answers a class invite with command 20/18, sending the invite id, both user ids,
         * class_id and the decision; agreeing to a class invite goes through requestGetClassInfo
         * instead.
         */
        private void replyClassInvite() {
            JSONObject object = new JSONObject();
            try {
                object.put("invite_id", (long) mMessageInfo.id);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
                object.put("uid_from", mMessageInfo.from);
                object.put("class_id", mMessageInfo.class_id);
                object.put("confirm_type", isAgree ? 1 : 2);
            } catch (JSONException e) {
                dismissLoad();
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 18, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            // Only a reply of exactly 1 updates the row; other integers show the
                            // retry text and non-integers land in the catch.
                            if (Integer.valueOf(result.getContent()) == 1) {
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                            } else {//申请失败，请重试
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * Answers another user's application to join a class with command 20/11; the reply is a
         * bare integer where 1 means success.
         */
        private void replyAddClass() {
            JSONObject object = new JSONObject();
            try {
                object.put("apply_id", (long) mMessageInfo.id);
                object.put("confirm_type", (isAgree ? 1 : 2));//1同意,2拒绝
                object.put("uid_from", mMessageInfo.from);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 20, 11, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            // Any code other than 1 shows the retry text and leaves the buttons in
                            // place.
                            int backCode = Integer.valueOf(result.getContent());
                            if (backCode == 1) {//审核成功
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                                if (isAgree) {//同意某人加入班级
                                    ValidateCoreActivity.this.showMessage(R.string.tips_agree_other_join_class);
                                }
                            } else {
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * Same flow as replyAddClass for group applications, using command 22/31 and the group
         * toast on agreement.
         */
        private void replyAddGroup() {
            JSONObject object = new JSONObject();
            try {
                object.put("apply_id", (long) mMessageInfo.id);
                object.put("confirm_type", (isAgree ? 1 : 2));//1同意,2拒绝
                object.put("uid_from", mMessageInfo.from);
                object.put("uid", BaseData.getInstance(ValidateCoreActivity.this).uid);
            } catch (JSONException e) {
                dismissLoad();
                isOperating = false;
                e.printStackTrace();
            }
            mHostInterface.startTcp(ValidateCoreActivity.this, 22, 31, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    isOperating = false;
                    if (result.isSuccessed()) {
                        try {
                            int backCode = Integer.valueOf(result.getContent());
                            if (backCode == 1) {//审核成功
                                mAgreeView.setVisibility(View.GONE);
                                mDisagreeView.setVisibility(View.GONE);
                                mStatusView.setVisibility(View.VISIBLE);
                                mStatusView.setText(isAgree ? R.string.str_agreed : R.string.str_refused);
                                mMessageInfo.status = isAgree ? 1 : 2;
                                if (isAgree) {//同意某人加入群组
                                    ValidateCoreActivity.this.showMessage(R.string.tips_agree_other_join_group);
                                }
                            } else {
                                ValidateCoreActivity.this.showMessage(R.string.tips_fail_and_repeat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }

        /**
         * Fetches details for class_id through NetworkRequest.scanChatroomQrcode and, on success,
         * opens ClassUserEnterSearchResultActivity carrying what that page needs to continue the
         * join. Reached when agreeing to class or group invites and when tapping a class notice.
         */
        private void requestGetClassInfo() {
            NetworkRequest.scanChatroomQrcode(ValidateCoreActivity.this, mMessageInfo.class_id, true, new NetworkRequest.onScanChatroomQrcodeListener() {
                @Override
                public void result(NetworkRequest.ScanChatroomQrcodeBean qrcodeBean, String message, boolean closePage) {
                    dismissLoad();
                    isOperating = false;
                    // A null bean shows the server message when there is one; otherwise only
                    // invite types get a not-found text, so a tapped notice shows nothing.
                    if (qrcodeBean == null) {
                        if (TextUtils.isEmpty(message)) {
                            if (mMessageInfo.mess_type == ADD_CLASS_INVITE) {
                                showMessage(R.string.tips_this_class_no_exist);
                            } else if (mMessageInfo.mess_type == ADD_GROUP_INVITE) {
                                showMessage(R.string.tips_this_group_no_exist);
                            }
                        } else {
                            showMessage(message);
                        }
                    } else {
                        ActivityClassUserEnterSearchResultIntentData intentData = new ActivityClassUserEnterSearchResultIntentData();

                        intentData.classID = mMessageInfo.class_id;
                        // The invite id and inviter are passed on so the next page can answer the
                        // same invite.
                        intentData.invite_id = mMessageInfo.id;
                        intentData.uid_from = mMessageInfo.from;
                        intentData.className = qrcodeBean.baseClass.getClassName();
                        intentData.aboutClass = qrcodeBean.baseClass.news;
                        intentData.ownerTel = qrcodeBean.baseClass.creator_tel;
                        intentData.classAddr = qrcodeBean.baseClass.class_addr;
                        intentData.member_count = qrcodeBean.baseClass.chatroom_user_count;
                        intentData.ownerName = qrcodeBean.baseClass.creator_name;
                        // The school name comes from the local cache keyed by the fetched
                        // class_id, not from the response.
                        intentData.schoolName = DBCacheImpl.getSchoolName(qrcodeBean.baseClass.class_id);
                        intentData.flag = qrcodeBean.flag;

                        intentData.validate_type = qrcodeBean.validate_type;
                        // Only a tapped class notice opens the page as non-invite; every invite
                        // route sets this to true.
                        intentData.is_invite = mMessageInfo.mess_type != ADD_CLASS_NOTICE;
                        // is_from_admin arrives as an int flag, where 1 maps to true.
                        intentData.is_from_admin = (mMessageInfo.is_from_admin == 1);
                        intentData.topic = qrcodeBean.baseClass.topic;
                        // class_type 0 gives page 1 and class_type 2 gives page 2; other types
                        // leave pageIdentify at its default.
                        if (qrcodeBean.baseClass.class_type == 0) {
                            intentData.pageIdentify = 1;
                        } else if (qrcodeBean.baseClass.class_type == 2) {
                            intentData.pageIdentify = 2;
                        }
                        Intent intent = new Intent(ValidateCoreActivity.this, ClassUserEnterSearchResultActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * The parameter shadows the field but both refer to the same object, because setContent
         * assigns the field before calling this. Class notices show a single user thumbnail when
         * head_type is 3, otherwise a composite group avatar from imgs; all other types show the
         * sender's img.
         */
        private void setAvatar(ApplyMessageInfo mMessageInfo) {
            if (mMessageInfo.mess_type == ADD_CLASS_NOTICE) {
                if (this.mMessageInfo.head_type == 3) {
                    mAvatarView.setUserUrl(mMessageInfo.img_thumbnail);
                } else {
                    // An unlisted head_type keeps whatever group default the holder had from its
                    // previous binding.
                    switch (this.mMessageInfo.head_type) {
                        case 1:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.familyrounded_new));
                            break;
                        case 0:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded));
                            break;
                        case 2:
                            mAvatarView.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.icon_group));
                            break;
                    }
                    // The background is reset on every group binding so it matches the constructor
                    // default.
                    mAvatarView.setGroupBackDrawable(new ColorDrawable(0xffdddedf));
                    mAvatarView.setGroupUrls(mMessageInfo.imgs);
                }
            } else {
                mAvatarView.setUserUrl(mMessageInfo.img);
            }
        }

        @Override
        public void onClick(View v) {
            // Any row except a class notice, including type 4 notices, opens the sender's user
            // center.
            if (mMessageInfo.mess_type != ADD_CLASS_NOTICE) {
                mHostInterface.goUserCenterActivity(ValidateCoreActivity.this, mMessageInfo.from);
            } else {
                // A class notice with class_id 0 has no class to load, so the tap does nothing.
                if (mMessageInfo.class_id != 0) {
                    requestGetClassInfo();
                }
            }
        }
    }
}
