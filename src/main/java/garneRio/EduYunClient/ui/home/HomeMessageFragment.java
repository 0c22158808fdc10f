/*
 * Builds the tab's view in code, then loads conversations on a background thread and hands the
 * result to the main thread, which alone changes mConversations and redraws the list.
 * loadConversations groups the current user's messages into one Conversation per partner or group,
 * and names each through conversationName. The list is reloaded when the view is created, on every
 * onResume, and on a contacts-cache change of type 1. The listener for that change is registered
 * in onCreateView and removed in onDestroyView. A tapped row is opened by openConversation.
 */
package garneRio.EduYunClient.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingChatActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.receiver.MsgNotifyClickReceiver;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatTypeUtils;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseFragment;

/**
 * The "message" tab of the home screen: the user's conversations (one-to-one and group chats),
 * newest first, each with its last message, its time and its unread count. Tapping one opens
 * the chat (through the home screen's chat notification receiver).
 */
public class HomeMessageFragment extends BaseFragment {

    /**
     * One row of the list. targetId is the group name or the sender name of its messages, and time
     * and lastContent come from its newest message. unread sums the unread counts of all its
     * messages.
     */
    private static class Conversation {
        String targetId;
        boolean group;
        String name;
        String lastContent;
        long time;
        int unread;
    }

