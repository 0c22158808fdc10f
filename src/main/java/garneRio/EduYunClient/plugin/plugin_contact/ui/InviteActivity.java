/*
 * Runs an invite screen: the user builds a recipient list in a chip editor, by typing or by
 * picking people on a contacts screen, then sends one TCP request carrying the sender's id and
 * name, the message text and the recipient ids. The reply is a JSON array of per-recipient
 * failures. An empty array closes the screen; otherwise the failure codes pick a confirm dialog
 * that can resend to the failed keys or open an SMS composer for them. The selection made on the
 * contacts screen is read from static ContactsSelectedUtils state on return and reset in finish.
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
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
import garneRio.EduYunClient.plugin.plugin_class.ui.LocalOfContactActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityLocalContactIntentData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.EditTextForSelectPerson;

public class InviteActivity extends BaseTitleActivity {


    private EditTextForSelectPerson target;
    private String[] mChips = new String[0];
    /**
     * Uid strings of people picked on the contacts screen. It is rebuilt before that screen opens
     * and grown when it returns, and it serves both as the preselection passed to it and as the
     * duplicate filter for its results.
     */
    private ArrayList<String> mTargetContents = new ArrayList<>();
    EditText contentEdit;
    TextView sendButton,contactButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        init();
    }


    private void init(){
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.chips_dropdown_item_1, mChips);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        contentEdit=findViewById(R.id.invite_content);
        sendButton=findViewById(R.id.invite_send);
        sendButton.setOnClickListener(mUnDoubleClickListener);
        contactButton=findViewById(R.id.invite_contact);
        contactButton.setOnClickListener(mUnDoubleClickListener);
        LinearLayout invite_circle_target=findViewById(R.id.invite_circle_target);
        // The editor is read back with getInfoList, whose entries carry a displayed text and a
        // realContent value; realContent is the uid for picked people.
        target=new EditTextForSelectPerson(this,invite_circle_target);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_invite_family_member);
        setDefaultBack();
        setTitleRight(R.string.str_person_to_contact);
    }

    @Override
    public void finish() {
        // The contact selection lives in static ContactsSelectedUtils state, so it is reset
        // whenever this screen closes, including after a successful send.
        ContactsSelectedUtils.completeChosed(false);
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same handler as the title bar's left button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        ActivityClassContactIntentData intentData=new ActivityClassContactIntentData();
        // Only entries not flagged addBySelf are kept, so the contacts screen is preselected with
        // earlier picks, not with typed text.
        mTargetContents.clear();
        List<EditTextForSelectPerson.TextContent> contents= target.getInfoList(false);
        for(int i=0;contents!=null&&i<contents.size();i++){
            if(!contents.get(i).addBySelf){
                mTargetContents.add(contents.get(i).realContent);
            }
        }
        intentData.selectedId=mTargetContents;
        Intent intent=new Intent(this, ContactsActivity.class);
        intent.putExtra("IntentData",intentData);
        startActivityForResult(intent,GET_CONTACT_REQUEST_CODE);
    }
    private final int GET_CONTACT_REQUEST_CODE=1;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //在通讯录选择联系人
        if(resultCode== Activity.RESULT_OK&&requestCode==GET_CONTACT_REQUEST_CODE){
            List<EditTextForSelectPerson.TextContent> textContents=new ArrayList<EditTextForSelectPerson.TextContent>();
            // Each selected person whose uid is already in mTargetContents is skipped. Example:
            // with mTargetContents ["12"] and a selection of uids 12 and 34, only 34 becomes a new
            // chip, and mTargetContents becomes ["12","34"].
            if(ContactsSelectedUtils.selectedData!=null){
                Iterator<Map.Entry<String, PersonData>> iterator = ContactsSelectedUtils.selectedData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, PersonData> person = iterator.next();
                    PersonData personData=person.getValue();
                    boolean chooseRepeat=false;
                    for(int i=0;i<mTargetContents.size();i++){
                        if(mTargetContents.get(i).equals(""+personData.uid)){
                            chooseRepeat=true;
                            break;
                        }
                    }
                    if(!chooseRepeat) {
                        mTargetContents.add("" + personData.uid);
                        EditTextForSelectPerson.TextContent textContent = new EditTextForSelectPerson.TextContent();
                        textContent.showContent = personData.getShowName();
                        textContent.realContent = "" + personData.uid;
                        textContents.add(textContent);
                    }
                }
            }
            // This runs even when textContents is empty, for example when every selected person
            // was already present.
            target.setInfoList(textContents);
        }
    }

    private void sendInviteRequest(List<Long> selectedUser){
        // A null or empty list returns before the loading indicator is shown, so no request is
        // made.
        if(selectedUser==null||selectedUser.isEmpty())return;
        try{
            JSONObject content=new JSONObject();
            content.put("uid_from",""+BaseData.getInstance(this).uid);
            content.put("from_name ",BaseData.getInstance(this).nick_name);
            content.put("message",contentEdit.getText().toString());
            // The ids go out as JSON numbers, for example [12,34].
            content.put("uid_to",new JSONArray(selectedUser));
            showLoad();
            mHostInterface.startTcp(this, 20, 35, content.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is dismissed first, so it closes on success, on
                    // failure and when parsing the reply throws.
                    dismissLoad();
                    if(result.isSuccessed()){
                        ArrayList<InviteFail> inviteFails=new ArrayList<>();
                        try {
                            // If the content is not a JSON array of failure objects, the exception
                            // is only logged and the screen stays open.
                            JSONArray array=new JSONArray(result.getContent());
                            for(int i=0;i<array.length();i++){
                                inviteFails.add(new InviteFail(array.getJSONObject(i)));
                            }
                            if(inviteFails.size()==0){
                                showMessage(R.string.tips_invite_success);
                                finish();
                            }else{
                                List<Long> keys=new ArrayList<>();
                                // res ends up holding the code of the last handled failure in the
                                // array, and that code alone picks the dialog. unregister is set if
                                // any entry had code 0.
                                long res=0L;
                                boolean unregister=false;
                                // Codes 0, -2, 2, 3, 4 and 5 add the failed key and update res.
                                // Any other code hits continue, so it changes neither. Example:
                                // failures [{res 2, key 12}, {res 7, key 34}] give keys [12] and
                                // res 2. If every failure has an unrecognized code, keys stays
                                // empty and the send counts as a success.
                                for(int i=0;i<inviteFails.size();i++){
                                    if(inviteFails.get(i).res== 0L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                        unregister=true;
                                    }else if(inviteFails.get(i).res== -2L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                    }else if(inviteFails.get(i).res== 2L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                    }else if(inviteFails.get(i).res== 3L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                    }else if(inviteFails.get(i).res== 4L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                    }else if(inviteFails.get(i).res== 5L){
                                        keys.add(Long.valueOf(inviteFails.get(i).failed_key));
                                    }else{
                                        continue;
                                    }
                                    res=inviteFails.get(i).res;
                                }
                                if(keys.size()==0){
                                    showMessage(R.string.tips_invite_success);
                                    finish();
                                }else {
                                    showDeleteDialog(inviteFails,keys, unregister,res);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On a failed request the reply content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog text is chosen by res, the code of the last recognized failure. For codes 0 and
     * -2 the text lists every collected key, whatever each key's own code was. For codes 2 and 3
     * it lists only the failures that carry that same code. Codes 4 and 5 show a short message and
     * open no dialog.
     */
    private void showDeleteDialog( ArrayList<InviteFail> inviteFails,List<Long> keys,boolean unregister, long res) {
        if(keys==null||keys.isEmpty())
            return;
        String content=null;
        if(res==0L||res==-2L){
            StringBuilder buffer=new StringBuilder();
            for (Long id : keys) {
                buffer.append(id.longValue());
                buffer.append(',');
            }
            // This drops the trailing comma, so keys [12,34] yield "12,34". keys is known to be
            // non-empty here.
            buffer.deleteCharAt(buffer.length()-1);
            // unregister, which is set when any failure had code 0, selects the retry text;
            // otherwise the text offers an SMS invitation.
            if(unregister)
                content= getString(R.string.tips_some_invite_fail_sure_repeat,buffer.toString());
            else{
                content= getString(R.string.tips_some_not_in_system_and_sure_sms,buffer.toString());
            }
        }else if(res==2L){
            StringBuilder buffer=new StringBuilder();
            for (InviteFail fail : inviteFails) {
                if(fail.res==2L){
                    buffer.append(fail.failed_key);
                    buffer.append(',');
                }
            }
            // The buffer is non-empty because res was taken from a failure with this code, so
            // removing the last character only drops the trailing comma.
            buffer.deleteCharAt(buffer.length()-1);
            content=getString(R.string.tips_user_has_invited_c,buffer.toString());
        }else if(res==3L){
            StringBuilder buffer=new StringBuilder();
            for (InviteFail fail : inviteFails) {
                if(fail.res==3L){
                    buffer.append(fail.failed_key);
                    buffer.append(',');
                }
            }
            buffer.deleteCharAt(buffer.length()-1);
            content=getString(R.string.tips_user_not_find_c,buffer.toString());
        }else if(res==4L){
            showMessage(R.string.tips_cannot_operate_myself);
            return;
        }else if(res==5L){
            showMessage(getString(R.string.tips_invite_user_has_on,getString(R.string.str_circle)));
            return;
        }
        // The confirm handler below reads res through this copy, together with the captured keys
        // and unregister.
        final long REAL_RES =res;
        CommonDialog.Build(InviteActivity.this).setMessage(content).setConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming acts only for codes 0 and -2; for codes 2 and 3 the dialog is
                // informational and this handler does nothing.
                if(REAL_RES==0L||REAL_RES==-2L){
                    if(unregister){//发送id到服务器再尝试
                        // The retry sends every collected key again and reuses the current message
                        // text.
                        sendInviteRequest(keys);
                    }else{//发送短信
                        StringBuilder buffer=new StringBuilder();
                        for (Long id : keys) {
                            buffer.append(id.longValue());
                            buffer.append(';');
                        }
                        // The SMS recipients are the keys joined by semicolons, for example
                        // "12;34". The message is built from the sender's nick name and the family
                        // string.
                        buffer.deleteCharAt(buffer.length()-1);
                        String msg =getString(R.string.tips_invite_message,BaseData.getInstance(InviteActivity.this).nick_name,getString(R.string.str_family));
                        TelUtils.startSendto(InviteActivity.this,buffer.toString(),msg);
                    }
                }
            }
        }).showconfirm();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches by view id for the two buttons that init registers through
                // mUnDoubleClickListener.
                switch (v.getId()){
                    case R.id.invite_contact:
                        Intent intent=new Intent(InviteActivity.this, LocalOfContactActivity.class);
                        intent.putExtra("IntentData",new ActivityLocalContactIntentData());
                        // The local contacts screen is started without a request code, so nothing
                        // comes back through onActivityResult.
                        startActivity(intent);
                        break;
                    case R.id.invite_send:
                        // Every chip's realContent is parsed as a long. Values that fail to parse
                        // or equal 0 are dropped, so ["12","abc","0"] sends only [12]. If nothing
                        // remains, the user is prompted and no request is made.
                        List<EditTextForSelectPerson.TextContent> contents_id= target.getInfoList(true);
                        if(contents_id==null||contents_id.size()==0){
                            showMessage(R.string.tips_please_input_or_select_person);
                            return;
                        }
                        long id=0;
                        List<Long> selectedId=new ArrayList<>();
                        for(int i=0;i<contents_id.size();i++){
                            try{
                                id= Long.valueOf(contents_id.get(i).realContent);
                            }catch (Exception e){
                                e.printStackTrace();
                                id=0;
                            }
                            if(id!=0)
                                selectedId.add(id);
                        }
                        if(selectedId.size()==0){
                            showMessage(R.string.tips_please_input_or_select_person);
                            return;
                        }
                        sendInviteRequest(selectedId);
                        break;
                }
            }
        };
    }
}
