/*
 * Shows a class or group's display name and address and lets the user change them. Tapping the
 * name panel opens ClassSettingNoticeEditNameActivity, and tapping the address panel opens
 * MapSelectAddressActivity unless the class is validated. Intent extras are read first in
 * onCreate, and init then builds the views from them. A chosen address comes back through
 * onActivityResult, is shown at once and is sent by requestClassSettingUpdateClassAddress; on
 * success that method notifies ClassSettingActivity and ClassSettingNoticeActivity and refetches
 * the class or group list. The static weak instance lets other screens push a new name or address
 * into the live screen through setUpdateName and setUpdateAddress.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级信息编辑
 */
public class ClassSettingNoticeEditActivity extends BaseTitleActivity {
    private TextView classNameText;
    private int classID;
    private TextView classAddressText;
    /**
     * Set true only after the map screen returns a non-empty address. While it is false the map
     * screen is opened with an empty address instead of the displayed text, so the "not set" text
     * is never passed on as an address.
     */
    private boolean hasLocation = false;
    private String className;
    private String classAddr;
    private String classCheckName; //当前班级认证名称
    private boolean is_validated; //是否已认证
    /**
     * A value of 1 selects the class wording (title, toast) and refetches classes; any other value
     * selects the group wording and refetches groups.
     */
    private int pageIdentify; //页面标识
    /**
     * Points at the live screen so the static setters can reach it. It is weak and is cleared in
     * onDestroy, so a destroyed screen is neither kept alive nor updated.
     */
    private static WeakReference<ClassSettingNoticeEditActivity> instance;

    /**
     * Does nothing when no screen is live (the reference is null or has been collected); otherwise
     * it replaces the shown address text.
     */
    public static void setUpdateAddress(String updateAddress) {
        WeakReference<ClassSettingNoticeEditActivity> ref = instance;
        if (ref == null) {
            return;
        }
        ClassSettingNoticeEditActivity activity = ref.get();
        if (activity == null) {
            return;
        }
        activity.classAddressText.setText(updateAddress);
    }

    public static void setUpdateName(String updateName) {
        WeakReference<ClassSettingNoticeEditActivity> ref = instance;
        if (ref == null) {
            return;
        }
        ClassSettingNoticeEditActivity activity = ref.get();
        if (activity == null) {
            return;
        }

        //认证班级显示方式为：认证（班级）
        activity.className = updateName;
        String showName = "";
        if (!StringFormatUtil.isStringEmpty(activity.classCheckName) &&
                !StringFormatUtil.isStringEmpty(updateName)) {
            showName = activity.classCheckName + "(" + updateName + ")";
        } else if (!StringFormatUtil.isStringEmpty(activity.classCheckName)) {
            showName = showName + activity.classCheckName;
        } else {
            showName = showName + updateName;
        }
        activity.classNameText.setText(showName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before init, which relies on classAddr being non-null after the
        // default below.
        getIntentData();
        setContentView(R.layout.activity_class_setting_notice_edit);
        init();
        // Registered only after init, so the static setters never reach views that are still null.
        instance = new WeakReference(this);
    }

    @Override
    public void onDestroy() {
        // Cleared before the base teardown so that later setter calls become no-ops.
        instance = null;
        super.onDestroy();
    }

    protected void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        classCheckName = getIntent().getStringExtra("classCheckName");
        className = getIntent().getStringExtra("className");
        if (StringFormatUtil.isStringEmpty(className)) {
            className = "";
        }
        classAddr = getIntent().getStringExtra("classAddr");
        if (StringFormatUtil.isStringEmpty(classAddr)) {
            // A missing address falls back to the "not set" string, which init recognises and
            // shows as a hint rather than as text.
            classAddr = getString(R.string.str_not_set);
        }
        is_validated = getIntent().getBooleanExtra("is_validated", false);
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        classNameText = findViewById(R.id.class_setting_notice_edit_class_name);

        //认证班级显示方式为：认证（班级）
        String showName = "";
        if (!StringFormatUtil.isStringEmpty(classCheckName) &&
                !StringFormatUtil.isStringEmpty(className)) {
            showName = classCheckName + "(" + className + ")";
        } else if (!StringFormatUtil.isStringEmpty(classCheckName)) {
            showName = showName + classCheckName;
        } else {
            showName = showName + className;
        }
        classNameText.setText(showName);

        classAddressText = findViewById(R.id.class_setting_notice_edit_address);
        // Case-insensitive match against the not-set string, so a stored address equal to it is
        // shown as a hint as well.
        if (classAddr.equalsIgnoreCase(getString(R.string.str_not_set))) {
            classAddressText.setHint(classAddr);
        } else {
            classAddressText.setText(classAddr);
        }
        LinearLayout class_setting_notice_edit_panel = findViewById(R.id.class_setting_notice_edit_panel);
        LinearLayout class_setting_notice_edit_address_panel = findViewById(R.id.class_setting_notice_edit_address_panel);
        class_setting_notice_edit_panel.setOnClickListener(mUnDoubleClickListener);
        class_setting_notice_edit_address_panel.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        if (pageIdentify == 1) {
            setTitleMiddle(getString(R.string.class_setting_notice));
        } else {
            setTitleMiddle(R.string.str_group_card);
        }
        setDefaultBack();
    }

