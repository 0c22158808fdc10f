/*
 * Edits the name of the class or group given by the classID extra. The user edits a prefilled
 * field and taps the right title button; onClickRight trims the name and rejects an empty one,
 * then requestClassSettingUpdateClassName sends it to the server. Only when the reply's res is 1
 * does it push the new name into ClassSettingNoticeEditActivity and ClassSettingNoticeActivity,
 * close the screen and write the change to the local class table on the database thread.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClassDBImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 修改群组名称页面
 */
public class ClassSettingNoticeEditNameActivity extends BaseTitleActivity {

    private int classID;
    private String className;
    private EditText classNameText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit_name);
        init();
    }

    protected void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        className = getIntent().getStringExtra("className");
        // Defaulting to empty keeps init's setText and setSelection(length) from failing on a null
        // name.
        if (StringFormatUtil.isStringEmpty(className)) {
            className = "";
        }
    }

    private void init() {
        classNameText = (EditText) findViewById(R.id.class_setting_notice_edit_class_name);
        // The MyTextUtils helpers are applied to the field before the prefilled name is set; 20 is
        // the limit passed to ensureInputLength.
        MyTextUtils.ensureInputLength(classNameText, 20);
        MyTextUtils.wipe_Emoji(classNameText);
        MyTextUtils.wipe_NewlineSign(classNameText);
        classNameText.setText(className);
        // Places the cursor after the last character of the prefilled name.
        classNameText.setSelection(className.length());
        ImageView clear = (ImageView) findViewById(R.id.class_setting_notice_edit_class_name_clear);
        //清除输入内容
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classNameText.setText("");
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_notice_edit_class_name_title));
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Trimmed first, so a name made only of spaces counts as empty and is not sent.
        String name = classNameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showMessage(R.string.tips_name_cannot_null);
            return;
        }
        requestClassSettingUpdateClassName(name);
    }

    //修改名称
    private void requestClassSettingUpdateClassName(final String name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("login_user_id", BaseData.getInstance(this).uid);
            jsonObject.put("name", name);
            // Type 0 on command 20/9 marks a name update; the address screen uses type 5 on the
            // same command.
            jsonObject.put("type", 0);
            showLoad();
            mHostInterface.startTcp(this, 20, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                        return;
                    }
                    try {
                        int res = new JSONObject(result.getContent()).optInt("res");
                        // Only res 1 counts as success; 0, a missing res or any other value shows
                        // the failure toast.
                        if (res == 1) {// 设置名称成功
                            toastModifySuccess();
                            ClassSettingActivity.setNeedUpdate(true);// 通知上两个列表更新
                            ClassSettingNoticeEditActivity.setUpdateName(name);
                            ClassSettingNoticeActivity.setUpdateName(name);
                            // finish only schedules the close, so the rest of this callback,
                            // including the cache update, still runs.
                            finish();
                            // When the class is not in the local cache, the server change stands
                            // but nothing is written locally.
                            final BaseClass bClass = DBCacheImpl.getBaseClass(classID);
                            if (bClass == null) {//群或班级不存在
                                return;
                            }
                            final String[] updateFields;
                            // Other types update only the name column; updateFields limits the
                            // write to the listed columns.
                            if (bClass.class_type == 2) {
                                //这个是认证的群，还要修改class_remark字段
                                bClass.name = name;
                                bClass.class_remark = name;
                                updateFields = new String[]{"name", "class_remark"};
                            } else {
                                bClass.name = name;
                                updateFields = new String[]{"name"};
                            }
                            // The write runs on DBUtils.DB_THREAD rather than in this callback;
                            // bClass and updateFields are final so the Runnable can capture them.
                            DBUtils.DB_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    BaseClassDBImpl baseClassDB = new BaseClassDBImpl(ClassSettingNoticeEditNameActivity.this);
                                    baseClassDB.update(bClass, updateFields);
                                }
                            });
                        } else {
                            toastModifyFail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
