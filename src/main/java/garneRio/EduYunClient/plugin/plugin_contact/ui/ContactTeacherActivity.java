/*
 * Lists the teachers of one class under sticky letter headers, with a letter side bar and a text
 * filter. onCreate reads class_id (0 when absent), builds the views in initUI and only then sends
 * the TCP request. The request's listener parses the reply into teachList, sorts it and hands it
 * to TeacherListAdapter. teachList is the full copy shared by the listener and the adapter's
 * search, while the adapter's own list holds what is shown, so side-bar positions and header ids
 * follow the filtered rows. TeacherViewHolder fills each row and opens the contact dialog or the
 * user center on taps.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_contact.view.ContactCenterDialog;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.support.bean.TeacherItme;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ContactTeacherActivity extends BaseTitleActivity {
    private RecyclerView mTeacherRecyclerView;
    private TextView mUserDialog;
    private SideBar mSideBar;
    private TeacherListAdapter listAdapter;
    /**
     * Contact dialog, created on first use in showSelectContact and reused after that.
     */
    private ContactCenterDialog contactPop;
    /**
     * Default avatar passed to every row's image load.
     */
    private Drawable mHead;
    private int mClassId;
    private LinearLayout class_list_content;
    private LinearLayout action_notteacher;
    EditText editText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassId = this.getIntent().getIntExtra("class_id", 0);
        setContentView(R.layout.activity_contacts_teachar);
        // initUI must run before the request, because the reply handler writes to listAdapter and
        // to the two layouts that initUI looks up.
        this.initUI();
        this.getTeacharList();
    }

    private void initUI() {
        mHead = getResources().getDrawable(R.drawable.default_head);
        class_list_content = findViewById(R.id.class_list_content);
        action_notteacher = findViewById(R.id.action_notteacher);
        mSideBar = findViewById(R.id.contact_sidebar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = listAdapter.getPositionForSection(s.charAt(0));
                // Only the first character of the touched label is used. A result of -1 means no
                // shown row starts with that letter, and the list stays where it is.
                if (position != -1) {
                    mTeacherRecyclerView.scrollToPosition(position);
                }
            }
        });
        mUserDialog = (TextView) findViewById(R.id.contact_dialog);
        mSideBar.setTextView(mUserDialog);
        mTeacherRecyclerView = findViewById(R.id.memberRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        mTeacherRecyclerView.setLayoutManager(layoutManager);
        mTeacherRecyclerView.setHasFixedSize(true);
        listAdapter = new TeacherListAdapter();
        // The sticky header decoration takes the same adapter, which supplies header ids and
        // header views through StickyRecyclerHeadersAdapter.
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(listAdapter);
        mTeacherRecyclerView.addItemDecoration(headersDecoration);
        mTeacherRecyclerView.addItemDecoration(new DividerDecoration(this));
        mTeacherRecyclerView.setAdapter(listAdapter);
        editText = (EditText) findViewById(R.id.contact_search_et);
        // Every edit filters the list again from teachList; see TeacherListAdapter.search.
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                search(editable.toString());//向列表发送数据
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.contact_teacher);
        setDefaultBack();
    }

    /**
     * Sends the class id as JSON over TCP with command pair 22/37 and shows the loading view. A
     * JSONException while building the JSON is thrown before showLoad, so the loading view is not
     * shown and only the trace is printed.
     */
    private void getTeacharList() {
        try {
            JSONObject json = new JSONObject();
            json.put("class_id", mClassId);
            this.showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 22, 37, json.toString(), get_teacharList_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void search(String s) {
        TeacherListAdapter adapter = this.listAdapter;
        if (adapter != null) {
            adapter.search(s);
        }
    }

    private List<TeacherItme> teachList = new ArrayList<>();
    /**
     * Kept as a field so the request and the reply share one listener instance. Null results and
     * results with a different command pair are ignored and leave the loading view up.
     */
    final onTcpListener get_teacharList_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            if (tcpResult == null)
                return;
            if (tcpResult.getMaincommond() == 22 && tcpResult.getSubcommond() == 37) {
                dismissLoad();
                // Cleared first so each matching reply replaces the previous list rather than
                // adding to it.
                teachList.clear();
                try {
                    JSONObject o = new JSONObject(tcpResult.getContent());
                    // A missing "list" throws and lands in the catch. The empty view is then shown
                    // in place of the content.
                    JSONArray array = o.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject info = array.getJSONObject(i);
                        TeacherItme t = new TeacherItme();
                        // The opt getters give 0 or an empty string for missing fields, so one
                        // incomplete entry does not stop the whole list from loading.
                        t.uid = info.optInt("uid");
                        t.group_card = info.optString("group_card");
                        t.remark = info.optString("remark");
                        t.tel = info.optString("tel");
                        t.img = info.optString("img");
                        t.type = info.optInt("type");
                        t.user_identity = info.optInt("user_identity");
                        t.version = info.optLong("version");
                        t.nick_name = info.optString("nick_name");
                        t.tel_published = info.optInt("tel_published");
                        t.class_id = info.optInt("class_id");
                        t.change_mode = info.optInt("change_mode");
                        t.img_thumbnail = info.optString("img_thumbnail");
                        t.real_name = info.optString("real_name");
                        teachList.add(t);
                    }
                    if (teachList.size() > 0) {
                        // Sorts by each item's index character, with "#" always last. For 'B'
                        // against '#', the second check returns -1, so 'B' comes first, and two
                        // '#' items compare equal. Other characters compare as one-character
                        // strings, so 'A' comes before 'C'.
                        Collections.sort(teachList, new Comparator<TeacherItme>() {
                            @Override
                            public int compare(TeacherItme lhs, TeacherItme rhs) {
                                if (String.valueOf(lhs.getChar(lhs)).equals("#") && String.valueOf(rhs.getChar(rhs)).equals("#")) {
                                    return 0;
                                }
                                if (String.valueOf(rhs.getChar(rhs)).equals("#")) {
                                    return -1;
                                }
                                if (String.valueOf(lhs.getChar(lhs)).equals("#")) {
                                    return 1;
                                }
                                return String.valueOf(lhs.getChar(lhs)).compareTo(String.valueOf(rhs.getChar(rhs)));
                            }
                        });
                        // The sorted list is copied into the adapter, replacing any rows shown,
                        // and the content layout takes the place of the empty-state layout.
                        listAdapter.addAll(teachList);
                        class_list_content.setVisibility(View.VISIBLE);
                        action_notteacher.setVisibility(View.GONE);
                    } else {
                        // An empty list shows the empty-state layout instead of the content.
                        class_list_content.setVisibility(View.GONE);
                        action_notteacher.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    class_list_content.setVisibility(View.GONE);
                    action_notteacher.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Row holder for one teacher. setContent runs on every bind and resets the phone view's
     * visibility, text and listeners from the given entity.
     */
    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView teacher_name;
        private TextView mContactPhoneText;
        private RelativeLayout mInfoLayout;

        TeacherViewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            teacher_name = (TextView) v.findViewById(R.id.teacher_name);
            mContactPhoneText = (TextView) v.findViewById(R.id.teacher_tel);
            mInfoLayout = (RelativeLayout) v.findViewById(R.id.info_layout);
        }

        public void setContent(final TeacherItme entity) {
            //头像
            FileCacheForImage.setImageUrl(avatar, entity.img, mHead);
            //姓名
            if (TextUtils.isEmpty(entity.real_name)) {
                teacher_name.setText(entity.nick_name);
            } else {
                teacher_name.setText(entity.real_name);
            }
            //电话
            if (!TextUtils.isEmpty(entity.tel) && !entity.tel.equals("0")) {
                mContactPhoneText.setVisibility(View.VISIBLE);
                String phone = entity.tel;
                // Numbers of six or more characters have four middle characters masked. For
                // "13812345678" (11 characters) the cut is (11-4)/2 = 3, which gives
                // "138****5678". For 6 characters the cut is 1, keeping only the first and last
                // character.
                if (entity.tel.length() >= 6) {
                    phone = entity.tel.substring(0, (entity.tel.length() - 4) / 2) + "****" + entity.tel.substring((entity.tel.length() - 4) / 2 + 4);
                }
                // Only a published number is shown and responds to taps. Tapping your own entry,
                // where uid equals the logged-in uid, does nothing; other entries open the contact
                // dialog. An unpublished number shows the do-not-disturb text instead.
                if (entity.tel_published == 1) {
                    mContactPhoneText.setText(phone);
                    mContactPhoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.uid != BaseData.getInstance(ContactTeacherActivity.this).uid)
                                showSelectContact(entity);
                        }
                    });
                } else {
                    mContactPhoneText.setText(R.string.str_not_disturb);
                    mContactPhoneText.setClickable(false);
                }
            } else {
                mContactPhoneText.setVisibility(View.GONE);
            }
            // Tapping the info area opens the teacher's user center, including the current user's
            // own entry.
            mInfoLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(ContactTeacherActivity.this).goUserCenterActivity(ContactTeacherActivity.this, entity.uid);
                }
            });
        }
    }

    private void showSelectContact(TeacherItme entity) {
        if (null == contactPop) {
            contactPop = new ContactCenterDialog(this);
        }
        contactPop.show(entity);
    }

    /**
     * Keeps the displayed rows in its own list. Both search and the TCP reply replace that list as
     * a whole through addAll, which signals a full data change.
     */
    private class TeacherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        int position;
        private List<TeacherItme> list = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_teacher, parent, false);
            return new TeacherViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.position = position;
            TeacherItme item = list.get(position);
            ((TeacherViewHolder) holder).setContent(item);
        }

        //给bar传入一个首字母，返回标志首字母的view的位置
        public int getPositionForSection(char section) {
            // Every row is scanned; a letter that no row starts with gives -1.
            for (int i = 0; i < getItemCount(); i++) {
                TeacherItme item = list.get(i);
                if (item.getChar(item) == section) {
                    return i;
                }
            }
            return -1;
        }

        /***
         * 吸顶、头部标签view的id必须保持一致
         * @param position
         * @return
         */
        @Override
        public long getHeaderId(int position) {
            // Every row's id is the code of its index character, e.g. 'A' is 65, so adjacent rows
            // with the same letter share one header. There is no footer row, so the last row gets
            // its header too.
            return String.valueOf(list.get(position).getChar(list.get(position))).charAt(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header view is the inflated contact_header root. onBindHeaderViewHolder casts
            // that root to TextView, so the layout's root must be a TextView.
            View view = LayoutInflater.from(ContactTeacherActivity.this).inflate(R.layout.contact_header, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(list.get(position).getChar(list.get(position))));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Blank input, including input of only spaces, restores all of teachList. Otherwise the
         * trimmed text filters it; for example, "  ab " searches for "ab".
         */
        public void search(String s) {
            if (TextUtils.isEmpty(s)) {
                addAll(teachList);
            } else {
                String str = s.trim();
                if (TextUtils.isEmpty(str)) {
                    addAll(teachList);
                } else {
                    addAll(getSearchList(str));
                }
            }
        }

        /**
         * Keeps the order of teachList, so filtered rows stay sorted and headers still group
         * correctly. A remark match is tested first, and the continue stops an item that also
         * matches real_name from being added twice. Matching is a case-sensitive substring test,
         * and nick_name is not searched.
         */
        private List<TeacherItme> getSearchList(String s) {
            List<TeacherItme> list = new ArrayList<>();
            for (TeacherItme item : teachList) {
                if (!TextUtils.isEmpty(item.remark) && item.remark.contains(s)) {
                    list.add(item);
                    continue;
                }
                if (!TextUtils.isEmpty(item.real_name) && item.real_name.contains(s)) {
                    list.add(item);
                }
            }
            return list;
        }

        /**
         * Clearing before copying works even when teachList is passed in, because list is a
         * separate ArrayList and never teachList itself.
         */
        private void addAll(List<TeacherItme> items) {
            list.clear();
            list.addAll(items);
            notifyDataSetChanged();
        }
    }
}
