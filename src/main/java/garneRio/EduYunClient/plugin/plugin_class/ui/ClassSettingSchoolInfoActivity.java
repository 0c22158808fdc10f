/*
 * Shows the school a class belongs to and, when identityType is 0, lets the user remove the class
 * from it. onCreate reads the IntentData extra, binds the views and requests the school details on
 * command 20/26; the quit button asks for confirmation and then sends command 20/36. Both requests
 * share request_school_listener, which tells the replies apart by main and sub command. Sub
 * command 26 fills the id, name, address and owner views; 36 reports the outcome and, on success,
 * flags ClassSettingActivity, refetches classes and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSettingSchoolInfoActivityIntentData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 退出学校页面
 */
public class ClassSettingSchoolInfoActivity extends BaseTitleActivity {
    private TextView quit;
    private ActivityClassSettingSchoolInfoActivityIntentData intentData;

    private TextView id, schoolname, owner, addr;//学校编号、学校名称、创建人、学校地址

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_school_info);
        // The IntentData extra is required, because init and both requests dereference intentData.
        getIntentData();
        init();
        requestGetSchoolInfo();
    }


    protected void getIntentData() {
        intentData = (ActivityClassSettingSchoolInfoActivityIntentData) getIntent()
                .getSerializableExtra("IntentData");
    }

    private void init() {
        quit = (TextView) findViewById(R.id.class_setting_school_info_quit);
        quit.setOnClickListener(mUnDoubleClickListener);
        //退出本班群所在的学校
        if (intentData.identityType != 0) {
            quit.setVisibility(View.GONE);
        }
        addr = (TextView) findViewById(R.id.class_setting_school_info_addr);
        schoolname = (TextView) findViewById(R.id.class_setting_school_info_schoolname);
        id = (TextView) findViewById(R.id.class_setting_school_info_id);
        owner = (TextView) findViewById(R.id.class_setting_school_owner_info);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_joined_school);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (v.getId() == R.id.class_setting_school_info_quit) {
                    //退出学校
                    CommonDialog.Build(ClassSettingSchoolInfoActivity.this)
                            .setMessage(getString(R.string.tips_remove_class_from_school))
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The removal request is sent only after the user confirms the
                                    // dialog.
                                    requestQuitSchool();
                                }
                            }).showconfirm();

                }
            }
        };
    }

    //退出学校
    private void requestQuitSchool() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", intentData.schoolID);
            jsonObject.put("class_id", intentData.classID);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            showLoad();
            // school_id, class_id and uid identify the removal; the reply comes back through
            // request_school_listener as sub command 36.
            HostImpl.getHostInterface(this).startTcp(this, 20, 36, jsonObject.toString(), request_school_listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取学校信息
    private void requestGetSchoolInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", intentData.schoolID);
            // Looks up the school by school_id with an empty name; the reply is handled as sub
            // command 26.
            jsonObject.put("name", "");
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 26, jsonObject.toString(), request_school_listener);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both requests, so each reply dismisses the loading indicator. A null result is
     * ignored, and a failed one shows its content as the message.
     */
    final onTcpListener request_school_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult httpResult) {
            dismissLoad();
            if (httpResult == null)
                return;
            if (!httpResult.isSuccessed()) {
                showMessage(httpResult.getContent());
                return;
            } else {
                if (httpResult.getMaincommond() == 20 && httpResult.getSubcommond() == 26) {
                    try {
                        JSONArray jsonArray = new JSONArray(httpResult.getContent());

                        // Each element overwrites the same views, so when several schools are
                        // returned the last one is shown; an empty array leaves the views
                        // unchanged.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject schoolNameObj = jsonArray.getJSONObject(i);
                            id.setText("NO." + schoolNameObj.optInt("id"));
                            schoolname.setText(schoolNameObj.optString("name"));
                            addr.setText(schoolNameObj.optString("address"));
                            // The first entry of list is taken as the owner; a missing or empty
                            // list throws JSONException, which ends the loop and leaves the owner
                            // view unset.
                            JSONObject ownerObj = schoolNameObj.getJSONArray("list").getJSONObject(0);
                            String mobile = ownerObj.optString("tel");
                            // Numbers longer than 6 characters are masked by replacing four middle
                            // characters with ****. For example, the 11-digit "12345678901" gives
                            // (11-4)/2 = 3, so the result is "123" + "****" + "8901". Shorter or
                            // empty numbers are left out, and only the user name is shown.
                            if (!TextUtils.isEmpty(mobile.toString()) && mobile.length() > 6) {
                                mobile = mobile.trim().toString().substring(0, (mobile.trim().toString().length() - 4) / 2) +
                                        "****" + mobile.trim().toString().substring((mobile.trim().toString().length() - 4) / 2 + 4);
                                // A full-width space separates the user name from the masked
                                // number.
                                owner.setText(ownerObj.optString("user_name") + "　" + mobile);
                            } else {
                                owner.setText(ownerObj.optString("user_name"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (httpResult.getMaincommond() == 20 && httpResult.getSubcommond() == 36) {
                    // The reply content is a bare number: 1 means success, 2 no permission and 0
                    // failure; any other value shows nothing.
                    int schoolRes = Integer.valueOf(httpResult.getContent());
                    switch (schoolRes) {
                        case 1:
                            showMessage(R.string.tips_quit_school_success);
                            ClassSettingActivity.setNeedUpdate(true);//通知上个列表更新
                            // The class refetch is started with a null listener before the screen
                            // closes.
                            groupImpl.requestClasses(ClassSettingSchoolInfoActivity.this, null);
                            finish();
                            break;
                        case 2:
                            //退出失败,无权操作
                            showMessage(R.string.tips_no_done_power);
                            break;
                        case 0:
                            //退出失败
                            showMessage(R.string.tips_quit_school_apply_fail);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
}
