/*
 * Lets the user pick one of four review modes for a class or group and saves the choice on the
 * server. onCreate reads classID and the current mode from the intent. init wires the four row
 * panels to the shared click listener and ticks the box that matches the mode. Each row tap clears
 * all boxes, ticks its own and stores its mode in checkType, so one box is ticked at a time. The
 * title's right button sends checkType over TCP; on a non-zero res the settings screen is flagged
 * for update and this screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClassSettingCheckActivity extends BaseTitleActivity {
    /**
     * Selected mode from 0 to 3, in the order of the noneed, open, refuse and hide boxes; it
     * starts from the intent and is the value sent as validate_type.
     */
    private int checkType;
    private int classID;
    private CheckBox noneed;
    private CheckBox open;
    private CheckBox refuse;
    private CheckBox hide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_check);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        try {
            // A missing extra yields the default 0, so classID becomes 0 and checkType 0 ticks the
            // noneed box.
            classID = getIntent().getIntExtra("classID", 0);
            checkType = getIntent().getIntExtra("checkType", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        noneed = (CheckBox) findViewById(R.id.class_setting_check_noneed);
        open = (CheckBox) findViewById(R.id.class_setting_check_open);
        refuse = (CheckBox) findViewById(R.id.class_setting_check_refuse);
        hide = (CheckBox) findViewById(R.id.class_setting_check_hide);

        RelativeLayout noneedPanel = (RelativeLayout) findViewById(R.id.class_setting_check_noneed_panel);
        RelativeLayout openPanel = (RelativeLayout) findViewById(R.id.class_setting_check_open_panel);
        RelativeLayout refusePanel = (RelativeLayout) findViewById(R.id.class_setting_check_refuse_panel);
        RelativeLayout hidePanel = (RelativeLayout) findViewById(R.id.class_setting_check_hide_panel);
        TextView hideTitle = (TextView) findViewById(R.id.text_hide_class);
        TextView hideTip = (TextView) findViewById(R.id.tip_hide_class);

        noneedPanel.setOnClickListener(mUnDoubleClickListener);
        openPanel.setOnClickListener(mUnDoubleClickListener);
        refusePanel.setOnClickListener(mUnDoubleClickListener);
        hidePanel.setOnClickListener(mUnDoubleClickListener);
        // A non-null entry for classID in the cached group users switches the hide row's title and
        // tip to group wording; otherwise class wording is used.
        if (DBCache.groupUserArray.get(classID) != null) {
            hideTitle.setText(getResources().getString(R.string.group_setting_check_hide));
            hideTip.setText(getResources().getString(R.string.group_setting_check_hide_hit));
        } else {
            hideTitle.setText(getResources().getString(R.string.class_setting_check_hide));
            hideTip.setText(getResources().getString(R.string.class_setting_check_hide_hit));
        }

        // Runs after the four check boxes are found, because setCheck dereferences them.
        setCheck();
    }


    private void setCheck() {
        // A value outside 0 to 3 leaves every box unticked, and that value is still what gets sent
        // if the user publishes without tapping a row.
        switch (checkType) {
            case 0:
                noneed.setChecked(true);
                break;
            case 1:
                open.setChecked(true);
                break;
            case 2:
                refuse.setChecked(true);
                break;
            case 3:
                hide.setChecked(true);
                break;
        }
    }

    /**
     * Called before each new choice so the four boxes behave as one single-choice group; without
     * it an earlier tick would stay visible beside the new one.
     */
    private void cleanCheck() {
        noneed.setChecked(false);
        open.setChecked(false);
        refuse.setChecked(false);
        hide.setChecked(false);
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            public void onUnDoubleClick(View v) {
                // Maps each panel id to its mode, e.g. tapping the refuse panel ticks refuse and
                // sets checkType to 2.
                switch (v.getId()) {
                    case R.id.class_setting_check_noneed_panel:
                        cleanCheck();
                        noneed.setChecked(true);
                        checkType = 0;
                        break;
                    case R.id.class_setting_check_open_panel:
                        cleanCheck();
                        open.setChecked(true);
                        checkType = 1;
                        break;
                    case R.id.class_setting_check_refuse_panel:
                        cleanCheck();
                        refuse.setChecked(true);
                        checkType = 2;
                        break;
                    case R.id.class_setting_check_hide_panel:
                        cleanCheck();
                        hide.setChecked(true);
                        checkType = 3;
                        break;
                }
            }
        };
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_setting_check));
        setTitleRight(R.string.str_complete);
        setDefaultBack();
    }

    // 右侧完成监听
    @Override
    public void onClickRight() {
        requestUpdateClassSettingCheck();
    }

    /**
     * 更新审核方式的数据
     */
    private void requestUpdateClassSettingCheck() {
        // If building the JSON throws, the error is only printed, and showLoad has not run yet, so
        // no loader is left on screen and no request goes out.
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", classID);
            object.put("login_user_id", BaseData.getInstance(this).uid);// 用户id
            object.put("validate_type", checkType);// 新的审核方式
            object.put("type", 1);// 修改的内容

            // The loader is shown just before sending, and dismissLoad runs first in the callback,
            // so it is hidden whether the request succeeds or fails.
            showLoad();
            mHostInterface.startTcp(this, 20, 9, object.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // optInt returns 0 when res is missing, so a reply without res also
                            // counts as a failure; any other value counts as success.
                            if (jsonObject.optInt("res") == 0) {
                                toastModifyFail();
                            } else {
                                toastModifySuccess();
                                // The static flag on ClassSettingActivity is set before this
                                // screen finishes.
                                ClassSettingActivity.setNeedUpdate(true);
                                finish();
                            }
                        } catch (Exception e) {
                            // A reply that is not valid JSON is only printed: no toast appears and
                            // the screen stays open.
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed transport result, its content text is shown to the user.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
