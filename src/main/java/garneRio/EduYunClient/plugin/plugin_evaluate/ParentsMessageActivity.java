/*
 * Loads a parent's evaluation comments for one subject type, shows one child's term, name and
 * comment text in an editor, and submits the edited text over TCP. initData queries with the
 * current type_id, and its callback fills mBeans and typeList, then calls setData to pick the
 * child to show. detailData keeps the text as loaded so that isChange can tell whether the user
 * edited it. The back key and the left title button both go through that check before leaving. The
 * name and subject popups change which record, or which subject, is being edited. commit sends
 * report_id, child_uid and the trimmed text, and the screen closes only when the server answers
 * with res 1.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.GenearchAppraiseQueryResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class ParentsMessageActivity extends BaseTitleActivity {
    private LinearLayout mLl_content;
    private RadioButton mTv_name, mTv_subject;
    private TextView mTv_grade;
    private EditText mEt_comment;
    private TextView mTv_comment_limit;
    private IdentityBean identityBean;
    /**
     * detailData is the comment text as last loaded or selected; isChange compares the editor
     * against it. defaultName and defaultType are the current choices and are passed to the popups
     * as the preselected entry.
     */
    private String defaultName, defaultType, detailData;
    /**
     * report_id and child_uid identify the record that commit writes to; setData and the name
     * popup set them together.
     */
    private long child_uid;
    /**
     * One list is shared by both popups and is cleared and refilled each time either one opens.
     */
    private List<String> strings;
    private int report_id;
    private List<SDEnum> typeList = new ArrayList<>();
    /**
     * Starts at 0 and is sent both in the query and in the commit; only the subject popup changes
     * it.
     */
    private int type_id = 0;//科目id
    private LinearLayout nodata_layout;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_parents_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parents_message);
        // Read before initData because setData and commit use uid_child and user_type from it.
        identityBean = BaseData.getInstance(this).getIdentity();
        initView();
        initData();
    }

    private List<GenearchAppraiseQueryResult.GenearchAppraiseInfo> mBeans;

    private void initData() {
        // A new list on every load, so switching subject drops the previous subject's children.
        mBeans = new ArrayList<>();
        strings = new ArrayList<>();
        mBeans.clear();
        // Paired with the dismissLoad at the start of the query callback.
        showLoad();
        GenearchAppraiseQueryResult.getStudentAppraiseSelfQueryResult(this, type_id, new OnResultListener<GenearchAppraiseQueryResult>() {
            @Override
            public void onResult(GenearchAppraiseQueryResult data, String msg) {
                dismissLoad();
                // On a failed query mBeans stays empty, so a later commit sends nothing.
                if (data == null) {
                    showMessage(msg);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mLl_content.setVisibility(View.GONE);
                    return;
                }

                // The first entry is passed only as a fallback; setData still prefers the
                // identity's own child.
                if (!ListUtil.isEmpty(data.genearchappeaise_list)) {//评语数据
                    mBeans.addAll(data.genearchappeaise_list);
                    mLl_content.setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                    mTv_subject.setText(data.type_name);
                    defaultType = data.type_name;
                    setData(data.genearchappeaise_list.get(0));
                    setTitleRight(R.string.str_save);

                } else {
                    // Clearing detailData keeps isChange from reporting an edit when the editor is
                    // blank.
                    detailData = null;
                    mEt_comment.setText("");
                    mLl_content.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                }
                if (!ListUtil.isEmpty(data.type_list)) {//科目数据
                    typeList.clear();
                    typeList.addAll(data.type_list);

                    // The down arrow appears only when there is more than one type, the same
                    // condition onUnDoubleClick uses to open the subject popup.
                    if (typeList.size() > 1) {
                        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                    } else {
                        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                } else {
                    // Without a type list the content is hidden even if comments were returned.
                    mLl_content.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routed through onClickLeft so the back key also gets the unsaved-changes prompt.
        onClickLeft();
    }

    private boolean isChange() {
        // Trimmed the same way as in commit. For example, with detailData "Good", the text "Good
        // " counts as unchanged. A blank editor counts as a change only if detailData had text.
        // Any text counts as a change when detailData is null.
        String comment = mEt_comment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {//无剩余内容
            if (!TextUtils.isEmpty(detailData)) {
                return true;
            }
        } else if (!comment.equals(detailData)) {//与原内容不相同
            return true;
        }
        return false;
    }

    @Override
    public void onClickLeft() {
        if (isChange()) {
            // "No" leaves without saving. "Yes" commits, and the screen closes only if the server
            // replies with res 1.
            CommonDialog.Build(this).setMessage(getString(R.string.tips_save_input_content))
                    .setCancel(getString(R.string.str_char_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setConfirm(getString(R.string.str_char_yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commit();
                }
            })
                    .showconfirm();
        } else {
            finish();
        }
    }

    /**
     * 处理数据
     */
    private void setData(GenearchAppraiseQueryResult.GenearchAppraiseInfo gdata) {
        // Looks for the entry whose child_uid equals the identity's uid_child. If none matches,
        // the passed-in entry is shown instead.
        boolean isHasData = false;
        for (GenearchAppraiseQueryResult.GenearchAppraiseInfo data : mBeans) {
            if (identityBean.uid_child == data.child_uid) {
                report_id = data.report_id;
                child_uid = data.child_uid;
                defaultName = data.child_name;
                mTv_name.setText(defaultName);
                detailData = data.genearch_appraise_context;
                mEt_comment.setText(detailData);
                mTv_grade.setText(data.term_name);
                isHasData = true;
                break;
            }
        }
        if (!isHasData) {
            report_id = gdata.report_id;
            child_uid = gdata.child_uid;
            defaultName = gdata.child_name;
            mTv_name.setText(defaultName);
            detailData = gdata.genearch_appraise_context;
            mEt_comment.setText(detailData);
            mTv_grade.setText(gdata.term_name);
        }
    }

    @Override
    public void onClickRight() {
        commit();
    }

    private void commit() {
        // With no loaded records there is no report to attach the text to, so nothing is sent and
        // the screen stays open.
        if (ListUtil.isEmpty(mBeans)) {
            return;
        }
        showLoad();
        String context = mEt_comment.getText().toString().trim();
        commitAppraiseSelf(report_id, child_uid, context, identityBean.user_type, type_id);
    }

    private void initView() {
        mTv_grade = (TextView) findViewById(R.id.tv_grade);//学期
        mTv_name = (RadioButton) findViewById(R.id.tv_name);//姓名
        mTv_name.setOnClickListener(this);
        mTv_subject = (RadioButton) findViewById(R.id.tv_subject);//科目
        mTv_subject.setOnClickListener(this);
        mEt_comment = (EditText) findViewById(R.id.et_comment);//内容
        mLl_content = (LinearLayout) findViewById(R.id.ll_content);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

        mTv_comment_limit = (TextView) findViewById(R.id.tv_comment_limit);
        // Ties the editor to the counter view with 500 as the limit value.
        Utility.textHintFormat(mEt_comment, mTv_comment_limit, 500);
    }


    @Override
    public void onUnDoubleClick(View v) {
        // Each popup opens only when there is more than one choice. A tap while it is showing
        // closes it instead.
        switch (v.getId()) {
            case R.id.tv_name://选择学生
                if (mBeans.size() > 1)
                    if (namePopWindow != null && namePopWindow.isShowing())
                        namePopWindow.dismiss();
                    else
                        showSortPop();
                break;
            case R.id.tv_subject://选择科目分类
                if (typeList.size() > 1)
                    if (typePopWindow != null && typePopWindow.isShowing())
                        typePopWindow.dismiss();
                    else
                        showTypePop();
                break;
        }
    }

    private FloatPopWindow namePopWindow;

    //选择学生
    private void showSortPop() {
        // Names are listed in mBeans order. If two children share a name, the callback below
        // always picks the first one.
        strings.clear();
        for (GenearchAppraiseQueryResult.GenearchAppraiseInfo data : mBeans) {
            strings.add(data.child_name);
        }
        // Checked state, an up arrow and orange text mark the open popup; the dismiss listener
        // puts back the down arrow.
        mTv_name.setChecked(true);
        Drawable drawable= getResources().getDrawable(R.drawable.choice_top);
        mTv_name.setCompoundDrawablesWithIntrinsicBounds(null,null,drawable,null);
        mTv_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
        namePopWindow = new FloatPopWindow(this, strings, defaultName, getResources().getString(R.string.str_choose_student));
        namePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                mTv_name.setText(s);
                mTv_name.setChecked(false);
                defaultName = s;
                // Choosing a child replaces report_id, child_uid, detailData and the editor text,
                // so any edits typed for the previous child are overwritten.
                for (GenearchAppraiseQueryResult.GenearchAppraiseInfo data : mBeans) {
                    if (s.equals(data.child_name)) {
                        report_id = data.report_id;
                        child_uid = data.child_uid;
                        detailData = data.genearch_appraise_context;
                        mEt_comment.setText(data.genearch_appraise_context);
                        break;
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

    private FloatPopWindow typePopWindow;

    //选择评语类型
    private void showTypePop() {
        // Lists the type names in typeList order for the subject popup.
        strings.clear();
        for (SDEnum pair : typeList) {
            strings.add(pair.name);
        }
        mTv_subject.setChecked(true);
        mTv_subject.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mTv_subject.setTextColor(getResources().getColor(R.color.orange_button_normal));
        typePopWindow = new FloatPopWindow(this, strings, defaultType, getString(R.string.select_subject));
        typePopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                mTv_subject.setText(s);
                mTv_subject.setChecked(false);
                // Matches the chosen name back to its SDEnum to get the id used by the next query
                // and commit.
                for (SDEnum pair : typeList) {
                    if (s.equals(pair.name)) {
                        type_id = (int) pair.id;
                        mTv_subject.setText(pair.name);
                        break;
                    }
                }
                // Reloads only when the subject actually changes. For example, with defaultType
                // "Math", choosing "Math" again keeps the current data and edits.
                if (!s.equals(defaultType)) {
                    defaultType = s;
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

    private void commitAppraiseSelf(int reportID, long child_uid, String data, int usertype, int type_id) {
        // uid and class_id come from BaseData rather than from the parameters. The other fields
        // identify the record, the text and the subject.
        final JSONObject object = new JSONObject();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", BaseData.getInstance(this).getIdentity().class_id);
            object.put("report_id", reportID);
            object.put("child_uid", child_uid);
            object.put("genearch_appraise_context", data);
            object.put("user_type", usertype);
            object.put("type_id", type_id);

            // Sent with command 29 and the child appraisal commit sub-command. The reply arrives
            // in onResult.
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_GENEARCH_APPRAISE_CHILD_COMMIT, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Balances the showLoad call made in commit.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        JSONObject object1 = null;
                        try {
                            object1 = new JSONObject(result.getContent());
                            // The server message is shown on every parsed reply. Only res 1 closes
                            // the screen, so other results leave the text in place to retry.
                            showMessage(object1.optString("res_msg"));
                            int res = object1.optInt("res");
                            if (res == 1) {
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged; no message is shown
                            // and the screen stays open.
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure, the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If building the request fails, the request is not sent.
            e.printStackTrace();
        }
    }
}
