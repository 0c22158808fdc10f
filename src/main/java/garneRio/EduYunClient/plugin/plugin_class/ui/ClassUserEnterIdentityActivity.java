/*
 * Lets a user choose a role (teacher, parent or student) for joining a class that was found
 * earlier. onCreate reads the passed class data, starts a lookup of the class by its id and wires
 * the three role buttons. The lookup result is stored in bean and reason, and each role click
 * reads them. Teacher and student either open the apply screen when review is required, or join
 * directly: an invite is confirmed over TCP, otherwise a join request is sent. Parent opens the
 * child-binding screen. A successful join closes the search screens and shows a dialog that
 * finishes this screen when dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;

public class ClassUserEnterIdentityActivity extends BaseTitleActivity{
    private ActivityClassUserEnterBindChildIntentData intentData;
    private RelativeLayout teacher,parent,student;
    /**
     * Set by the teacher and student clicks before a join request is sent; requestJoinClass and
     * requestComfirmInvite read it to pick child ids of "0" for a teacher or the user's own uid
     * for a student.
     */
    private boolean isStudent = true;//是否是学生身份
    /**
     * Starts as a non-null empty object, so until the lookup callback replaces it, role clicks
     * take the class-exists branch. A null from the lookup switches them to the not-found message.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = new NetworkRequest.ScanChatroomQrcodeBean();//记录返回信息
    String reason = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_user_enter_identity);
        // Must run before isDissolve, which reads intentData.classID.
        getIntentData();
        isDissolve();
        init();
    }
    protected void getIntentData(){
        this.intentData = (ActivityClassUserEnterBindChildIntentData) getIntent().getSerializableExtra("IntentData");
    }
    private void init(){
        teacher = findViewById(R.id.class_user_enter_teacher);
        parent = findViewById(R.id.class_user_enter_parent);
        student = findViewById(R.id.class_user_enter_student);
        teacher.setOnClickListener(mUnDoubleClickListener);
        parent.setOnClickListener(mUnDoubleClickListener);
        student.setOnClickListener(mUnDoubleClickListener);
    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_my_identity);//显示标题
    }

    private void isDissolve() {
        int classID = intentData.classID;
        // The callback may arrive off the main thread, so the fields are written inside
        // runOnUiThread, on the same thread where the click handler reads them.
        NetworkRequest.scanChatroomQrcode(this, classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean bean, final String reason, boolean dissolve) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassUserEnterIdentityActivity.this.bean = bean;
                        ClassUserEnterIdentityActivity.this.reason = reason;
                    }
                });
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.class_user_enter_teacher:
                            if (bean != null){
                                isStudent = false;
                                // Only validate_type 1 (review) and 0 (no review) are handled; any
                                // other value makes the click do nothing.
                                if (intentData.validate_type == 1){//须审核
                                    ActivityClassUserEnterApplyIntentData intent = new ActivityClassUserEnterApplyIntentData();
                                    intent.classID = intentData.classID;
                                    // A teacher joins with no child, so "0" is sent as the child
                                    // id list.
                                    intent.childIDs = "0";
                                    intent.class_type = 0;
                                    Intent apply = new Intent(ClassUserEnterIdentityActivity.this,ClassUserEnterApplyActivity.class);
                                    apply.putExtra("IntentData",intent);
                                    // Only the teacher path adds the pageIdentify extra; the
                                    // student path sends the intent data alone.
                                    apply.putExtra("pageIdentify",1);
                                    startActivity(apply);
                                }else if (intentData.validate_type == 0){//无须审核
                                    // A non-zero invite_id sends an invite confirmation over TCP
                                    // instead of a plain join request.
                                    if (intentData.invite_id != 0){//受邀入群
                                        requestComfirmInvite();
                                    }else {
                                        requestJoinClass();
                                    }
                                }
                            }else {//班级不存在
                                if (TextUtils.isEmpty(reason)){
                                    showMessage(R.string.tips_this_class_no_exist);
                                }else {
                                    showMessage(reason);
                                }
                            }
                            break;
                    case R.id.class_user_enter_parent:
                        if (bean != null){//班级存在
                            // The parent path does no review check here and passes the same intent
                            // data on to the child-binding screen.
                            Intent parent = new Intent(ClassUserEnterIdentityActivity.this,ClassUserEnterBindChildActivity.class);
                            parent.putExtra("IntentData",intentData);
                            startActivity(parent);
                        }else{//班级不存在
                            if (TextUtils.isEmpty(reason)){
                                showMessage(R.string.tips_this_class_no_exist);
                            }else {
                                showMessage(reason);
                            }
                        }
                        break;
                    case R.id.class_user_enter_student:
                        if (bean != null){//班级存在
                            isStudent = true;
                            if (intentData.validate_type == 1){//须审核
                                ActivityClassUserEnterApplyIntentData intent = new ActivityClassUserEnterApplyIntentData();
                                intent.classID = intentData.classID;
                                // A student is their own child entry, so the uid becomes the id
                                // list; a uid of 1234 gives "1234".
                                intent.childIDs = BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid+"";
                                intent.class_type = 0;
                                startActivity(new Intent(ClassUserEnterIdentityActivity.this,ClassUserEnterApplyActivity.class).putExtra("IntentData",intent));
                            }else if (intentData.validate_type == 0){//无须审核
                                if (intentData.invite_id != 0){//受邀入群
                                    requestComfirmInvite();
                                }else {
                                    requestJoinClass();
                                }
                            }
                        }else {//班级不存在
                            if (TextUtils.isEmpty(reason)){
                                showMessage(R.string.tips_this_class_no_exist);
                            }else {
                                showMessage(reason);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * 申请入班或群
     */
    private void requestJoinClass(){
        showLoad();
        // The child id argument follows isStudent: "0" after a teacher click, the uid as text
        // after a student click. On failure the server's result text is shown as is.
        ClassNetRequest.requestJoinClass(this, intentData.classID, null, !isStudent?"0": BaseData.getInstance(ClassUserEnterIdentityActivity.this).uid+"", new OnRequestListener() {
            @Override
            public void onResult(boolean success, String result) {
                dismissLoad();
                if (success){
                    addSuccess();
                }else {
                    showMessage(result);
                }
            }
        });
    }
    /**
     * 加入班级或群组成功
     */
    private void addSuccess(){
        // Closes the search result and search screens so that going back after the dialog skips
        // past them; this screen is closed only when the dialog is dismissed.
        ActivityListUtil.finishActivity(this,ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this,ClassUserEnterSearchActivity.class);
        CommonDialog.Build(this).setMessage(getString(R.string.tips_join_class_success)).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }
    //收到消息提示信息
    private void showResult(String data){
        // Any content that fails to parse leaves res at 0 and is reported as a failed application:
        // "1" joins, while "2" or "abc" show tips_apply_fail.
        int res=0;
        try {
            res=Integer.parseInt(data);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(res==1){//加入成功
            addSuccess();
        }else{
            showMessage(R.string.tips_apply_fail);
        }
    }
    /*以下是邀请请求接口*/
    private void requestComfirmInvite(){
        try{
            JSONObject jsonObject = new JSONObject();
            // child_ids is put as the string "0" for a teacher but as the numeric uid for a
            // student.
            jsonObject.put("invite_id",intentData.invite_id);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("uid_from",intentData.uid_from);
            jsonObject.put("message","");
            jsonObject.put("class_id",intentData.classID);
            jsonObject.put("confirm_type", 1);
            jsonObject.put("child_ids",!isStudent?"0":BaseData.getInstance(this).uid);
            // Main command 20 and sub command 18 are the same values operationFun and
            // operationFunForClass match on, so the reply reaches showResult.
            HostImpl.getHostInterface(this).startTcp(this,
                    20,
                    18,
                    jsonObject.toString(),request_class_listener);
            // The loader is shown only after the request starts; if building the JSON throws, no
            // loader appears.
            showLoad();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    final onTcpListener request_class_listener = new onTcpListener() {
        @Override
        public void onResult(Context context,TcpResult tcpResult) {
            // Dismisses the loader before anything else, so a null result still clears it and then
            // returns silently.
            dismissLoad();
            if (tcpResult == null) return;
            if (tcpResult.isSuccessed()){
                operationFun(tcpResult);

            }else {
                showMessage(tcpResult.getContent());
            }
        }
    };
    private void operationFun(TcpResult tcpResult) {
        // Replies with any main command other than 20 are ignored.
        switch (tcpResult.getMaincommond()){
            case 20:
                operationFunForClass(tcpResult);
                break;
        }
    }

    private void operationFunForClass(TcpResult tcpResult) {
        // Only sub command 18 is handled; its content goes through showResult.
        switch (tcpResult.getSubcommond()){
            case 18:
                try {
                    showResult(tcpResult.getContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
