/*
 * Lets the signed-in user view, edit and save a student's self-evaluation text for one subject.
 * onCreate caches the identity, binds the views and calls initData. initData queries the records
 * for the current type_id and fills mBeans, type_list and the form, and setData then chooses the
 * record that report_id, child_uid and detailData point at. The subject picker changes type_id and
 * reloads, while the name picker switches records inside the loaded list. Saving, from the title's
 * right button or the back dialog, sends the trimmed editor text over TCP and closes the screen
 * only when the reply's res is 1.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.StudentAppraiseSelfQueryResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class SelfEvaluationActivity extends BaseTitleActivity {

    private RadioButton mTv_subject;
    private RadioButton mTv_grade, mTv_name;
    private EditText mEt_comment;
    private TextView mTv_comment_limit;
    private LinearLayout mLl_content, nodata_layout;
    /**
     * Records for the current subject, one per student; initData replaces this list on every load,
     * and setData and the name picker read it.
     */
    private List<StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo> mBeans = new ArrayList<>();
    /**
     * Scratch label list shared by both pickers; each picker clears and refills it before building
     * its pop-up.
     */
    private List<String> strings;
    private FloatPopWindow namePopWindow, typePopWindow;
    private String defaultType;//当前科目类型
    private String defaultName;//当前学生姓名
    /**
     * report_id and child_uid identify the record a save writes to; type_id is sent with both the
     * query and the save, and stays 0 until a subject is picked.
     */
    private int report_id, type_id = 0;
    private long child_uid;
    /**
     * Baseline that isChange compares against the editor; it is reset whenever a record is loaded
     * or another student is chosen.
     */
    private String detailData;// 原有的评价内容

    private IdentityBean identityBean;
    /**
     * Subject choices from the last successful query; the picker opens only when this holds more
     * than one entry.
     */
    private List<SDEnum> type_list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_student_evaluating);
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same unsaved-changes check as the title back
        // button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        commit();
    }

    /**
     * Compares the trimmed editor text with detailData. An empty editor counts as unchanged only
     * if the baseline is also empty or null, so clearing saved text counts as a change. Otherwise
     * any difference counts, including typed text against a null baseline, because equals(null) is
     * false.
     */
    private boolean isChange() {
        String contnet = mEt_comment.getText().toString().trim();
        if (TextUtils.isEmpty(contnet)) {
            return (TextUtils.isEmpty(detailData)) ? false : true;
        } else {
            return !contnet.equals(detailData);
        }
    }


    private void commit() {
        // The loading indicator shown here is dismissed in the TCP callback of commitAppraiseSelf.
        showLoad();
        commitAppraiseSelf(report_id, child_uid, mEt_comment.getText().toString().trim(), BaseData.getInstance(this).getIdentity().user_type, type_id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_evaluation);
        // setData reads this cached identity to prefer the current child, so it must be set before
        // initData's callback can run.
        identityBean = BaseData.getInstance(this).getIdentity();
        // Views are bound before the query starts, so the callback finds every widget it touches.
        initView();
        initData();
    }

    private void initData() {
        // New lists on each load mean a subject switch drops the previous subject's students
        // before the new reply arrives.
        mBeans = new ArrayList<>();
        strings = new ArrayList<>();
        showLoad();

        StudentAppraiseSelfQueryResult.getStudentAppraiseSelfQueryResult(this, type_id, new OnResultListener<StudentAppraiseSelfQueryResult>() {
            @Override
            public void onResult(StudentAppraiseSelfQueryResult result, String error) {
                dismissLoad();
                // A null result means the query failed; the error is shown and the form is swapped
                // for the no-data view.
                if (result == null) {
                    showMessage(error);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mLl_content.setVisibility(View.GONE);
                } else {
                    // Only a non-empty student list fills the form and adds the Save button. Its
                    // first record is passed to setData as the fallback.
                    if (!ListUtil.isEmpty(result.stuappraiseinfo_list)) {
                        mBeans.addAll(result.stuappraiseinfo_list);
                        nodata_layout.setVisibility(View.GONE);
                        mLl_content.setVisibility(View.VISIBLE);
                        defaultType = result.type_name;//设置科目名称
                        mTv_subject.setText(defaultType);

                        setData(result.stuappraiseinfo_list.get(0));
                        setTitleRight(R.string.str_save);

                    }
                    // An empty type list shows the no-data view even if students were loaded just
                    // above.
                    if (!ListUtil.isEmpty(result.type_list)) {
                        type_list.clear();
                        type_list.addAll(result.type_list);
                        // The drop arrow is shown only when there is another subject to pick.
                        if (type_list.size() > 1) {
                            mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        } else
                            mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    } else {
                        nodata_layout.setVisibility(View.VISIBLE);
                        mLl_content.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    private void setData(StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo selfInfo) {
        // The grade is set from the fallback record first, and either branch below may overwrite
        // it.
        mTv_grade.setText(selfInfo.term_name);
        boolean isExitStudent = false;
        //优先显示当前身份对应的学生
        for (StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo bean : mBeans) {
            // The first record whose child_uid matches the identity's child wins, and the loop
            // stops there.
            if (bean.child_uid == identityBean.uid_child) {
                report_id = bean.report_id;
                child_uid = bean.child_uid;
                detailData = bean.student_appraise_self_context;
                mEt_comment.setText(bean.student_appraise_self_context);
                defaultName = bean.child_name;
                mTv_name.setText(bean.child_name);
                mTv_grade.setText(bean.term_name);
                isExitStudent = true;
                break;

            }
        }
        // No record matched the identity's child, so the record passed in (the first of the list)
        // is used.
        if (!isExitStudent) {//默认显示第一条
            report_id = selfInfo.report_id;
            child_uid = selfInfo.child_uid;
            mTv_name.setText(selfInfo.child_name);//姓名
            defaultName = selfInfo.child_name;
            mTv_grade.setText(selfInfo.term_name);//期
            // In the fallback, the saved text, even when empty, replaces detailData and the box.
            detailData = selfInfo.student_appraise_self_context;
            mEt_comment.setText(selfInfo.student_appraise_self_context);
        }
    }

    @Override
    public void onClickLeft() {
        // With unsaved edits a dialog asks whether to save. No finishes at once, and Yes commits,
        // so the page closes only if the server accepts the save.
        if (isChange()) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_save_input_content)).setCancel(getString(R.string.str_char_no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).setConfirm(getString(R.string.str_char_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击保存后 关闭当前页面
                    commit();
                }
            }).showconfirm();
        } else {
            finish();
        }
    }

    private void initView() {
        mTv_subject = (RadioButton) findViewById(R.id.tv_subject);
        mTv_grade = (RadioButton) findViewById(R.id.tv_grade);
        mTv_name = (RadioButton) findViewById(R.id.tv_name);
        mEt_comment = (EditText) findViewById(R.id.et_comment);
        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        mLl_content = (LinearLayout) findViewById(R.id.ll_content);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

        // The activity itself is registered as the click listener for both pickers.
        mTv_subject.setOnClickListener(this);
        mTv_name.setOnClickListener(this);
        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
    }


    @Override
    public void onUnDoubleClick(View v) {
        // Each picker opens only when there is more than one choice. A tap while its pop-up is
        // showing closes it instead.
        switch (v.getId()) {
            case R.id.tv_subject://科目
                if (type_list.size() > 1) {
                    if (typePopWindow != null && typePopWindow.isShowing()) {
                        typePopWindow.dismiss();
                    } else {
                        showTypePop();
                    }
                }
                break;
            case R.id.tv_name://姓名
                if (mBeans.size() > 1) {
                    if (namePopWindow != null && namePopWindow.isShowing()) {
                        namePopWindow.dismiss();
                    } else {
                        showSortPop();
                    }
                }
                break;
        }
    }

    //该科目下的学生
    private void showSortPop() {
        // The labels are child names in mBeans order. defaultName tells the pop-up which one is
        // current.
        strings.clear();
        for (StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo bean : mBeans) {
            strings.add(bean.child_name);
        }
        // The checked state, up arrow and orange text mark the picker as open; the dismiss
        // listener restores the down arrow.
        mTv_name.setChecked(true);
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
        namePopWindow = new FloatPopWindow(this, strings, defaultName, getResources().getString(R.string.str_choose_student));
        namePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String data) {
                mTv_name.setText(data);
                mTv_name.setChecked(false);
                defaultName = data;
                //赋值学生对应的数据
                for (StudentAppraiseSelfQueryResult.StudentAppraiseSelfInfo bean : mBeans) {
                    if (data.equals(bean.child_name)) {
                        report_id = bean.report_id;
                        child_uid = bean.child_uid;
                        detailData = bean.student_appraise_self_context;
                        // Both the editor and the baseline are replaced, so text typed for the
                        // previous student is not kept.
                        mEt_comment.setText(bean.student_appraise_self_context);
                    }
                }
                namePopWindow.dismiss();
            }
        });
        namePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            }
        });
        namePopWindow.showDownPopupWindow(getTitleBar());
    }

    //学科学期
    private void showTypePop() {
        strings.clear();
        for (SDEnum sb : type_list) {
            strings.add(sb.name);
        }
        mTv_subject.setChecked(true);
        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));

        typePopWindow = new FloatPopWindow(this, strings, defaultType, getString(R.string.select_subject));
        typePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String data) {
                mTv_subject.setText(data);
                mTv_subject.setChecked(false);
                for (SDEnum sb : type_list) {
                    if (data.equals(sb.name)) {
                        // The chosen SDEnum id is narrowed to int. type_id is set before initData
                        // runs, so the reload queries the new subject.
                        type_id = (int) sb.id;
                        mTv_subject.setText(sb.name);
                    }
                }
                // Re-selecting the current subject only closes the pop-up; a different one
                // triggers a full reload.
                if (!data.equals(defaultType)) {
                    defaultType = data;
                    initData();
                }
                typePopWindow.dismiss();
            }
        });
        typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            }
        });
        typePopWindow.showDownPopupWindow(getTitleBar());
    }

    /**
     * The parameters shadow the fields of the same names. This detailData is the editor text being
     * saved, not the loaded baseline.
     */
    private void commitAppraiseSelf(int report_id, long child_uid, String detailData, int user_type, int type_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("class_id", BaseData.getInstance(this).getIdentity().class_id);

            jsonObject.put("report_id", report_id);
            jsonObject.put("child_uid", child_uid);
            jsonObject.put("student_appraise_self_context", detailData);
            jsonObject.put("user_type", user_type);
            jsonObject.put("type_id", type_id);

            // Sent with command 29 and the self-evaluation commit sub-command; the reply arrives
            // in onResult below.
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_STUDENT_APPRAISE_SELF_COMMIT, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    // On transport success the reply JSON's res_msg is always shown, but the page
                    // closes only when res is 1. Otherwise the screen stays open so the user can
                    // retry.
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject data = new JSONObject(tcpResult.getContent());
                            showMessage(data.optString("res_msg"));
                            if (data.optInt("res") == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged, and the screen stays
                            // open.
                            e.printStackTrace();
                        }
                    } else {
                        // On transport failure the result content itself is shown as the message.
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
