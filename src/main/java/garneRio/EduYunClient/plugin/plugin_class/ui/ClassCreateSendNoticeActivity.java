/*
 * Invites users to join a class or, when groupType is 2, a group, over TCP with an optional
 * message. Recipients come from the person field, where they are typed or returned from the
 * contacts screen, and are parsed into numeric ids held in mInviteIdList. send_invite_listener
 * receives the server reply and passes it to resultInfo, which either finishes or stores only the
 * failed ids and opens a dialog to resend or text them. mTargetContacts holds the uids already
 * shown in the person field, so contacts that come back are not added twice.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.entity.InviteFail;
import garneRio.EduYunClient.plugin.plugin_contact.ui.ContactsActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassCreateSendNoticeIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.EditTextForSelectPerson;

public class ClassCreateSendNoticeActivity extends BaseTitleActivity {
    /**
     * onActivityResult checks this code to recognise the return from ContactsActivity.
     */
    private static final int GET_CONTACT_REQUEST_CODE = 1;
    private  Dialog mNoticeDialog;
    private EditTextForSelectPerson target;//发送对象
    private EditText noticeContent;//附言

    /**
     * Set once in onCreate. ClassID goes into every request, and groupType 2 chooses group wording
     * and the group request, while any other value means class.
     */
    private ActivityClassCreateSendNoticeIntentData intentData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before init and the title setup because initTitle and both click handlers use
        // groupType and ClassID from it.
        getIntentData();
        setContentView(R.layout.activity_class_create_send_notice);
        init();
    }

    public void getIntentData() {
        intentData = (ActivityClassCreateSendNoticeIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void init() {
        //发送按钮
        TextView mSendButton = findViewById(R.id.class_create_send_notice_send);
        mSendButton.setOnClickListener(mUnDoubleClickListener);
        //通讯录
        TextView mSendButtonByContacts = findViewById(R.id.class_create_send_notice_send_by_contacts);
        mSendButtonByContacts.setOnClickListener(mUnDoubleClickListener);
        noticeContent = (EditText) findViewById(R.id.class_create_send_notice_content);
        // The person field is built on the LinearLayout placeholder, and both sending and the
        // contacts screen read its entries.
        target = new EditTextForSelectPerson(this, (LinearLayout) findViewById(R.id.class_create_send_notice_target));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_create_send_notice_send:
                        // Called with true here, while onClickRight passes false.
                        List<EditTextForSelectPerson.TextContent> list = target.getInfoList(true);//check target
                        if (list == null || list.size() == 0) {
                            showMessage(R.string.tips_please_input_or_select_person);
                            break;
                        }
                        // Cleared so a new send uses only the current entries and not ids left
                        // over from an earlier failed invite.
                        mInviteIdList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            // An entry that is not a valid long, such as "abc" or "", fails
                            // parsing and leaves id at 0, so it is dropped. "1024" is added, and
                            // "0" is dropped as well.
                            long id = 0;
                            try {
                                id = Long.valueOf(list.get(i).realContent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (id != 0)
                                mInviteIdList.add(id);
                        }
                        // If every entry was dropped, the user gets the same prompt as for an
                        // empty field.
                        if (mInviteIdList.size() == 0) {
                            showMessage(R.string.tips_please_input_or_select_person);
                            break;
                        }
                        if (intentData.groupType == 2){
                            sendGroupRequest();
                        }else {
                            sendInviteRequest();
                        }

                        break;
                    // The local contacts screen is started without a request code, so nothing
                    // comes back to onActivityResult from it.
                    case R.id.class_create_send_notice_send_by_contacts: {//选择通讯录成员
                        ActivityLocalContactIntentData intentData = new ActivityLocalContactIntentData();
                        intentData.classId = ClassCreateSendNoticeActivity.this.intentData.ClassID;
                        intentData.groupType = ClassCreateSendNoticeActivity.this.intentData.groupType;
                        Intent intent = new Intent(ClassCreateSendNoticeActivity.this, LocalOfContactActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Builds the body: the sender uid, the class id, uid_to as a JSON array of mInviteIdList and
     * the trimmed message, which may be empty.
     */
    private void sendInviteRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid_from", BaseData.getInstance(this).uid);
            json.put("class_id", intentData.ClassID);
            json.put("uid_to", new JSONArray(mInviteIdList));
            json.put("message", noticeContent.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading state ends in dismissLoad, which is called on both the failure and the
        // success path of send_invite_listener.
        showLoad();
        mHostInterface.startTcp(this, 20, 16, json.toString(), send_invite_listener);
    }

    /**
     * 请求发送群聊天邀请
     * */
    private void sendGroupRequest() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid_from", BaseData.getInstance(this).uid);
            json.put("class_id", intentData.ClassID);
            json.put("uid_to", new JSONArray(mInviteIdList));
            json.put("message", noticeContent.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoad();
        // Same body as sendInviteRequest. Only the two numbers passed to startTcp differ.
        mHostInterface.startTcp(this, 22, 28, json.toString(), send_invite_listener);
    }

    /**
     * Holds the ids for the next request. It is refilled from the field on send and replaced by
     * the failed ids in resultInfo.
     */
    private List<Long> mInviteIdList = new ArrayList<>();//邀请的用户 id 列表
    /**
     * Shared by both requests. A failed call shows the server's text and keeps the screen open, so
     * the user can retry.
     */
    final onTcpListener send_invite_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (!result.isSuccessed()) {
                showMessage(result.getContent());
                dismissLoad();
                return;
            }
            resultInfo(result);
        }
    };
    /**
     * decodeArray fills list with every failed entry and delList with the subset to follow up, and
     * its return value tells the dialog whether to offer a resend or an SMS.
     */
    public void resultInfo(TcpResult result){
        dismissLoad();
        ArrayList<InviteFail> list = new ArrayList<>();
        ArrayList<InviteFail> delList = new ArrayList<>();
        boolean isService = InviteFail.decodeArray(result.getContent(), list, delList);
        // No failures means every invite went through.
        if (list.size() == 0){
            showMessage(R.string.tips_invite_success);
            finish();
            return;
        }

        // Checked before delList, so a self-invite in the failures shows an error and keeps the
        // screen open.
        if (InviteFail.hasSelf(list)){
            showMessage(R.string.tips_cannot_operate_myself);
            return;
        }

        //对于不在系统中部分，询问是否发短信
        if (delList.size() == 0){
            String type = intentData.groupType == 2?getString(R.string.str_group):getString(R.string.str_class);
            String tips = getString(R.string.tips_invite_user_has_on,type);
            showMessage(tips);//提示邀请的成员已在%1$s中
            finish();
            return;
        }
        // Only the follow-up ids stay in the list, so the dialog and any resend cover just those
        // users. For example, delList keys "12" and "34" give [12, 34].
        mInviteIdList.clear();
        for (InviteFail fail : delList){
            mInviteIdList.add(Long.valueOf(fail.failed_key));
        }
        showDeleteDialog(isService);
    }

    @Override
    public void initTitle() {
        // Titles and the right-hand contacts button both depend on groupType.
        if (intentData.groupType == 2){
            setTitleMiddle(R.string.invite_join_group);
        }else {
            setTitleMiddle(R.string.invite_join_class);
        }
        setDefaultBack();
        setTitleRight(R.string.str_person_to_contact);
    }

    @Override
    public void finish() {
        ContactsSelectedUtils.completeChosed(false);
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }


    @Override
    public void onClickRight() {
        ActivityClassContactIntentData data = new ActivityClassContactIntentData();
        data.class_id = intentData.ClassID;
        // Rebuilt on each opening so it matches the field, and onActivityResult then uses it to
        // skip duplicates.
        mTargetContacts.clear();
        List<EditTextForSelectPerson.TextContent> orgList = target.getInfoList(false);//check target
        for (int i = 0; orgList != null && i < orgList.size(); i++) {
            if (!orgList.get(i).addBySelf) {
                mTargetContacts.add(orgList.get(i).realContent);
            }
        }
        data.selectedId = mTargetContacts;
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("IntentData", data);
        startActivityForResult(intent, GET_CONTACT_REQUEST_CODE);
    }

    private ArrayList<String> mTargetContacts = new ArrayList<>();//已选收件人 uid 列表

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results or a cancel leave the field unchanged.
        if (resultCode == RESULT_OK && requestCode == GET_CONTACT_REQUEST_CODE) {
            List<EditTextForSelectPerson.TextContent> orgList = new ArrayList<>();
            // Reads the selection that ContactsActivity left in the shared ContactsSelectedUtils
            // map, not the returned Intent.
            for (Map.Entry<String, PersonData> entry : garneRio.EduYunClient.support.util.ContactsSelectedUtils.selectedData.entrySet()) {
                PersonData person = entry.getValue();
                boolean isSame = false;
                // Linear duplicate check. With mTargetContacts ["7"] and a selection of uids 7 and
                // 9, only 9 is added to the list and to mTargetContacts.
                for (int i = 0; i < mTargetContacts.size(); i++) {
                    if (mTargetContacts.get(i).equals(person.uid + "")) {
                        isSame = true;
                        break;
                    }
                }
                if (isSame == false) {//如果在收件人列表中没有，就添加进来
                    mTargetContacts.add(person.uid + "");
                    EditTextForSelectPerson.TextContent content = new EditTextForSelectPerson.TextContent();
                    content.showContent = person.getShowName();
                    content.realContent = person.uid + "";
                    orgList.add(content);
                }
            }
            // Only the newly added contacts are passed in.
            target.setInfoList(orgList);
        }
    }

    //邀请失败时询问是否重新邀请或发短信
    private void showDeleteDialog(final  boolean isService) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        mNoticeDialog = builder.create();
        mNoticeDialog.getWindow().setBackgroundDrawableResource(R.drawable.pop_bg);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_decide_layout, null);
        TextView title = ((TextView) view.findViewById(R.id.title));
        title.setText(getString(R.string.str_prompt));
        TextView message = ((TextView) view.findViewById(R.id.message));
        // Joins the failed ids with commas, so [12, 34] becomes "12,34". delList is known to be
        // non-empty here, so get(0) exists.
        String ids = ""+String.valueOf(mInviteIdList.get(0));
        for (int i = 1; i < mInviteIdList.size(); i++){
            ids += ("," + String.valueOf(mInviteIdList.get(i)));
        }
        // The same id string fills one of two prompts, a resend question or an SMS question.
        if (isService){
            message.setText(getString(R.string.tips_some_invite_fail_sure_repeat,ids));
        }else {
            message.setText(getString(R.string.tips_some_not_in_system_and_sure_sms,ids));
        }

        Button btn_cancel = ((Button) view.findViewById(R.id.cancel));
        btn_cancel.setText(R.string.str_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeDialog.dismiss();
            }
        });
        Button btn_confirm = ((Button) view.findViewById(R.id.next));
        btn_confirm.setText(R.string.str_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resends with mInviteIdList, which now holds only the failed ids, and the reply
                // runs through resultInfo again.
                if (isService) {
                    if (intentData.groupType == 2) {
                        sendGroupRequest();
                    } else {
                        sendInviteRequest();
                    }
                }else {
                    // Every failed id goes to the one SMS screen, joined with ";", so every listed
                    // person gets the message.
                    String tos = TextUtils.join(";", mInviteIdList);
                    // The SMS text names the current user's nick name and the word for class or
                    // group.
                    String type = intentData.groupType == 2?getString(R.string.str_group):getString(R.string.str_class);
                    String tips = getString(R.string.tips_invite_message, BaseData.getInstance(ClassCreateSendNoticeActivity.this).nick_name,type);
                    TelUtils.startSendto(ClassCreateSendNoticeActivity.this, tos, tips);
                }
                // Dismissed after either action. Cancel only dismisses, and the screen stays open
                // with the failed ids kept.
                mNoticeDialog.dismiss();
            }
        });
        mNoticeDialog.show();
        mNoticeDialog.setContentView(view);
    }
}
