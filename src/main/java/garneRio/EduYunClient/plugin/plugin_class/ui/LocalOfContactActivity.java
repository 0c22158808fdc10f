/*
 * Lists the device's phone contacts under letter headers, lets the user check some or all of them,
 * and sends the checked numbers as an invitation request over TCP. onCreate reads the intent data.
 * Once READ_CONTACTS is held or granted, iniView loads every phone row into contacts in sort-key
 * order and builds an AlphabetIndexer over the same cursor, so list positions match indexer
 * positions. selectArray, keyed by list position, is shared by item taps, the all-select row, row
 * drawing and getInviteList. The invite action removes the user's own number, picks a command from
 * the intent data, and localOf_listener reports the outcome, offering an SMS to numbers that
 * failed.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.InviteFail;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;

public class LocalOfContactActivity extends BaseTitleActivity {

    /**
     * Backing list for the adapter, filled once in iniView in cursor order; a position here is
     * also a key in selectArray and a position for the indexer.
     */
    private List<Contact> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView title;
    private ListView contactsListView;
    private LinearLayout titleLayout;
    private AlphabetIndexer indexer;
    /**
     * Section letters for the indexer; section 0 is '#', and the onScroll header turns a section
     * index back into its letter with charAt.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Starts at -1 so the first onScroll call always sets the floating header's letter and margin.
     */
    private int lastFirstVisibleItem = -1;
    /**
     * Read in onCreate; its classId and groupType decide which invitation command
     * sendInviteRequest sends.
     */
    private ActivityLocalContactIntentData intentData;
    RelativeLayout allSelect;
    ImageView allSelectImage;
    TextView allSelectTextView;
    View nodataLayout;

    /**
     * Checked state per list position; a missing key counts as unchecked, and a key stored as
     * false also counts as unchecked.
     */
    SparseBooleanArray selectArray = new SparseBooleanArray();

    /**
     * Handles the invite reply: an error shows the server text; otherwise decodeArray splits the
     * content into failure details and a failed list, which pick one of four outcomes.
     */
    final onTcpListener localOf_listener = new onTcpListener() {
        @Override
        public void onResult(Context mContext, TcpResult result) {
            dismissLoad();
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                return;
            }
            dismissLoad();
            ArrayList<InviteFail> objlist = new ArrayList<>();//失败信息
            ArrayList<InviteFail> failed = new ArrayList<>();//失败列表
            InviteFail.decodeArray(result.getContent(), objlist, failed);
            // No failure details means every invitation went through, so the screen closes.
            if (objlist.size() == 0) {
                showMessage(R.string.tips_invite_success);
                finish();
            } else {
                if (InviteFail.hasSelf(objlist)) {
                    showMessage(R.string.tips_cannot_operate_myself);
                } else {
                    // Failures with no failed keys are reported as users already in the target;
                    // subcommand 28 names a group, 35 a circle, and anything else, such as 16, a
                    // class, matching what sendInviteRequest sends.
                    if (failed.size() == 0) {
                        String type;
                        switch (result.getSubcommond()){
                            case 28://邀请加入班群请求
                                type = getString(R.string.str_group);
                                break;
                            case 35://邀请加入圈子
                                type = getString(R.string.str_circle);
                                break;
                            default:
                                type = getString(R.string.str_class);
                        }
                        showMessage(getString(R.string.tips_invite_user_has_on,type));
                        finish();
                    } else {
                        // Joins the failed keys with ';' and drops the trailing separator, so keys
                        // a and b become "a;b"; failed is non-empty here, so the delete cannot run
                        // on an empty builder.
                        StringBuilder builder = new StringBuilder();
                        for (InviteFail obj : failed) {
                            builder.append(obj.failed_key);
                            builder.append(";");
                        }
                        builder.deleteCharAt(builder.length() - 1);
                        CommonDialog.Build(LocalOfContactActivity.this)
                                .setMessage(getString(R.string.tips_some_invite_fail_and_sure_sms, builder.toString()))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // On confirm, opens an SMS with the invitation text to the
                                        // same failed keys.
                                        sendTo(getResources().getString(R.string.tips_add_friend_system_message_c), failed);
                                    }
                                }).showconfirm();

                    }
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_local);
        getIntentData();
        // The view and contact query are set up only once the permission is held; otherwise
        // request code 110 routes the answer to onRequestPermissionsResult.
        if (PermissionUtils.checkPermission(this, Manifest.permission.READ_CONTACTS)) {
            iniView();
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 110);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 110:
                if (PermissionUtils.permissionGranted(Manifest.permission.READ_CONTACTS, permissions, grantResults)) {
                    iniView();
                } else {
                    // Denied, but Android would still show the prompt again, so the screen just
                    // closes; when it would not, for example after "don't ask again", showRemind
                    // offers the app settings instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        finish();
                    } else {
                        showRemind();
                    }
                }
                break;
        }
    }

    /**
     * Two-button dialog: cancel closes the screen, confirm opens the app's settings page so the
     * permission can be granted there.
     */
    private void showRemind() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_app_need_contact_power))
                .setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppSetting();
            }
        }).showconfirm();
    }

    private void iniView() {
        allSelect = (RelativeLayout) findViewById(R.id.all_select);
        allSelect.setOnClickListener(mUnDoubleClickListener);
        allSelectImage = (ImageView) findViewById(R.id.all_select_image);
        allSelectTextView = (TextView) findViewById(R.id.all_select_textview);
        // 给ListView使用
        adapter = new ContactAdapter(this, R.layout.contact_item, contacts);

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        title = (TextView) findViewById(R.id.title);
        contactsListView = (ListView) findViewById(R.id.contacts_list_view);
        // A tap flips that position's checked state, redraws the rows and updates the all-select
        // row's look.
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean b = !selectArray.get(position, false);
                selectArray.put(position, b);
                adapter.notifyDataSetChanged();
                CheckAllImage();
            }
        });

        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // Asks for name, number and primary sort key of every phone row, sorted by that sort key;
        // one contact with two numbers yields two rows.
        Cursor phoneCursor = getContentResolver().query(phoneUri, new String[]{
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY},
                null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY
        );
        if (phoneCursor != null && phoneCursor.moveToFirst()) {
            do {
                String name = phoneCursor.getString(0);
                String phoneNumber = phoneCursor.getString(1);
                // Only the first letter, or '#', is kept on the Contact for the row header; the
                // indexer below reads the full sort key from column 2.
                String sortKey = getSortKey(phoneCursor.getString(2));
                Contact contact = new Contact();
                contact.setName(name);
                contact.setTel(phoneNumber);
                contact.setSortKey(sortKey);
                contacts.add(contact);
            } while (phoneCursor.moveToNext());
        }
        startManagingCursor(phoneCursor);
        // 按排序键列（第3列）建立字母索引
        indexer = new AlphabetIndexer(phoneCursor, 2, alphabet);
        // 当首字母为#时，隐藏悬浮标题
        if (indexer.equals("#"))
            title.setVisibility(View.GONE);
        // The adapter reads the indexer in getView, so it must be set before setupContactsListView
        // attaches the adapter.
        adapter.setIndexer(indexer);
        if (contacts.size() > 0) {
            setupContactsListView();
        }
        nodataLayout = findViewById(R.id.nodata_layout);
        if (contacts.isEmpty()) {
            allSelect.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            allSelect.setVisibility(View.VISIBLE);
            // Strips spaces once here so the numbers sent by invite, compared with the user's own
            // number, or used for SMS have no spaces.
            for (Contact obj : contacts) {
                obj.tel = obj.tel.replaceAll(" ", "");//去除电话号码里面的空格。
            }
        }
    }

    public void getIntentData() {
        intentData = (ActivityLocalContactIntentData) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * All are selected only when selectArray has one entry per row and every entry is true.
     * Example with 3 rows: tapping rows 0 and 1, then 1 again, leaves 2 entries, so false; tapping
     * all three then one again leaves 3 entries with one false, so false too.
     */
    private boolean isAllSelected() {
        int size = selectArray.size();
        if (size != adapter.getCount()) {
            return false;
        }
        for (int index = 0; index < size; index++) {
            if (!selectArray.valueAt(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Syncs the all-select icon and text color with the current selection; called after each
     * single-row tap.
     */
    private void CheckAllImage() {
        if (isAllSelected()) {
            allSelectImage.setSelected(true);
            allSelectTextView.setTextColor(getResources().getColor(R.color.app_common_color));
        } else {
            allSelectImage.setSelected(false);
            allSelectTextView.setTextColor(getResources().getColor(R.color.blacktext));
        }
    }

    private void setupContactsListView() {
        contactsListView.setAdapter(adapter);
        contactsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 获取当前第一项对应索引的首字母
                final int sectionForPosition = indexer
                        .getSectionForPosition(firstVisibleItem);
                // 通过当前首字母索引获取下一个首字母索引处所在的位置
                int posionForSection = indexer
                        .getPositionForSection(sectionForPosition + 1);

                // When the top row changes, the header snaps back to margin 0 and shows the letter
                // of the top row's section.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    title.setText(String.valueOf(alphabet.charAt(sectionForPosition)));
                }

                // 当前快速滑动的方向是从上往下的，所以只需要考虑该种情况
                if (posionForSection == firstVisibleItem + 1) {
                    View view2 = view.getChildAt(0);
                    if (view2 != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = view2.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        // While the first row's bottom is above the header's height, the header is
                        // pushed up by the gap: height 40 and bottom 25 give topMargin -15.
                        if (bottom < titleHeight) {
                            // 第二项滑入Header的范围时，让Header随着第二项的移动而移动
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else if (layoutParams.topMargin != 0) {
                            // 第二项滑出Header的范围时，保持Header的初始位置
                            layoutParams.topMargin = 0;
                            titleLayout.setLayoutParams(layoutParams);
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * 获得排序键的首字母（一个字符），非字母时返回#
     *
     * @param sortKeyString 排序键
     * @return 首字母
     */
    private String getSortKey(String sortKeyString) {
        // Takes the first character in upper case and keeps it only if it is A to Z: "zhang" gives
        // "Z", "3abc" or a non-Latin first character gives "#".
        String key = sortKeyString.substring(0, 1).toUpperCase(Locale.getDefault());
        if (key.matches("[A-Z]")) {
            return key;
        }
        return "#";
    }

    /**
     * Plain holder for one phone row; the outer class also reads and writes tel directly.
     */
    class Contact {
        private String name;
        private String sortKey;
        private String tel;

        public Contact() {
            super();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSortKey() {
            return sortKey;
        }

        public void setSortKey(String sortKey) {
            this.sortKey = sortKey;
        }

        public String getTel() {
            return tel;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_person_to_contact);
        setDefaultBack();
        setTitleRight(R.string.str_invite);
    }

    @Override
    public void onClickRight() {
        // Checks that something is selected, removes every entry equal to the logged-in user's
        // number, and sends what remains.
        List<String> tellist = getInviteList();
        if (tellist == null || tellist.isEmpty()) {
            showMessage(R.string.tips_please_select_invite_person);
            return;
        }
        // After a removal i is stepped back, so the item shifted into slot i is checked too: for
        // [a, me, me, b] both "me" entries go and [a, b] is left.
        for(int i=0;i<tellist.size();i++){
            String phone_number = tellist.get(i);
            if(!TextUtils.isEmpty(phone_number) && phone_number.equals(BaseData.getInstance(this).tel)){
                tellist.remove(i);
                --i;
            }
        }
        if(tellist.isEmpty()){//邀请人列表为空
            showMessage(R.string.tips_cannot_invite_myself);
            return;
        }
        sendInviteRequest(tellist);
    }

    /**
     * Builds a JSON body with the sender uid and the number array. classId 0 sends command 20/35,
     * which adds the sender's nick name. Otherwise class_id is added and groupType 2 sends 22/28,
     * any other type 20/16. The reply goes to localOf_listener.
     */
    private void sendInviteRequest(List<String> tellist) {
        if (tellist == null || tellist.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("uid_from", BaseData.getInstance(this).uid);
            JSONArray array = new JSONArray(tellist);
            object.put("uid_to", array);//邀请人列表
            showLoad();
            int cmd;
            int sub;
            if (intentData.classId == 0) {//邀请加入圈子
                object.put("from_name ", BaseData.getInstance(this).nick_name);
                cmd = 20;
                sub = 35;
            } else {
                object.put("class_id", intentData.classId);
                if(intentData.groupType == 2) {//邀请加入班群
                    cmd = 22;
                    sub = 28;
                }else {//邀请加入班级
                    cmd = 20;
                    sub = 16;
                }
            }
            mHostInterface.startTcp(this, cmd, sub, object.toString(), localOf_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the numbers of checked positions in ascending position order; positions outside
     * contacts are skipped, and an empty contacts list gives an empty list, never null.
     */
    private List<String> getInviteList() {
        List<String> tellist = new ArrayList<>();
        if (contacts == null || contacts.isEmpty()) {
            return tellist;
        }
        final int total = contacts.size();
        for (int i = 0; i < selectArray.size(); i++) {
            boolean b = selectArray.valueAt(i);
            if (b) {
                int key = selectArray.keyAt(i);
                if (key >= 0 && key < total) {
                    tellist.add(contacts.get(key).tel);
                }
            }
        }
        return tellist;
    }

    /**
     * Sends one SMS with the given text to all failed keys joined by ';'; does nothing for empty
     * text or an empty list.
     */
    private void sendTo(String content, List<InviteFail> infolist) {
        if (TextUtils.isEmpty(content) || infolist == null || infolist.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (InviteFail obj : infolist) {
            builder.append(obj.failed_key);
            builder.append(";");
        }
        builder.deleteCharAt(builder.length() - 1);
        TelUtils.startSendto(this, builder.toString(), content);
    }

    /**
     * Renders a contact row with its checkbox state and, on the first row of each letter section,
     * a letter header; selection is read from the outer selectArray.
     */
    class ContactAdapter extends ArrayAdapter<Contact> {

        private SectionIndexer mIndexer;
        private int resource;

        ContactAdapter(Context context, int resource, List<Contact> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final ContactHolder holder;
            // Inflates a row and caches its child views in a holder only when no recycled view is
            // given; a recycled view reuses its tag.
            if (convertView == null) {
                holder = new ContactHolder();
                view = LayoutInflater.from(LocalOfContactActivity.this).inflate(resource, parent, false);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.sortKeyLayout = (LinearLayout) view.findViewById(R.id.sort_key_layout);
                holder.sortKey = (TextView) view.findViewById(R.id.sort_key);
                holder.selectImage = (ImageView) view.findViewById(R.id.select_image);
                holder.inviteTextView = (TextView) view.findViewById(R.id.local_invite_textview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ContactHolder) view.getTag();
            }
            final Contact contact = getItem(position);
            // A checked row is tinted and its invite text opens an SMS to that contact; an
            // unchecked row clears the listener, because recycled views may still carry one.
            if (selectArray.get(position, false)) {
                holder.selectImage.setImageResource(R.drawable.checkbox_rect_60_on);
                holder.name.setTextColor(getResources().getColor(R.color.app_common_color));
                holder.inviteTextView.setTextColor(getResources().getColor(R.color.app_common_color));
                holder.inviteTextView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        TelUtils.startSendto(LocalOfContactActivity.this, contact.tel, getResources().getString(R.string.tips_add_friend_system_message_c));
                    }
                });
            } else {
                holder.selectImage.setImageResource(R.drawable.checkbox_rect_60_off);
                holder.inviteTextView.setTextColor(getResources().getColor(R.color.gray));
                holder.inviteTextView.setOnClickListener(null);
                holder.inviteTextView.setClickable(false);
                holder.name.setTextColor(getResources().getColor(R.color.blacktext));
            }
            holder.name.setText(contact.getName());

            // A row is the first of its section when the section's start position equals its own
            // position, and only then shows the letter header.
            int section = mIndexer.getSectionForPosition(position);
            int sectionPos = mIndexer.getPositionForSection(section);
            if (position == sectionPos) {
                holder.sortKey.setText(contact.getSortKey());
                holder.sortKeyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sortKeyLayout.setVisibility(View.GONE);

            }
            return view;
        }

        void setIndexer(SectionIndexer indexer) {
            mIndexer = indexer;
        }
    }

    /**
     * Caches one row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    private class ContactHolder {
        private TextView name;
        private LinearLayout sortKeyLayout;
        private TextView sortKey;
        private ImageView selectImage;
        private TextView inviteTextView;
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // The all-select row toggles: if everything is already checked the selection is
                // cleared, otherwise every position from 0 to the row count minus one is set to
                // true, and the list is redrawn.
                switch (v.getId()) {
                    case R.id.all_select:
                        boolean allselected = isAllSelected();
                        if (allselected) {//全选变全不选
                            allSelectImage.setSelected(false);
                            allSelectTextView.setTextColor(getResources().getColor(R.color.blacktext));
                            selectArray.clear();
                        } else {
                            allSelectImage.setSelected(true);
                            allSelectTextView.setTextColor(getResources().getColor(R.color.app_common_color));
                            int count = adapter.getCount();
                            for (int i = 0; i < count; i++) {
                                selectArray.put(i, true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }
}
