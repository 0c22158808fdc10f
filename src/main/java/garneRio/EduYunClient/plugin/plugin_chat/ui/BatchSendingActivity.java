/*
 * Lets a user write one text and send it to many selected contacts at once, either as an in-app
 * group message, a server-sent SMS, or through the device's own SMS app. The recipient set lives
 * in the static ContactsSelectedUtils.selectedData map, which is shared with the contact-picker
 * screens; this activity copies it into mContactList on resume and again on send. At startup it
 * asks the server for the school's or the class's SMS settings, and the send button uses those
 * results to choose a path. A successful send saves a local chat record and a serialized copy of
 * the selection, clears the shared selection, and returns to the home screen.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.view.SendCloudEditText;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ClassMemberActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsFriendActivity;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.ChatDBImpl;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.ChatUtils;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.LocalCacheUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

//批量发送
public class BatchSendingActivity extends BaseTitleActivity {
    /**
     * Holds the message text; initView caps its length at 200 characters when sSendType is 4 and
     * at 130 otherwise.
     */
    private EditText mContentEditText;//输入框内容
    /**
     * Only read when sSendType is neither 3 nor 4, which are the cases where initView hides it;
     * when checked, the send handler consults the fetched SMS settings instead of sending
     * directly.
     */
    private CheckBox mSystemCheckBox; //是否是系统消息
    /**
     * Set from the launching intent data; a non-zero value makes the school settings request run
     * and the school branch of the send logic apply.
     */
    private int mSchoolId; //学校id
    /**
     * Used only when mSchoolId is 0 for the settings request, but always sent as class_id_teacher
     * and passed to the contacts edit text.
     */
    private int mClassId; //班级id
    /**
     * Snapshot of the shared selection's values, refilled in onResume and just before sending; the
     * success callbacks and sendSelfMessage iterate this list, not the map.
     */
    private List<PersonData> mContactList = new ArrayList<>(); //联系人信息

    /**
     * Stays null until the school settings request succeeds and parses; while null, a checked
     * system-message box on a school send does nothing.
     */
    private SchoolSmsSettingResult mSchoolSmsSettingResult;
    /**
     * Same role as the school result, for class sends; only requested when mSchoolId is 0, so at
     * most one of the two results is normally filled.
     */
    private ClassSmsSettingResult mClassSmsSettingResult;
    /**
     * Read into the "mes" field by sendMessage and reset to 0 at the end of every sendMessage
     * call, so each official-SMS send must set it to 1 immediately beforehand.
     */
    private int mMessageType = 0; //0使用自带短信; 1使用官方短信
    /**
     * Optional prefilled text from the intent data, copied into the input box by initView.
     */
    private String mContent;

    private SendCloudEditText mCloudEditText;
    private TextView mContactCountText;
    private TextView mShowUpText;

    /**
     * Starts this screen with the given data under the "IntentData" extra; getIntentData casts it
     * to ActivityBatchSendingIntentData, so callers must pass that type.
     */
    public static void go(Activity activity, Serializable intentData) {
        Intent intent = new Intent(activity, BatchSendingActivity.class);
        intent.putExtra("IntentData", intentData);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data has to be read before initView, which uses mContent, and before initData,
        // which branches on the school and class ids.
        getIntentData();
        setContentView(R.layout.activity_batch_sending);
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the recipient list from the shared map every time the screen returns to the
        // front, so selections changed while another screen was in front show up here and in the
        // count text.
        mContactList.clear();
        Collection<PersonData> entrySet = ContactsSelectedUtils.selectedData.values();
        mContactList.addAll(entrySet);
        mCloudEditText.setContacts(ContactsSelectedUtils.selectedData);
        mCloudEditText.setClassId(mClassId);
        mContactCountText.setText(getString(R.string.tips_you_send_msg_to_count_person, mContactList.size()));
        // Resets the collapsed-contacts state that showUpOnClick may have set, leaving the full
        // send layout visible as laid out.
        mShowUpText.setVisibility(View.GONE);
    }

    private void initView() {
        mContentEditText = findViewById(R.id.text_batch_msg_send);
        if (!TextUtils.isEmpty(mContent)) {
            mContentEditText.setText(mContent);
        }
        mSystemCheckBox = findViewById(R.id.is_system_msg);
        // Friend sends (4) and circle sends (3) bypass the SMS paths in the send handler, so the
        // system-message option is not offered for them.
        if (ContactsSelectedUtils.sSendType == 4||ContactsSelectedUtils.sSendType==3) { //sSendType为4时是向朋友发信息 3是圈子
            mSystemCheckBox.setVisibility(View.GONE);
        }
        mCloudEditText = findViewById(R.id.contacts_batch_msg_send);
        mContactCountText = findViewById(R.id.tip_send_conut);
        mCloudEditText.setParentActivity(this);
        findViewById(R.id.message_batch_send).setOnClickListener(mUnDoubleClickListener);

        mShowUpText = findViewById(R.id.display_up);
        // Tapping the "show up" text undoes showUpOnClick: the contacts view restores itself, this
        // text hides, and the send layout comes back.
        mShowUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCloudEditText.showBack();
                mShowUpText.setVisibility(View.GONE);
                findViewById(R.id.layout_send).setVisibility(View.VISIBLE);
            }
        });

        // Example: with sSendType 4 the limit is 200, so the hint shows 200 and the filter stops
        // input at 200 characters; every other type gets 130. The send handler checks the same
        // limits again on the trimmed text.
        int maxLength = ContactsSelectedUtils.sSendType == 4 ? 200 : 130;
        TextView  mSizeLimit = findViewById(R.id.text_size_limit);
        mSizeLimit.setText(getString(R.string.text_limit_with_size,maxLength));
        InputFilter ipf = new InputFilter.LengthFilter(maxLength);
        mContentEditText.setFilters(new InputFilter[]{ipf});
    }
    /**
     * Called from the contacts edit text (it receives this activity via setParentActivity) to hide
     * the send area and offer the text that restores it.
     */
    public void showUpOnClick(){
        mShowUpText.setVisibility(View.VISIBLE);
        findViewById(R.id.layout_send).setVisibility(View.GONE);
    }
    /**
     * Counts the shared map directly instead of mContactList, so it stays correct between resumes
     * when the contacts view changes the selection.
     */
    public void updateSelectData() {
        mContactCountText.setText(getString(R.string.tips_you_send_msg_to_count_person, ContactsSelectedUtils.selectedData.size()));
    }
    /**
     * School settings win when both ids are set; when both are 0 no settings are fetched, and a
     * checked system-message box later does nothing.
     */
    private void initData() {
        if (mSchoolId != 0) {
            getSchoolMsgInfo();
        } else if (mClassId != 0) {
            getClassMsgInfo();
        }
    }

    //获取学校短信设置信息
    private void getSchoolMsgInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", mSchoolId);
            mHostInterface.startTcp(this, 22, 17, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
                                // The result object is assigned before the fields are parsed, so a
                                // missing key leaves a non-null result whose later fields are
                                // still 0.
                                mSchoolSmsSettingResult = new SchoolSmsSettingResult();
                                mSchoolSmsSettingResult.school_id = jsonObject.getInt("school_id");
                                mSchoolSmsSettingResult.group_sms_set = jsonObject.getInt("group_sms_set");
                                mSchoolSmsSettingResult.remain_sms_count = jsonObject.getInt("remain_sms_count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取班级短信设置信息
    private void getClassMsgInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", mClassId);
            jsonObject.put("uid", BaseData.getInstance(getApplicationContext()).uid);
            mHostInterface.startTcp(this, 22, 16, jsonObject.toString(),
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
                                mClassSmsSettingResult = new ClassSmsSettingResult();
                                mClassSmsSettingResult.class_id = jsonObject.getInt("class_id");
                                mClassSmsSettingResult.is_creater = jsonObject.getInt("is_creater");
                                mClassSmsSettingResult.group_sms_set = jsonObject.getInt("group_sms_set");
                                mClassSmsSettingResult.remain_sms_count = jsonObject.getInt("remain_sms_count");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void getIntentData() {
        // Without intent data the ids stay 0 and the content stays null, so no settings request is
        // made.
        if (getIntent().getSerializableExtra("IntentData") == null)
            return;
        ActivityBatchSendingIntentData mIntentData = (ActivityBatchSendingIntentData) getIntent().getSerializableExtra("IntentData");
        mSchoolId = mIntentData.school_id;
        mClassId = mIntentData.class_id;
        mContent = mIntentData.content;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.edit_batch_send_content);
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        showExitPagesDialog();
    }

    /**
     * Opens the picker that matches the current send type so the user can add recipients; types 1
     * and 5 open the same school screen on page 0 or page 1, and types 2 and 3 open the class
     * member screen with isCircle false or true. Any other type does nothing.
     */
    public void selectMoreContact() {
        switch (ContactsSelectedUtils.sSendType) {
            case 1:
                Intent mResultIntent = new Intent(this, SchoolContactsDetailActivity.class);
                mResultIntent.putExtra("IntentData", mSchoolId);
                mResultIntent.putExtra("index_page", 0);
                startActivity(mResultIntent);
                break;
            case 5:
                Intent mResultIntent1 = new Intent(this, SchoolContactsDetailActivity.class);
                mResultIntent1.putExtra("IntentData", mSchoolId);
                mResultIntent1.putExtra("index_page", 1);
                startActivity(mResultIntent1);
                break;
            // The braces give this case its own scope so the name intent can be declared again in
            // case 3.
            case 2: {
                Intent intent = new Intent(this, ClassMemberActivity.class);
                intent.putExtra("IntentData", mClassId);
                intent.putExtra("isCircle", false);
                startActivity(intent);
            }
            break;
            case 4:
                startActivity(new Intent(this,ContactsFriendActivity.class));
                break;
            case 3:
                Intent intent = new Intent(this, ClassMemberActivity.class);
                intent.putExtra("IntentData", mClassId);
                intent.putExtra("isCircle", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Handles the send button through the base class's guard against double clicks;
        // isloading() additionally blocks a second send while one is still in progress.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.message_batch_send: {
                        if (isloading())
                            return;
                        // Checks run in order: empty text, length, then an empty selection.
                        // Example: 150 trimmed characters pass only when sSendType is 4; 210
                        // characters fail for every type, and the message names the limit that
                        // applies.
                        if (TextUtils.isEmpty(mContentEditText.getText().toString().trim())) {
                            showMessage(R.string.tips_please_input_batch_send_content);
                            return;
                        } else if (mContentEditText.getText().toString().trim().length() > 130) {
                            if(ContactsSelectedUtils.sSendType != 4) {
                                showMessage(getString(R.string.tips_content_length_with_count, 130));
                                return;
                            }else {
                                if (mContentEditText.getText().toString().trim().length() > 200) {
                                    showMessage(getString(R.string.tips_content_length_with_count, 200));
                                    return;
                                }
                            }
                        }
                        if (ContactsSelectedUtils.selectedData.size()==0) {
                            showMessage(R.string.tips_batch_send_select_person);
                            return;
                        }
                        // The list is rebuilt from the map right before sending because the
                        // selection may have changed since onResume through updateSelectData's
                        // path.
                        mContactList.clear();
                        Collection<PersonData> entrySet = ContactsSelectedUtils.selectedData.values();
                        mContactList.addAll(entrySet);

                        // Friend and circle sends always go through the in-app friend request; the
                        // checkbox is hidden for them and never read here.
                        if(ContactsSelectedUtils.sSendType == 4||ContactsSelectedUtils.sSendType==3){
                            showLoad();
                            sendFriendGroupMessage();
                        }else {

                            // Unchecked means an in-app group message with mMessageType still 0;
                            // checked means the SMS settings decide. In the settings, 0 lets the
                            // user choose, 1 sends official SMS if enough are left, and 2 is
                            // handled differently for schools and classes.
                            if (!mSystemCheckBox.isChecked()) {
                                showLoad();
                                sendGroupMessage();
                            } else {
                                if (mSchoolId != 0 && mSchoolSmsSettingResult != null) {
                                    switch (mSchoolSmsSettingResult.group_sms_set) {
                                        case 0:
                                            showMsgTypeDialog();
                                            break;
                                        case 1:
                                            // Example: 40 remaining school SMS and 50 recipients
                                            // gives 40 < 50, so the user is offered the phone's
                                            // own SMS app instead; with 50 or more remaining, an
                                            // official send with mMessageType 1 starts.
                                            if (mSchoolSmsSettingResult.remain_sms_count < mContactList.size()) {
                                                showMsgCountDialog();
                                            } else {
                                                mMessageType = 1;
                                                showLoad();
                                                sendGroupMessage();
                                            }
                                            break;
                                        case 2:
                                            showMessage(R.string.user_sms);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                if (mClassId != 0 && mClassSmsSettingResult != null) {
                                    switch (mClassSmsSettingResult.group_sms_set) {
                                        case 0:
                                            showMsgTypeDialog();
                                            break;
                                        case 1:
                                            if (mClassSmsSettingResult.remain_sms_count < mContactList.size()) {
                                                // When the class count is too low, a user whose
                                                // identity in this class is 0 gets the dialog with a
                                                // buy option, and anyone else gets the one without
                                                // it.
                                                if (DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(getApplicationContext()).uid) == 0) {
                                                    showMsgCountBuyDialog(); //班主任提示购买
                                                } else {
                                                    showMsgCountNoBuyDialog();  //其余人员提示次数不足
                                                }
                                            } else {
                                                mMessageType = 1;
                                                showLoad();
                                                sendGroupMessage();
                                            }
                                            break;
                                        // For classes, setting 2 goes straight to the device SMS
                                        // app, while for schools it only shows a message.
                                        case 2:
                                            sendSelfMessage();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds a comma-separated uid list, e.g. uids 11, 12 and 13 become "11,12,13", and sends it
     * with the text over TCP (22, 18) with send_type 1; the selection is cleared only when the
     * reply's res is positive.
     */
    private void sendFriendGroupMessage(){
        String mUids = "";
        for (int i = 0; i < mContactList.size(); i++) {
            PersonData data = mContactList.get(i);
            mUids += (i == 0 ? data.uid : "," + data.uid);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("context", mContentEditText.getText().toString().trim());
            jsonObject.put("uid_send", BaseData.getInstance(getApplicationContext()).uid);
            jsonObject.put("uids", mUids);
            jsonObject.put("send_type", 1);
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22, 18,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result.getContent());
                                long res = jsonObject.getLong("res");
                                // A positive res is treated as the new message id and passed on as
                                // msgId to saveToLocal and the .dat file name.
                                if (res > 0) { // 发送成功
                                    String mContacts = "";
                                    for (int i = 0; i < mContactList.size(); i++) {
                                        String realName = mContactList.get(i).real_name;
                                        if (TextUtils.isEmpty(realName) || realName.equals("null")) {
                                            realName = mContactList.get(i).nick_name;
                                        }
                                        // Each entry is nick(real) followed by "&&&<><>" and the
                                        // uid, with "<123456789>" placed before every entry after
                                        // the first; e.g. nick "a" with no real name and uid 1
                                        // gives "a(a)&&&<><>1". A real name that is empty or the
                                        // text "null" is replaced by the nickname.
                                        mContacts += (i == 0 ? mContactList.get(i).nick_name + "(" + realName + ")" : "<123456789>"
                                                + mContactList.get(i).nick_name + "(" + realName + ")") + "&&&<><>" + mContactList.get(i).uid;
                                    }

                                    // Order matters: saveToLocal writes the selection file from
                                    // the shared map, so it has to run before
                                    // ContactsSelectedUtils.clear() empties it.
                                    saveToLocal(mContacts, res);
                                    ContactsSelectedUtils.clear();
                                    sendSuccessJumpActivity(mContacts);
                                } else {
                                    showMessage(R.string.tips_send_fail_please_repeat);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the plain in-app path and the official-SMS path go through here; which one applies
     * depends only on mMessageType.
     */
    private void sendGroupMessage() {
            sendMessage();

    }

    /**
     * Splits the selection by decoding each map key: a key with a non-zero child uid is a parent,
     * identified by a guardian id looked up from class, parent uid and child; any other key goes
     * to the teacher uid and phone lists. Each list is comma-joined with no leading comma.
     */
    private void sendMessage(){
        String mGenearchIds = "";
        String mUidTeachers = "";
        String mTelGeneraches = "";
        String mTelTeachers = "";
        Set<Map.Entry<String, PersonData>> entrySet = ContactsSelectedUtils.selectedData.entrySet();
        for (Map.Entry<String, PersonData> entry : entrySet) {
            String key = entry.getKey();
            PersonData value = entry.getValue();
            long childId = ContactsSelectedUtils.getChildUid(key);
            int classId = ContactsSelectedUtils.getClassId(key);
            if (childId != 0) { //家长
                int mGenearchId = DBCacheImpl.getgereach_id(classId, value.uid, childId);
                mGenearchIds += (mGenearchIds.length() == 0 ? mGenearchId : "," + mGenearchId);
                mTelGeneraches += (mTelGeneraches.length() == 0 ? value.tel : "," + value.tel);
            } else {
                if (classId != 0) { //班级成员
                    int identity = DBCacheImpl.getUser_identity(classId, value.uid);
                    // A class member with identity 3 who is not marked as a student is left out of
                    // both teacher lists and gets nothing from this request.
                    if (identity == 3 && DBCacheImpl.getIs_student(classId, value.uid) == 0) // 身份为3但不是学生的成员跳过
                        continue;
                    mUidTeachers += (mUidTeachers.length() == 0 ? value.uid : "," + value.uid);
                    mTelTeachers += (mTelTeachers.length() == 0 ? value.tel : "," + value.tel);
                } else { // 学校联系人
                    mUidTeachers += (mUidTeachers.length() == 0 ? value.uid : "," + value.uid);
                    mTelTeachers += (mTelTeachers.length() == 0 ? value.tel : "," + value.tel);
                }
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("context", mContentEditText.getText().toString().trim());
            jsonObject.put("uid_send", BaseData.getInstance(getApplicationContext()).uid);
            jsonObject.put("school_id", mSchoolId);
            jsonObject.put("uid_teacher", mUidTeachers);
            jsonObject.put("tel_teacher", mTelTeachers);
            jsonObject.put("genearch_ids", mGenearchIds);
            jsonObject.put("tel_genearch", mTelGeneraches);
            jsonObject.put("mes", mMessageType);
            // send_type is 0 for school sends; for class sends it is 0 only when the current
            // user's identity in the class is 0, and 1 otherwise. With both ids 0 the field is
            // omitted.
            if (mSchoolId != 0) {
                jsonObject.put("send_type", 0);
            } else if (mClassId != 0) {
                if (DBCacheImpl.getUser_identity(mClassId, BaseData.getInstance(getApplicationContext()).uid) == 0) {
                    jsonObject.put("send_type", 0);
                } else {
                    jsonObject.put("send_type", 1);
                }
            }
            jsonObject.put("class_id_teacher", mClassId);
            HostImpl.getHostInterface(getApplicationContext()).startTcp(22,
                    9, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, final TcpResult tcpResult) {
                            // The reply is handled on the UI thread because it hides the loading
                            // view, shows messages and may navigate away.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoad();
                                    if (!tcpResult.isSuccessed()) {
                                        showMessage(tcpResult.getContent());
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                                        long res = jsonObject.getLong("res");
                                        if (res > 0) { // 发送成功
                                            String mContacts = "";
                                            for (int i = 0; i < mContactList.size(); i++) {
                                                String realName = mContactList.get(i).real_name;
                                                if (TextUtils.isEmpty(realName) || realName.equals("null")) {
                                                    realName = mContactList.get(i).nick_name;
                                                }
                                                mContacts += (i == 0 ? mContactList.get(i).nick_name + "(" + realName + ")" : "<123456789>"
                                                        + mContactList.get(i).nick_name + "(" + realName + ")") + "&&&<><>" + mContactList.get(i).uid;
                                            }

                                            saveToLocal(mContacts, res);
                                            ContactsSelectedUtils.clear();
                                            sendSuccessJumpActivity(mContacts);
                                        } else {
                                            // On a non-positive res the server's res_msg is shown;
                                            // the selection is kept so the user can retry.
                                            showMessage(jsonObject.optString("res_msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }
                    });
        } catch (Exception e) {
            // Any exception while building or starting the request shows a generic failure
            // message, even though the loading indicator was already shown by the caller.
            showMessage(R.string.tips_send_fail_please_repeat);
        }
        // Runs right after the request is started, not in the callback; the JSON already holds the
        // value, so resetting here keeps the next unchecked send from going out as official SMS.
        mMessageType = 0;
    }

    //将发送的信息保存到本地
    private void saveToLocal(String groupName, Long msgId) {
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.getterName = BaseData.getInstance(this).uid + "";
        msgInfo.senderName = groupName; // 将接收者名字保存到sender里面
        msgInfo.groupName = "10000001";
        msgInfo.bSelf = true;
        msgInfo.status = 2;
        msgInfo.messageType = 0;
        msgInfo.groupMsgId = msgId;
        msgInfo.content = mContentEditText.getText().toString().trim();
        // The local message id is the current time in milliseconds, separate from the server's
        // msgId that names the selection file.
        msgInfo.messageId = System.currentTimeMillis();
        msgInfo.msg_unread = 0;
        List<ChatMsgInfo> groupUsers = null;
        // If no cached list exists yet, a new one is registered first so that the add below goes
        // into the cached list rather than a throwaway one.
        if (ChatUtils.getMessageGroupListForUser(this, "10000001") == null) {
            groupUsers = new ArrayList<ChatMsgInfo>();
            ChatUtils.setMessageListForUser("10000001", groupUsers);
        } else
            groupUsers = ChatUtils.getMessageGroupListForUser(this, "10000001");
        groupUsers.add(msgInfo);

        ChatDBImpl db = new ChatDBImpl(this, BaseData.getInstance(this).uid);
        db.insert(msgInfo);
        saveSelectContactsFile(msgId);
    }

    /**
     * Writes a snapshot of the current selection, the class and school ids and the send type to
     * <local cache path>/<msgId>.dat with Java serialization; e.g. msgId 987 gives ".../987.dat".
     * Failures are only logged, so the send still counts as successful.
     */
    private void saveSelectContactsFile(long msgId) {
        String filePath = LocalCacheUtil.getLocalPath(getApplicationContext()) + "/" + msgId + ".dat";
        File fileName = new File(filePath);
        ContactsSelectedFile data = new ContactsSelectedFile();
        data.selectedData.putAll(ContactsSelectedUtils.selectedData);
        data.mClassId = mClassId;
        data.mSchoolId = mSchoolId;
        data.mSendType = ContactsSelectedUtils.sSendType;
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(data);
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a buy option for more SMS; confirming opens the bundled mall page with the user's uid
     * and this class's id and name, using the class id as the name when the name is empty. Nothing
     * opens if the class is not in DBCache.classUserArray.
     */
    private void showMsgCountBuyDialog() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_sms_3))
                .setConfirm(getString(R.string.str_to_buy), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mClassId!=0){
                            ClassData classData = DBCache.classUserArray.get(mClassId);
                            if(classData!=null){
                                ActivityWebIntentData intentData = new ActivityWebIntentData();
                                intentData.url="file:///android_asset/mall/producttypedetail.html?product_type=6&uid="
                                        +BaseData.getInstance(getApplicationContext()).uid+"&class_ids="+classData.class_id+"&class_names="+(StringFormatUtil.isStringEmpty(classData.getClassName()) ? classData.class_id+"" : classData.getClassName())+"&type=0";
                                intentData.title=getString(R.string.sms_server);
                                WebViewActivity.webActivity(BatchSendingActivity.this,intentData);
                            }
                        }
                    }
                }).showconfirm();
    }

    private void showExitPagesDialog(){
        CommonDialog.Build(this).setMessage(getString(R.string.tips_is_editing_sure_back))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).showconfirm();
    }

    /**
     * Only informs the user that too few SMS are left; the confirm handler reacts only when the
     * clicked view is a CheckBox.
     */
    private void showMsgCountNoBuyDialog() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_sms_1))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) v;
                            if (checkBox.isChecked()) {
                                showMessage(R.string.str_char_yes);
                            } else {
                                showMessage(R.string.str_char_no);
                            }
                        }
                    }
                }).showconfirm();
    }

    /**
     * Shown when a school has too few official SMS left; confirming falls back to the device SMS
     * app with the same recipients and text.
     */
    private void showMsgCountDialog() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_sms_2))
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSelfMessage();
                    }
                }).showconfirm();
    }

    /**
     * Explains the own-SMS option before using it; ticking its checkbox stores the "isForbid" flag
     * so that showMsgTypeDialog skips this dialog on later sends.
     */
    private void showUseSelfMsgDialog() {
        CommonDialog.Build(this).setTitle(getString(R.string.str_prompt)).setMessage(getString(R.string.tips_sms_4))
                .setCheckBox(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) v;
                            saveForbidDisplay(checkBox.isChecked());
                        }
                    }
                }).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelfMessage();
            }
        }).showCheckBox();
    }

    /**
     * Lets the user pick official or own SMS when the setting is 0. For official SMS, each
     * settings result that is present is checked against the recipient count: too few school SMS
     * shows the no-buy dialog, too few class SMS shows the buy dialog.
     */
    private void showMsgTypeDialog() {
        CommonDialog.Build(this).setTitle(getString(R.string.select_sms_content))
                .setSystemMsg(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSchoolSmsSettingResult != null) {
                            if (mSchoolSmsSettingResult.remain_sms_count < mContactList.size()) {
                                showMsgCountNoBuyDialog();
                            } else {
                                mMessageType = 1;
                                showLoad();
                                sendGroupMessage();
                            }
                        }

                        if (mClassSmsSettingResult != null) {
                            if (mClassSmsSettingResult.remain_sms_count < mContactList.size()) {
                                showMsgCountBuyDialog();
                            } else {
                                mMessageType = 1;
                                showLoad();
                                sendGroupMessage();
                            }
                        }
                    }
                })
                .setSelfMsg(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explanation dialog appears until the user has ticked "don't show
                        // again"; after that own-SMS sends start at once.
                        if (!getForbidDisplay()) {
                            showUseSelfMsgDialog();
                        } else {
                            sendSelfMessage();
                        }
                    }
                }).showChooseMsgType();
    }

    /**
     * Joins the phone numbers of mContactList, skipping empty ones; e.g. "138", "" and "139"
     * become "138,139". It then hands them and the trimmed text to the device SMS app, so no local
     * record is saved and the selection is not cleared.
     */
    private void sendSelfMessage() {
        String numbers = "";
        for (int i = 0; i < mContactList.size(); i++) {
            if (TextUtils.isEmpty(mContactList.get(i).tel))
                continue;
            numbers += (numbers.length() == 0 ? mContactList.get(i).tel : "," + mContactList.get(i).tel);
        }
        TelUtils.startSendto(this, numbers, mContentEditText.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        showExitPagesDialog();
    }

    /**
     * commit() writes synchronously, so the flag is already stored when getForbidDisplay reads it
     * on the next send.
     */
    private void saveForbidDisplay(boolean isForbid) {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isForbid", isForbid);
        editor.commit();
    }

    private boolean getForbidDisplay() {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
        return preferences.getBoolean("isForbid", false);
    }

    /**
     * Returns to the existing home activity and switches it to page 3; the groupName argument is
     * not used here.
     */
    private void sendSuccessJumpActivity(String groupName) {
        ActivityListUtil.BackActivity(this, HomeFragmentActivity.class);
        HomeFragmentActivity.setHomePage(this,3);
    }


    /**
     * Filled from the school settings reply; group_sms_set is 0 (user chooses), 1 (official SMS
     * with a quota check) or 2 (blocked with a message), as the send handler interprets it.
     */
    private class SchoolSmsSettingResult {
        public int school_id;
        public int group_sms_set;
        public int remain_sms_count;
    }

    /**
     * Class counterpart of the school settings; is_creater is stored but not read in this class,
     * and a group_sms_set of 2 sends through the device SMS app.
     */
    private class ClassSmsSettingResult {
        public int class_id;
        public int is_creater;
        public int group_sms_set;
        public int remain_sms_count;
    }
}
