/*
 * Edits the explanation of a class or group and publishes it over TCP as a type 4 change. The
 * field is set up with a blank-and-return helper and a length control of 200 tied to a counter
 * view, then filled with the text from the intent. Tapping the title's right button sends the
 * field's text. A successful reply passes through operationFun and operationFunForClass, which
 * check the command pair 20 and 9 before reading res. A non-zero res flags the settings screen,
 * requests a fresh class list with listener, and closes the screen.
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
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 班级公告编辑界面
 */
public class ClassSettingNewsEditActivity extends BaseTitleActivity  {

    private String classNews;
    private TextView LimitNumEditText;
    private EditText classNewsEditText;
    private int classID;
    private int identityType;
    private int pageIdentify;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_setting_news_edit);
        init();
    }

    protected void getIntentData() {
        this.classID = getIntent().getIntExtra("classID", 0);
        // When StringFormatUtil reports the extra as empty, it becomes an empty string before it
        // fills the field.
        this.classNews = getIntent().getStringExtra("classNews");
        if (StringFormatUtil.isStringEmpty(classNews))
            classNews = "";
        identityType = getIntent().getIntExtra("identityType", 3);
        // 0 selects class wording for the hint and title; any other value selects group wording.
        pageIdentify = getIntent().getIntExtra("pageIdentify", 0);
    }

    private void init() {
        classNewsEditText = (EditText)findViewById(R.id.class_setting_news_content);
        LimitNumEditText = (TextView) findViewById(R.id.class_setting_notice_content_count);

        Utility.wipe_BlankAndReturn(classNewsEditText); // 输入框去除换行空格
        InputLengthControler.config(classNewsEditText,200,LimitNumEditText); // 输入框内容长度限制


        if (pageIdentify == 0) {
            classNewsEditText.setHint(R.string.please_input_class_explain);
        } else {
            classNewsEditText.setHint(R.string.please_input_group_explain);
        }


        classNewsEditText.setText(classNews);
    }

    @Override
    public void initTitle() {
        if (pageIdentify == 0) {
            setTitleMiddle(R.string.str_class_explain);
        } else {
            setTitleMiddle(R.string.str_group_explain);
        }
        setTitleRight(getString(R.string.str_publish));

        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        requestClassSettingUpdateClassNews();
    }

    /**
     * 更新班级公告内容
     */
    private void requestClassSettingUpdateClassNews() {
        try {
            JSONObject object = new JSONObject();
            object.put("class_id", classID);// 班级群id
            object.put("login_user_id", BaseData.getInstance(this).uid);// 操作人uid
            // The text is sent exactly as it stands in the field, without trimming.
            object.put("news", classNewsEditText.getText().toString());// 新的公告内容
            object.put("type", 4);// 修改的内容,4是修改公告
            showLoad();
            HostImpl.getHostInterface(this).startTcp(this, 20, 9, object.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Only results whose transport succeeded reach operationFun; failed ones
                        // show their content as a message.
                        operationFun(result);
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void operationFun(TcpResult result) {
        // Results with any other main command are ignored without feedback.
        if (result.getMaincommond() == 20) {
            operationFunForClass(result);
        }
    }

    private void operationFunForClass(TcpResult result) {
        // Only sub-command 9 is handled, so other sub-commands under 20 produce no toast and leave
        // the screen open.
        switch (result.getSubcommond()) {
            case 9:/* 修改班级或群信息 */{
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    // A missing res reads as 0 through optInt, so it counts as a failure like an
                    // explicit 0.
                    if (jsonObject.optInt("res") == 0) {
                        toastModifyFail();
                    } else {
                        toastModifySuccess();
                        ClassSettingActivity.setNeedUpdate(true);
                        // The class list refresh starts before finish and completes on its own;
                        // listener reports only a failure and stays silent on success.
                        groupImpl.requestClasses(this, listener);
                        finish();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only printed: no toast appears and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * Shows the info text only when the class list request fails.
     */
    OnRequestListener listener = new OnRequestListener() {
        @Override
        public void onResult(boolean success, String info) {
            if (!success) {
                showMessage(info);
            }
        }
    };

}
