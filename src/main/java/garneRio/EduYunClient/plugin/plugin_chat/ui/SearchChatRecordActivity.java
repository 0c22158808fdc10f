/*
 * Searches one chat's stored history locally and returns the chosen message's position to the
 * caller. onCreate reads the target id and chat type from the serialized "IntentData" extra and
 * loads the full history once into mAllMessageList. Each text change filters that list into
 * mMessageList, which the RecyclerView adapter displays. Tapping a result looks up its index in
 * the full list by messageId and finishes with RESULT_OK, passing that index under
 * "show_record_extra"; go starts the screen with request code 48 so the caller can match the
 * result.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivitySearchChatRecordIntentData;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 搜索聊天记录
 */
public class SearchChatRecordActivity extends BaseTitleActivity {
    /**
     * Filtered results; cleared and refilled in place because the adapter reads this list
     * directly.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();
    /**
     * Replaced in initAllMessages; stays empty for chat types the switch does not handle, so
     * searches then find nothing.
     */
    private List<ChatMsgInfo> mAllMessageList = new ArrayList<>();//全部聊天记录
    private String mTargetId;    //根据uid单聊，或者group_id获取群聊
    private ChatTypeUtils.ChatType mChatType;
    private MessageCoreAdapter mAdapter;
    private TextView mNoResultText;

    /**
     * Uses startActivityForResult with request code 48, so the chosen index comes back in the
     * caller's onActivityResult.
     */
    public static void go(Activity activity, Serializable serializableExtra) {
        Intent intent = new Intent(activity, SearchChatRecordActivity.class);
        intent.putExtra("IntentData", serializableExtra);
        activity.startActivityForResult(intent, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be an ActivitySearchChatRecordIntentData; its uid_target and chat_type
        // drive which history is loaded.
        getIntentData();
        setContentView(R.layout.activity_search_chat_record);
        EditText searchEdit = (EditText) findViewById(R.id.text_search_chat_record);
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The query is trimmed, so whitespace-only input clears the results and hides the
                // no-result text instead of searching.
                String s = editable.toString().trim();
                if(TextUtils.isEmpty(s)){
                    mMessageList.clear();
                    mAdapter.notifyDataSetChanged();
                    mNoResultText.setVisibility(View.GONE);
                }else {
                    getSearchMessage(s);
                }
            }
        });
        mNoResultText = (TextView) findViewById(R.id.search_result_null_text);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.messageRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new MessageCoreAdapter();
        recyclerView.setAdapter(mAdapter);
        // History is loaded once here; searches only filter this snapshot and never reload it.
        initAllMessages();
    }

    protected void getIntentData() {
        ActivitySearchChatRecordIntentData objectExtra = (ActivitySearchChatRecordIntentData) getIntent().getSerializableExtra("IntentData");
        mTargetId = objectExtra.uid_target;
        mChatType = objectExtra.chat_type;
    }

    private void initAllMessages() {
        // SINGLE loads by user id; CLASS, FAMILY and GROUP all load the group history for the same
        // target id.
        switch (mChatType) {
            case SINGLE:
                mAllMessageList = ChatUtils.getMessageListForUser(this, mTargetId);
                break;
            case CLASS:
            case FAMILY:
            case GROUP:
                mAllMessageList = ChatUtils.getMessageGroupListForUser(this, mTargetId);
                break;
            default:
                break;
        }
    }

    private void getSearchMessage(String s) {
        mMessageList.clear();
        // A case-sensitive substring match over the whole history, e.g. "Hi" matches "Hi there"
        // but not "hi there".
        for (ChatMsgInfo chat : mAllMessageList) {
            // 只搜索非系统的文本消息
            if (chat.messageType == 0 && chat.isSystem == 0 && chat.content.contains(s)) {
                mMessageList.add(chat);
            }
        }
        // The no-result text appears only when a non-empty query matched nothing.
        if (mMessageList.size() == 0&&!TextUtils.isEmpty(s)) {
            mNoResultText.setVisibility(View.VISIBLE);
        }else {
            mNoResultText.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private class MessageCoreAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_chat_record, parent, false);
            return new ViewHolder(itemLayout);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds from the filtered list, whose size getItemCount also reports.
            holder.setContent(mMessageList.get(position));
        }

        @Override
        public int getItemCount() {
            return mMessageList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        private TextView mRecordText;
        private ChatMsgInfo mChatMsgInfo;

        public ViewHolder(View v) {
            super(v);
            // Only taps are registered on the row.
            v.setOnClickListener(this);
            mRecordText = (TextView) v.findViewById(R.id.search_record_text);
        }

        public void setContent(ChatMsgInfo mChatMsgInfo) {
            mRecordText.setText(mChatMsgInfo.content);
            // Kept so onClick can find this message in the full history.
            this.mChatMsgInfo = mChatMsgInfo;
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }


        @Override
        public void onClick(View v) {
            // The returned value is the message's index in the full history, e.g. a match at index
            // 5 returns 5, so the caller can position its own list.
            for (int i = 0; i < mAllMessageList.size(); i++) {
                if (mChatMsgInfo.messageId == mAllMessageList.get(i).messageId) {
                    // The keyboard is hidden before finishing so it does not stay open over the
                    // caller.
                    hideInput();
                    Intent intent = new Intent();
                    intent.putExtra("show_record_extra", i);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.chat_setting_search));
        setDefaultBack();

    }

    /**
     * 隐藏虚拟键盘
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is active and a view has focus, since the window token
        // comes from the focused view.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
