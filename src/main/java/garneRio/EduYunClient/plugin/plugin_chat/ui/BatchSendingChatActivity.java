/*
 * Lists the batch messages sent earlier, newest first, and lets the user tick messages to delete,
 * open one in the detail screen, or start a new batch send. The list comes from ChatUtils under a
 * fixed key and is sorted before the adapter is built. Ticked rows live in a map keyed by message
 * id, so each recycled row redraws its check state from that map. Contact selection for sending is
 * held in the static ContactsSelectedUtils, which this screen empties both on resume and before it
 * opens the contacts picker.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.intentData.ActivityBatchChatIntentDetailData;
import garneRio.EduYunClient.plugin.plugin_chat.utils.ChatDateUtils;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class BatchSendingChatActivity extends BaseTitleActivity {
    /**
     * Backing list for the adapter; getIntentData may replace it with the list that ChatUtils
     * returns, so it must run before initView builds the adapter.
     */
    private List<ChatMsgInfo> mMessageList = new ArrayList<>();
    private RecyclerView mChatRecyclerView;
    private RecyclerView.Adapter<ViewHolder> mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Messages ticked for deletion, keyed by messageId; a message is added or dropped only by its
     * row's checkbox, and the map is emptied after a confirmed delete.
     */
    private Map<Long, ChatMsgInfo> mSelectedMap = new HashMap<>();

    /**
     * Wraps the payload as the "IntentData" extra; this screen never reads that extra and loads
     * its list from ChatUtils.
     */
    public static void go(Activity activity, Serializable serializable) {
        Intent intent = new Intent(activity, BatchSendingChatActivity.class);
        intent.putExtra("IntentData", serializable);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_batch_chat);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the shared selection each time the screen comes back to the front, so contacts
        // picked in an earlier send do not carry into the next one.
        ContactsSelectedUtils.clear();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.group_send_assistant);
        setDefaultBack();
        setTitleRightImage(R.drawable.chat_delate);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // With nothing ticked, only a hint is shown; the confirm dialog appears only when at least
        // one message is selected.
        if (mSelectedMap.size() == 0) {
            showMessage(R.string.tips_un_select_msg);
        } else {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_sure_del_msg)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For each ticked entry, deletes the row from the chat database of the current
                    // uid, then removes the same object from the list shown on screen.
                    Set<Map.Entry<Long, ChatMsgInfo>> set = mSelectedMap.entrySet();
                    Iterator<Map.Entry<Long, ChatMsgInfo>> iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Long, ChatMsgInfo> en = iterator.next();
                        ChatMsgInfo info = en.getValue();
                        ChatDBImpl dbImpl = new ChatDBImpl(BatchSendingChatActivity.this, BaseData.getInstance(BatchSendingChatActivity.this).uid);
                        dbImpl.deleteInfo(info);
                        // List.remove(Object) matches by equals, so this removes the entry only
                        // when the list holds that object or one equal to it.
                        mMessageList.remove(info);
                    }
                    // Refreshes every row at once after all removals, then clears the selection so
                    // no deleted id stays ticked.
                    mAdapter.notifyDataSetChanged();
                    mSelectedMap.clear();
                }
            }).showconfirm();
        }
    }

    protected void getIntentData() {
        // When no list is stored under this key, the empty list is handed to ChatUtils under that
        // key; otherwise the stored list replaces it and is sorted.
        if (ChatUtils.getMessageGroupListForUser(this, "10000001") == null) {
            ChatUtils.setMessageListForUser("10000001", mMessageList);
        } else {
            mMessageList = ChatUtils.getMessageGroupListForUser(this, "10000001");
            // newest first
            Collections.sort(mMessageList, new Comparator<ChatMsgInfo>() {
                @Override
                public int compare(ChatMsgInfo o1, ChatMsgInfo o2) {
                    // Arguments are reversed to sort in descending order: send times 100 and 200
                    // come out as 200, then 100.
                    return Long.compare(o2.sendTime.getTime(), o1.sendTime.getTime());
                }
            });
        }
    }

    private void initView() {
        mChatRecyclerView = findViewById(R.id.chatRecyclerView);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mChatRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Bottom padding keeps the last row clear of the screen's bottom edge.
        mChatRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_20));
        mAdapter = new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return super.getItemViewType(position);
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                View itemView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_sent_batch_message, viewGroup, false);
                return new ViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Each bind fills the row from the message at that position; the holder keeps its
                // own reference to it for clicks.
                holder.setContent(mMessageList.get(position));
            }

            @Override
            public int getItemCount() {
                return mMessageList.size();
            }
        };
        mChatRecyclerView.setAdapter(mAdapter);
        //批量手动发送聊天消息
        findViewById(R.id.message_batch_send).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View view) {
                //清空发送箱 选择人员
                ContactsSelectedUtils.clear();
                // The selection is cleared first so the picker starts with no contacts chosen.
                startActivity(new Intent(BatchSendingChatActivity.this, ContactsActivity.class));
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.chat_swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.darker_gray);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is reloaded on a pull: the spinner is just hidden after 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Row view for one sent batch: receiver count and names, message text, send time and a delete
     * checkbox. Tapping the row opens the detail screen.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ChatMsgInfo mChatMsgInfo;
        private TextView mCountText;
        private TextView mGetterNamesText;
        private TextView mContentText;
        private CheckBox mCheckBox;
        private TextView mTimeView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mCountText = itemView.findViewById(R.id.count);
            mGetterNamesText = itemView.findViewById(R.id.getter_name);
            mContentText = itemView.findViewById(R.id.content);
            mCheckBox = itemView.findViewById(R.id.check_batch_message);
            mTimeView = itemView.findViewById(R.id.send_time);
        }

        public void setContent(final ChatMsgInfo message) {
            mChatMsgInfo = message;
            mContentText.setText(message.content.trim());
            // senderName holds receivers separated by "<123456789>", each entry "name&&&<><>..."
            String[] names = message.senderName.split("<123456789>");
            // The count is the number of split pieces; a senderName with no separator, even an
            // empty one, still counts as 1.
            mCountText.setText(getString(R.string.contacts_with_count, names.length));
            String nameList = "";
            // Keeps only the part before "&&&<><>" of each receiver and joins them with "、":
            // "A&&&<><>x<123456789>B&&&<><>y" shows count 2 and text "A、B".
            for (int i = 0; i < names.length; i++) {
                String name = names[i].split("&&&<><>")[0];
                nameList += i == 0 ? name : "、" + name;
            }
            mGetterNamesText.setText(nameList);
            // Rows are recycled, so the check state must be reset from the map on every bind, or a
            // reused row would show a previous message's tick.
            mCheckBox.setChecked(mSelectedMap.containsKey(message.messageId) ? true : false);
            // The listener is replaced on every bind and captures this row's message, so a click
            // always updates the entry of the message now shown.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCheckBox.isChecked()) {
                        mSelectedMap.put(message.messageId, message);
                    } else {
                        mSelectedMap.remove(message.messageId);
                    }
                }
            });
            setTime();
        }

        private void setTime() {
            // The null check covers a row layout that has no send_time view.
            if (mTimeView != null) {
                mTimeView.setVisibility(View.VISIBLE);
                mTimeView.setText(ChatDateUtils.getRelativeTime(BatchSendingChatActivity.this, mChatMsgInfo.sendTimeLong));
            }
        }

        @Override
        public void onClick(View view) {
            ActivityBatchChatIntentDetailData data = new ActivityBatchChatIntentDetailData();
            // senderName is passed unchanged as getterIds, and groupMsgId, not messageId, becomes
            // msgId; the detail screen uses that id to find its saved contact file.
            data.getterIds = mChatMsgInfo.senderName;
            data.content = mChatMsgInfo.content;
            data.msgId = mChatMsgInfo.groupMsgId;
            BatchSendingChatDetailActivity.go(BatchSendingChatActivity.this, data);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }
}