    /**
     * Request code for the map screen, matched in onActivityResult.
     */
    private final int CHANG_CLASS_ADDRESS = 1;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                int id = v.getId();
                if (id == R.id.class_setting_notice_edit_address_panel) {
                    //未认证，地址可编辑；已认证，地址不可编辑
                    if (!is_validated) {
                        MapSelectAddressData addressData = new MapSelectAddressData();
                        addressData.address = hasLocation ? classAddressText.getText().toString() : "";
                        Intent intent = new Intent(ClassSettingNoticeEditActivity.this, MapSelectAddressActivity.class);
                        intent.putExtra("IntentData", addressData);
                        startActivityForResult(intent, CHANG_CLASS_ADDRESS);
                    } else {
                        //toast提示地址不可编辑
                        if (pageIdentify == 1) {
                            showMessage(R.string.tips_class_address_can_not_modify);
                        } else {
                            showMessage(R.string.tips_group_address_can_not_modify);
                        }
                    }
                } else if (id == R.id.class_setting_notice_edit_panel) {
                    //跳转到修改班级/群组名称页面
                    Intent intent = new Intent(ClassSettingNoticeEditActivity.this, ClassSettingNoticeEditNameActivity.class);
                    intent.putExtra("classID", classID);
                    // getIntentData makes className non-null, but setUpdateName stores whatever it
                    // is given, hence the empty-string guard.
                    intent.putExtra("className", StringFormatUtil.isStringEmpty(className) ? "" : className);
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map screen (result code not OK) changes nothing.
        if (requestCode == CHANG_CLASS_ADDRESS && resultCode == RESULT_OK) {
            String result = data.getStringExtra("address");
            // An empty result resets the view to the "not set" text in the class_sign_text colour
            // and clears hasLocation; the empty value is still sent as addr.
            if (StringFormatUtil.isStringEmpty(result)) {
                classAddressText.setText(R.string.str_not_set);
                hasLocation = false;
                classAddressText.setTextColor(getResources().getColor(R.color.class_sign_text));
            } else {
                classAddressText.setText(result);
                hasLocation = true;
                classAddressText.setTextColor(getResources().getColor(android.R.color.black));
            }
            requestClassSettingUpdateClassAddress(result);
        }
    }

    /**
     * 提交地址
     *
     * @param result
     */
    private void requestClassSettingUpdateClassAddress(final String result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("class_id", classID);
            jsonObject.put("login_user_id", BaseData.getInstance(this).uid);
            jsonObject.put("addr", result);
            // Type 5 on command 20/9 marks an address update; the name screen sends type 0 on the
            // same command.
            jsonObject.put("type", 5);
            showLoad();
            mHostInterface.startTcp(this, 20, 9, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result2) {
                    dismissLoad();
                    // On a transport failure the content is shown as the message and nothing else
                    // changes, although the view already shows the new address.
                    if (!result2.isSuccessed()) {
                        showMessage(result2.getContent());
                        return;
                    }
                    try {
                        // optInt yields 0 when res is missing or not numeric, which counts as
                        // failure; any non-zero value counts as success.
                        int res = new JSONObject(result2.getContent()).optInt("res");
                        if (res == 0) {// 设置地址失败
                            toastModifyFail();
                        } else {
                            toastModifySuccess();
                            ClassSettingActivity.setNeedUpdate(true);//通知上个列表更新
                            // Goes through the static setter, which here writes the text already
                            // shown, then mirrors the same text into ClassSettingNoticeActivity.
                            setUpdateAddress(classAddressText.getText().toString());
                            ClassSettingNoticeActivity.setUpdateAddress(classAddressText.getText().toString());
                            //重新拉取群组数据
                            if (pageIdentify == 1) {
                                groupImpl.requestClasses(ClassSettingNoticeEditActivity.this, listener);
                            } else {
                                groupImpl.requestGroups(ClassSettingNoticeEditActivity.this, listener);
                            }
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

    /**
     * Callback for the refetch: only failures are reported, and a successful refetch shows
     * nothing.
     */
    OnRequestListener listener = new OnRequestListener() {
        @Override
        public void onResult(boolean success, String content) {
            if (!success) {
                showMessage(content);
            }
        }
    };
}
