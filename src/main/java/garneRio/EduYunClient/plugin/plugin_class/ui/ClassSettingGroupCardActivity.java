/*
 * Edits a user's card name in a class or group and saves it on the server. The name from the
 * intent fills the text field, with the cursor placed at its end. Tapping the title's right button
 * sends the trimmed text for uidTarget as a type 2 change. Only a reply whose res is exactly 1
 * counts as success. Success flags the settings screen for update, writes the new name into the
 * local cache for this class and user, and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingGroupCardActivity extends BaseTitleActivity {
    // 群名片
    private String originalName;
    private int classID;
    // 群名片文本框
    private EditText groupName;
    /**
     * Boxed from getLongExtra, which defaults to 0 when no target user is passed.
     */
    private Long uidTarget;

    /**
     * 0 selects class wording for the hint; any other value selects group wording.
     */
    private int pageIdentify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_group_card);
        init();
    }

    // 获取intent的数据
    public void getIntentData() {
        originalName = getIntent().getStringExtra("groupName"); // 群名片文本
        // When StringFormatUtil reports the extra as empty, it is replaced with an empty string,
        // so setText and the length used for the cursor work on a real string.
        if (StringFormatUtil.isStringEmpty(originalName))
            originalName = "";
        classID = getIntent().getIntExtra("classID", 0); // 班级id
        uidTarget = getIntent().getLongExtra("uidTarget", 0); //目标用户
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        // 得到群名片文本框
        groupName = (EditText) findViewById(R.id.class_setting_group_card_name);
        // 设置群名片
        groupName.setText(originalName);
        // 设置光标到文本框末尾
        groupName.setSelection(groupName.getText().toString().length());

        TextView contentText = (TextView) findViewById(R.id.tv_class_setting_content);
        String identityName;
        if (pageIdentify == 0) {
            identityName = getString(R.string.str_class);
            contentText.setText(getString(R.string.group_card_setting_hint_c));
        } else {
            identityName = getString(R.string.str_group);
        }
        contentText.setText(getString(R.string.group_card_setting_hint_c, identityName));

    }

    @Override
    public void initTitle() {
        // 设置标题名字
        setTitleMiddle(R.string.str_my_group_card);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    // 右上角点击处理
    @Override
    public void onClickRight() {
        requestUpdateClassSettingGroupName();
    }

    /**
     * 请求修改群名片
     */
    private void requestUpdateClassSettingGroupName() {
        // Trimmed once and held in a final local so the callback caches exactly the name that was
        // sent; an empty name is sent as is.
        final String finalName = groupName.getText().toString().trim();// 获得用户编辑的名字
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", classID);// 群id
            object.put("login_user_id", BaseData.getInstance(this).uid);// 操作人的uid
            object.put("uid", uidTarget);// 目标用户uid
            object.put("nickname", finalName);
            object.put("type", 2);// 要修改的内容,2是群名片
            showLoad();
            // Uses the same command pair, 20 and 9, as the other setting screens; the type field
            // selects what is changed.
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, object.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A missing res reads as 0 through optInt and is treated as a failure,
                            // as is any value other than 1.
                            if (jsonObject.optInt("res") != 1) {
                                toastModifyFail();
                            } else {
                                toastModifySuccess();
                                ClassSettingActivity.setNeedUpdate(true);
                                // The cache is written only after the server accepts the change,
                                // with the same classID, uidTarget and trimmed name.
                                DBCacheImpl.setUserGroupCard(ClassSettingGroupCardActivity.this, classID, uidTarget, finalName);
                                finish();
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON is only printed: no toast appears and
                            // the screen stays open.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