    /** The group name BatchSendingActivity keeps its sent records under. */
    private static final String GROUP_SEND = "10000001";
    /**
     * Filled and cleared only inside the main-thread runnable of refreshMsgStatte, so the adapter
     * and the click handler read it on the same thread that changes it.
     */
    private final List<Conversation> mConversations = new ArrayList<>();
    /**
     * Main-looper handler that carries the loaded list from the loader thread back to the UI.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ConversationAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF5F5F5);
        TextView title = new TextView(context);
        title.setText("消息");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setBackgroundColor(0xFF1E88E5);
        // Twelve density-independent pixels: on a screen of density 2.0 this is 24 pixels.
        int p = (int) (12 * density);
        title.setPadding(p, p, p, p);
        // the address book opens from the title's right with a fresh pick and its groups row
        FrameLayout bar = new FrameLayout(context);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView contacts = new TextView(context);
        contacts.setText("通讯录");
        contacts.setTextColor(Color.WHITE);
        contacts.setPadding(p, p, p, p);
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactsSelectedUtils.clear();
                v.getContext().startActivity(new Intent(v.getContext(), ContactsActivity.class).putExtra("showGroup", true));
            }
        });
        bar.addView(contacts, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyView = new TextView(context);
        mEmptyView.setText("暂无消息");
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextColor(0xFF9E9E9E);
        mEmptyView.setPadding(p, p * 3, p, p);
        // The empty text sits above the list and starts visible. refreshMsgStatte hides it once
        // any conversation is loaded.
        root.addView(mEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ListView listView = new ListView(context);
        mAdapter = new ConversationAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mConversations directly, since the adapter reports the
                // same list in the same order.
                openConversation(mConversations.get(position));
            }
        });
        // Height 0 with weight 1 lets the list take all the height left under the bar and the
        // empty text.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The first load starts here, after mAdapter exists, so its result can be shown when it
        // arrives.
        refreshMsgStatte();
        DBCacheChange.addDBCacheChangeListener(mContactsListener);
        return root;
    }

    /** The names come from the contacts: the list is read again when a part of them has synced. */
    private final DBCacheChange.onDBCacheChangeListener mContactsListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int change, long id) {
            if (type == 1)
                refreshMsgStatte();
        }
    };

    @Override
    public void onDestroyView() {
        DBCacheChange.removeDBCacheChangeListener(mContactsListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMsgStatte();
    }

    /** Reads the conversations again from the message database. */
    public void refreshMsgStatte() {
        // The application context is taken on the calling thread, before the loader thread runs. A
        // fragment without an activity loads nothing.
        final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        if (context == null) {
            return;
        }
        // Each call starts its own thread, so two quick calls can both post a result. Each post
        // replaces the whole list, so the last one to arrive is what stays shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Conversation> list = loadConversations(context);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mConversations.clear();
                        mConversations.addAll(list);
                        // mAdapter and mEmptyView are both set in onCreateView, so a non-null
                        // adapter means the empty text exists too.
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            mEmptyView.setVisibility(mConversations.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    private static List<Conversation> loadConversations(Context context) {
        // The uid of the logged-in user opens the chat database and is also passed, as a string,
        // to getAll.
        long uid = BaseData.getInstance(context).uid;
        Map<String, Conversation> map = new LinkedHashMap<>();
        List<ChatMsgInfo> messages;
        try {
            messages = new ChatDBImpl(context, uid).getAll(String.valueOf(uid));
        } catch (Exception e) {
            e.printStackTrace();
            messages = null;
        }
        if (messages != null) {
            for (ChatMsgInfo info : messages) {
                // A message with a group name belongs to that group's conversation; any other
                // message belongs to its sender's.
                boolean group = !TextUtils.isEmpty(info.groupName);
                String target = group ? info.groupName : info.senderName;
                if (TextUtils.isEmpty(target)) {
                    continue;
                }
                // The prefix keeps a group and a person with the same id apart: group "12" gets
                // key "g12" and user "12" gets key "s12". The LinkedHashMap keeps the order in
                // which keys first appear, which is the messages' newest-first order.
                String key = (group ? "g" : "s") + target;
                Conversation c = map.get(key);
                if (c == null) {
                    // messages come newest first: the first one of a conversation is its last
                    c = new Conversation();
                    c.targetId = target;
                    c.group = group;
                    c.lastContent = info.content;
                    c.time = info.sendTimeLong;
                    c.name = GROUP_SEND.equals(target) ? context.getString(R.string.group_send_assistant)
                            : conversationName(target, group);
                    map.put(key, c);
                }
                // Counted for every message, including the first: messages with 1, 0 and 2 unread
                // give the conversation 3.
                c.unread += info.msg_unread;
            }
        }
        return new ArrayList<>(map.values());
    }

    /**
     * Groups whose id is in groupUserArray are named as groups, and other group ids as classes.
     * The same test decides the chat type in openConversation, so name and type agree.
     */
    private static String conversationName(String target, boolean group) {
        String name = null;
        try {
            if (group) {
                // A non-numeric id throws here and leaves name null, which ends at the target
                // fallback below.
                int id = Integer.parseInt(target);
                name = DBCache.groupUserArray != null && DBCache.groupUserArray.get(id) != null
                        ? DBCacheImpl.getGroupName(id) : DBCacheImpl.getClassName(id);
            } else {
                long uid = Long.parseLong(target);
                name = DBCacheImpl.getUserName(uid);
                // not a friend: the name the contacts (classes, school) know
                if (target.equals(name) && DBCache.personDataArray != null && DBCache.personDataArray.get(uid) != null)
                    name = DBCache.personDataArray.get(uid).getShowName();
            }
        } catch (Exception e) {
            // not a number: show the id itself
        }
        // A null and an empty name from the cache both fall back to the id.
        return TextUtils.isEmpty(name) ? target : name;
    }

    private void openConversation(Conversation c) {
        if (getActivity() == null) {
            return;
        }
        if (GROUP_SEND.equals(c.targetId)) {
            // The group-send conversation opens its own screen instead of a chat.
            BatchSendingChatActivity.go(getActivity(), null);
            return;
        }
        // The chat is opened by a broadcast rather than by starting an activity; setPackage keeps
        // the broadcast inside this app.
        Intent intent = new Intent(MsgNotifyClickReceiver.NOTIFY_CHAT_INTENT_FLAGS);
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("targetId", c.targetId);
        ChatTypeUtils.ChatType type = ChatTypeUtils.ChatType.SINGLE;
        if (c.group) {
            boolean isGroup = false;
            try {
                // An id in groupUserArray is a group; any other id is a class.
                isGroup = DBCache.groupUserArray != null && DBCache.groupUserArray.get(Integer.parseInt(c.targetId)) != null;
            } catch (NumberFormatException e) {
                // a class id that is no number stays a class
            }
            type = isGroup ? ChatTypeUtils.ChatType.GROUP : ChatTypeUtils.ChatType.CLASS;
        }
        intent.putExtra("chat_type", type);
        // class_name carries the row's shown name for every chat type, persons included.
        intent.putExtra("class_name", c.name);
        getActivity().sendBroadcast(intent);
    }

    private class ConversationAdapter extends BaseAdapter {
        /**
         * Formats as month-day hour:minute in the device locale; used only from getView on the
         * main thread.
         */
        private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row;
            // A recycled row is reused as built below. The code after this branch finds its views
            // by child position, so the order must not change: name, time and unread inside top,
            // then top followed by content.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setBackgroundColor(Color.WHITE);
                int p = (int) (12 * context.getResources().getDisplayMetrics().density);
                row.setPadding(p, p, p, p);
                LinearLayout top = new LinearLayout(context);
                top.setOrientation(LinearLayout.HORIZONTAL);
                TextView name = new TextView(context);
                name.setTextColor(0xFF212121);
                name.setTextSize(16);
                top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView time = new TextView(context);
                time.setTextColor(0xFF9E9E9E);
                top.addView(time);
                TextView unread = new TextView(context);
                unread.setTextColor(Color.WHITE);
                unread.setBackgroundColor(0xFFF44336);
                // Padding on the left and right only, giving the count a small red badge.
                unread.setPadding(p / 2, 0, p / 2, 0);
                top.addView(unread);
                row.addView(top);
                TextView content = new TextView(context);
                content.setTextColor(0xFF757575);
                content.setSingleLine(true);
                row.addView(content);
            }
            Conversation c = mConversations.get(position);
            LinearLayout top = (LinearLayout) row.getChildAt(0);
            ((TextView) top.getChildAt(0)).setText(c.name);
            ((TextView) top.getChildAt(1)).setText(c.time > 0 ? mFormat.format(c.time) : "");
            TextView unread = (TextView) top.getChildAt(2);
            unread.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 are shown as 99, so 150 unread shows "99".
            unread.setText(c.unread > 99 ? "99" : String.valueOf(c.unread));
            ((TextView) row.getChildAt(1)).setText(c.lastContent);
            return row;
        }
    }
}
