/*
 * Lets the user look up other accounts by a search key and open a matching user's page. A search
 * starts from the keyboard search action or the search bar. It sends the current uid and the key
 * over the host TCP interface. The JSON array reply is filtered into the shared mAddContacats
 * list, which AddContactAdapter renders and whose uid doubles as each row's id. A single valid hit
 * opens that user's page directly instead of being listed, and the same click listener also clears
 * the field, opens the QR scanner when a camera exists, and starts an SMS invite.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.CaptureActivity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * 功能描述：添加朋友
 */
public class AddContactActivity extends BaseTitleActivity {
    private EditText mSearchContactEt;
    private View mSearchImg;
    private View mAddFailedLayout;
    private ListView mAddListView;
    private AddContactAdapter mAdapter;
    /**
     * Backing list read directly by AddContactAdapter; it is cleared on every non-empty reply
     * before refilling, so a new search never mixes with older rows.
     */
    private final ArrayList<AddContactEntity> mAddContacats = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        initView();
    }

    private void initView() {
        mAddListView = findViewById(R.id.add_contact_listview);
        mAdapter = new AddContactAdapter();
        mAddListView.setAdapter(mAdapter);
        mAddListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id handed in is the row's uid, because getItemId returns it, so a click
                // opens that user's page.
                mHostInterface.goUserCenterActivity(AddContactActivity.this, id);
            }
        });
        mSearchContactEt = findViewById(R.id.add_contact_search);
        ImageView searchBar = findViewById(R.id.add_contact_search_bar);
        mAddFailedLayout = findViewById(R.id.add_contact_failed);
        View inviteBar = findViewById(R.id.add_contact_invite_bar);
        inviteBar.setOnClickListener(mUnDoubleClickListener);
        TextView qrCodeBar = findViewById(R.id.add_contact_qr_code);
        qrCodeBar.setOnClickListener(mUnDoubleClickListener);
        //设置文字下面的线条
        qrCodeBar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qrCodeBar.getPaint().setAntiAlias(true);
        // Empty text resets the screen by hiding the clear icon, the no-result layout and the
        // list; any other text only shows the clear icon and refreshes the rows.
        mSearchContactEt.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s){
            if (s.length() == 0){
                mSearchImg.setVisibility(View.GONE);
                mAddFailedLayout.setVisibility(View.GONE);
                mAddListView.setVisibility(View.GONE);
            }else {
                mAdapter.notifyDataSetChanged();
                mSearchImg.setVisibility(View.VISIBLE);
            }
            }
        });
        // Only the keyboard's search action with non-blank trimmed text starts a query and
        // consumes the event; everything else returns false so default handling still runs.
        mSearchContactEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = mSearchContactEt.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        requestAddContacts(key);
                        return true;
                    }
                }
                return false;
            }
        });
        searchBar.setOnClickListener(mUnDoubleClickListener);
        mSearchImg = findViewById(R.id.search_img);
        mSearchImg.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Sends the current uid and search key over the host TCP channel and rebuilds the result view
     * from the reply; a failed call only shows the returned message, while empty content or an
     * empty array shows the no-result layout.
     */
    private void requestAddContacts(String key) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("key", key);
            showLoad();
            mHostInterface.startTcp(this, 20, 23, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Dismissed first so the loading indicator goes away on the failure path as
                    // well as the success path.
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    if (TextUtils.isEmpty(result.getContent())) {
                        mAddFailedLayout.setVisibility(View.VISIBLE);
                        mAddListView.setVisibility(View.GONE);
                    } else {
                        try {
                            mAddContacats.clear();
                            JSONArray addarray = new JSONArray(result.getContent());
                            if (addarray.length() == 0) {
                                mAddListView.setVisibility(View.GONE);
                                mAddFailedLayout.setVisibility(View.VISIBLE);
                            } else {
                                mAddListView.setVisibility(View.VISIBLE);
                                mAddFailedLayout.setVisibility(View.GONE);
                                //筛选掉uid为0的和平台的，只有一个时，直接跳转出去
                                if (addarray.length() == 1) {
                                    JSONObject object = addarray.getJSONObject(0);
                                    long addUid = object.optLong("uid", 0);
                                    if (addUid != 0 && addUid != 10000) {
                                        if(addUid == BaseData.getInstance(AddContactActivity.this).uid){
                                            showMessage(R.string.tips_contact_cannot_add_myself);
                                        } else{
                                            mHostInterface.goUserCenterActivity(AddContactActivity.this, addUid);
                                        }
                                    } else {
                                        mAddListView.setVisibility(View.GONE);
                                        mAddFailedLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // Several results: rows whose uid is 0, 10000 or the current
                                    // user's are dropped, e.g. uids [0, 7, 9] with own uid 9 leave
                                    // only 7; if none survive, the no-result layout replaces the
                                    // list.
                                    for (int i = 0; i < addarray.length(); i++) {
                                        JSONObject object = addarray.getJSONObject(i);
                                        //添加朋友界面会显示自已
                                        long addUid = object.optLong("uid", 0);
                                        if (addUid != 0 && addUid != 10000 && addUid != BaseData.getInstance(AddContactActivity.this).uid) {
                                            AddContactEntity addContact = new AddContactEntity(addUid, object);
                                            mAddContacats.add(addContact);
                                        }
                                    }
                                    if (mAddContacats.isEmpty()) {
                                        mAddListView.setVisibility(View.GONE);
                                        mAddFailedLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Runs after either branch so the adapter redraws the refilled list,
                            // or the still-empty one after a single hit.
                            mAdapter.notifyDataSetChanged();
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


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_add_to_friend);
        setDefaultBack();
    }

    /**
     * Renders mAddContacats row by row; because getItemId returns the uid, list clicks receive it
     * directly.
     */
    class AddContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAddContacats.size();
        }

        @Override
        public AddContactEntity getItem(int position) {
            return mAddContacats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mAddContacats.get(position).uid;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Inflates a row once and caches its child views in a ViewHolder tag, so recycled rows
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddContactActivity.this).inflate(R.layout.activity_add_contact_item, parent, false);
                mHolder = new ViewHolder();
                mHolder.img = convertView.findViewById(R.id.add_contact_img);
                mHolder.nick_name = convertView.findViewById(R.id.add_contact_nick_name);
                mHolder.gender = convertView.findViewById(R.id.add_contact_gender);
                mHolder.id = convertView.findViewById(R.id.add_contact_uid);
                mHolder.item_line= convertView.findViewById(R.id.item_line);
                mHolder.item_line_all= convertView.findViewById(R.id.item_line_all);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            // On the last row item_line is swapped for item_line_all, e.g. with 3 results only
            // position 2 shows item_line_all.
            if(position == getCount()-1){
                mHolder.item_line.setVisibility(View.GONE);
                mHolder.item_line_all.setVisibility(View.VISIBLE);
            }else{
                mHolder.item_line.setVisibility(View.VISIBLE);
                mHolder.item_line_all.setVisibility(View.GONE);
            }

            final AddContactEntity addContact = getItem(position);
            String nick_name = addContact.nick_name;
            if (addContact.uid == BaseData.getInstance(AddContactActivity.this).uid) {
                nick_name = addContact.nick_name;
            }
            // Falls back to the uid as text when the nickname is empty, e.g. uid 8812 with no
            // nickname shows "8812".
            if (TextUtils.isEmpty(nick_name)) {
                nick_name = String.valueOf(addContact.uid);
            }
            mHolder.nick_name.setText(nick_name);
            //设置性别
            MyTextUtils.setTextGender(mHolder.gender,addContact.gender);
            // Shown as "ID:" followed by the number, e.g. uid 8812 becomes "ID:8812".
            mHolder.id.setText(String.format(Locale.getDefault(),"ID:%d", addContact.uid));
            Drawable drawable = getResources().getDrawable(R.drawable.default_head);
            // Loads the thumbnail into the circular image, passing the default head drawable in
            // the display options.
            FileCacheForImage.DisplayImage(addContact.img_thumbnail, mHolder.img,
                    new FileCacheForImage.Options(drawable));
            return convertView;
        }
    }

    class ViewHolder {
        CircleImageView img;
        TextView nick_name, gender,id;
        View item_line,item_line_all;
    }

    /**
     * Builds one listener for all four clickable views and dispatches on the view id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.add_contact_search_bar:
                        // Same non-blank rule as the keyboard action, but here a blank key shows a
                        // prompt instead of doing nothing.
                        String key = mSearchContactEt.getText().toString().trim();
                        if (TextUtils.isEmpty(key)) {
                            showMessage(R.string.please_enter_search_content);
                        } else {
                            requestAddContacts(key);
                        }
                        break;
                    case R.id.search_img:
                        // Clearing the text fires the watcher, which hides the list, the no-result
                        // layout and the clear icon.
                        mSearchContactEt.setText("");
                        mAddListView.smoothScrollToPosition(0);
                        break;
                    case R.id.add_contact_qr_code:
                        //判断是否有摄像头
                        if (Utility.getCameraNum() == 0) {
                            toastDeviceNotSupportFunction();
                            return;
                        }
                        //打开二维码扫描页面
                        Intent intent1 = new Intent(AddContactActivity.this, CaptureActivity.class);
                        // Passes the value 3 under the "IntentData" key for the scanner screen to
                        // read.
                        intent1.putExtra("IntentData",3);
                        startActivity(intent1);
                        break;
                    case R.id.add_contact_invite_bar:
                        //短信邀请好友
                        String name = BaseData.getInstance(AddContactActivity.this).nick_name;
                        // The typed search text becomes the SMS recipient, and the message is
                        // formatted with the current user's own nickname.
                        String receiver= mSearchContactEt.getText().toString().trim();
                        TelUtils.startSendto(AddContactActivity.this, receiver, getString(R.string.tips_add_friend_system_message_c, name));
                        break;
                }
            }
        };
    }

    /**
     * Holds one search result row; its strings are read with optString, so a missing key does not
     * throw.
     */
    private static class AddContactEntity {

        public long uid;
        public String real_name;
        public String nick_name;
        public String tel;
        public String qr_code;
        public String img;
        public String img_thumbnail;
        public String friends_remark;
        public byte gender;
        private AddContactEntity(long uid, JSONObject object) {
            this.uid = uid;
            real_name = object.optString("real_name");
            nick_name = object.optString("nick_name");
            tel = object.optString("tel");
            qr_code = object.optString("qr_code");
            img = object.optString("img");
            img_thumbnail = object.optString("img_thumbnail");
            friends_remark = object.optString("friends_remark");
            // Gender is parsed from its string form; a missing, non-numeric or out-of-byte-range
            // value throws and falls back to 1.
            try {
                gender = Byte.valueOf(object.optString("gender"));
            }catch (Exception e){
                gender = 1;
            }
        }
    }
}
