/*
 * Business cooperation sign-up form. A real name, contact, company and message are checked for
 * emptiness, then sent as JSON over TcpClient with subcommand 35, and tcpListener reports the
 * outcome.
 */
package garneRio.EduYunClient.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

//报名与合作
public class RegestercptionActivity extends BaseTitleActivity{
    private EditText nameEdit;
    private EditText contactEdit;
    private EditText companyEdit;
    private EditText msgEdit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_register);
        init();
    }

    private void init(){
        nameEdit = findViewById(R.id.register_truename);
        contactEdit = findViewById(R.id.please_enter_contact);
        companyEdit = findViewById(R.id.please_enter_company);
        msgEdit = findViewById(R.id.please_msg);
        findViewById(R.id.info_complete).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Fields are trimmed and checked in the order name, contact, company, message. The first empty
     * one shows its own message and stops, so nothing is sent until all four are filled.
     */
    private void getregestcode(){
        String userName = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(userName)){
            showMessage(R.string.tips_real_name_not_null);
            return;
        }
        String contact = contactEdit.getText().toString().trim();
        if(TextUtils.isEmpty(contact)){
            showMessage(R.string.tips_contact_info_not_null);
            return;
        }
        String companyName = companyEdit.getText().toString().trim();
        if(TextUtils.isEmpty(companyName)){
            showMessage(R.string.tips_workplace_info_not_null);
            return;
        }
        String leavel = msgEdit.getText().toString().trim();
        if(TextUtils.isEmpty(leavel)){
            showMessage(R.string.tips_leave_msg_not_null);
            return;
        }
        sendRegester(userName,contact,companyName,leavel);
    }

    private void sendRegester(String userName,String contact,String companyName,String leavel){
        try {
            JSONObject object = new JSONObject();
            object.put("real_name",userName);
            object.put("link",contact);
            // The company name is sent under the addr key, and the contact under link.
            object.put("addr",companyName);
            object.put("message",leavel);
            // The loading indicator is only dismissed when a result with subcommand 35 arrives.
            showLoad();
            new TcpClient(this, 3, 35,object.toString(),tcpListener).start();
        } catch (JSONException e){
            // If building the JSON fails, showLoad has not run yet, so no indicator is left up and
            // nothing is sent.
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if(v.getId() == R.id.info_complete){
                    getregestcode();
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_business_cooperation);
        setDefaultBack();
    }

    onTcpListener tcpListener = new onTcpListener(){
        @Override
        public void onResult(Context context, TcpResult tcpResult) {
            int sub = tcpResult.getSubcommond();
            if( sub == 35){
                dismissLoad();
                if(tcpResult.isSuccessed()){
                    // Here a content of 0 means success and closes the form. Any other number
                    // keeps the form open with a failure message, so the user can submit again.
                    int result = Integer.valueOf(tcpResult.getContent());
                    if(result == 0){
                        showMessage(R.string.submit_to_success);
                        finish();
                    } else {
                        showMessage(R.string.submit_to_fail);
                    }
                } else {
                    // When the request itself failed, its content is shown directly as the
                    // message.
                    showMessage(tcpResult.getContent());
                }
            }
        }
    };

}
