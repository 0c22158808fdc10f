/*
 * Shows the detail of one OA application and lets the current user approve, reject or cancel it.
 * The input is either a list row bean or a push entity, and the source also decides which identity
 * the requests use. The detail response fills the header and two lists and sets TITLE_TYPE from
 * select_type. The agree and disagree checkboxes then adjust TITLE_TYPE and operate_type in
 * oaDetaIntentBean. The right title button checks that choice and then submits, opens the auditor
 * selection screen, or asks whether to cancel. A successful submit broadcasts the list refresh
 * action and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOAExamineAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter.SchoolOARequestDetailyAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.AuditDetail;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OADetaIntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAPassEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOADatailyActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener, OnRequestObjectListener<OAApplyDetailResult> {
    /**
     * Set from select_type when the detail arrives and switched to 1 or 4 by the checkboxes;
     * onClickRight dispatches on it.
     */
    private int TITLE_TYPE;//0取消，1下一步，4提交
    private List<OAForm> form_list = new ArrayList<>();
    private List<AuditDetail> examine_list = new ArrayList<>();
    private OAApplyListBean data;//列表获取的时候开始设置
    /**
     * Detail response, which stays null until onRequestObject succeeds; the checkbox handler and
     * onClickRight read its groups.
     */
    private OAApplyDetailResult oa_bean;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_item_detail);
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
        // mediaPlayer is static, so leaving through back stops it, releases it and clears it at
        // class level.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    private View examine_layout;
    private TextView examine_name;//经办人姓名
    private CheckBox checkBox_agree, checkBox_disagree;
    private EditText editText_remark;
    /**
     * Builds up the submit request: form_code comes from the detail response, operate_type from
     * the checkboxes or the cancel dialog, and remark from the edit box.
     */
    private OADetaIntentBean oaDetaIntentBean = new OADetaIntentBean();
    public static MediaPlayer mediaPlayer;
    private SchoolOARequestDetailyAdapter schoolOARequestDetailyAdapter;
    private SchoolOAExamineAdapter schoolOAExamineAdapter;
    private ImageView img_examine;
    private TextView oa_statu;
    private TextView oa_number;
    private TextView oa_person;
    private TextView oa_time;
    private PushInfoEntity mPush;
    private IdentityBean mIdentity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPush = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        data= (OAApplyListBean) getIntent().getSerializableExtra("IntentData");
        // Without either source there is nothing to load, and returning before setContentView
        // leaves the screen empty.
        if (null==mPush && null==data){
            showMessage("data null");
            return;
        }
        // A push carries its own identity, so requests opened from one use it instead of the
        // logged-in identity.
        if (null==mPush) mIdentity=BaseData.getInstance(this).getIdentity();
        else mIdentity=new IdentityBean(mPush);
        setContentView(R.layout.activity_schooloa_dataily);
        getDeta();
        initView();
    }

    private void initView() {
        examine_layout = findViewById(R.id.school_oa_examine_layout);
        examine_name = findViewById(R.id.txt_auidt_name);
        checkBox_agree = findViewById(R.id.school_oa_examine_agree);
        checkBox_disagree = findViewById(R.id.school_oa_examine_disagree);
        editText_remark = findViewById(R.id.school_oa_remark);
        RecyclerView detail_recycler = findViewById(R.id.school_oa_recycler);
        RecyclerView examine_recycler = findViewById(R.id.school_oa_examine_recycler);
        img_examine = findViewById(R.id.school_oa_examine);
        oa_statu = findViewById(R.id.txt_statu);
        oa_number = findViewById(R.id.txt_number);
        oa_person = findViewById(R.id.txt_person);
        oa_time = findViewById(R.id.txt_time);

        checkBox_disagree.setOnCheckedChangeListener(this);
        checkBox_agree.setOnCheckedChangeListener(this);
        schoolOAExamineAdapter = new SchoolOAExamineAdapter(this, examine_list);
        schoolOARequestDetailyAdapter = new SchoolOARequestDetailyAdapter(this, form_list);

        examine_recycler.setLayoutManager(new LinearLayoutManager(this));
        examine_recycler.setNestedScrollingEnabled(false);
        detail_recycler.setLayoutManager(new LinearLayoutManager(this));
        detail_recycler.setNestedScrollingEnabled(false);
        detail_recycler.setAdapter(schoolOARequestDetailyAdapter);
        examine_recycler.setAdapter(schoolOAExamineAdapter);
    }

    private void getDeta() {
        // When opened from a push, the push entity identifies the application; otherwise the list
        // bean's form_id, form_code and type_id do.
        if (data==null){
            OAApplyDetailResult.getApplyDetial(this,mPush,this);
        }else {
            OAApplyDetailResult.getApplyDetial(this, mIdentity, data.form_id, data.form_code, data.type_id, this);
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the only checked box resets operate_type to 0, so onClickRight asks for a
        // choice again; TITLE_TYPE keeps its last value.
        if (!checkBox_agree.isChecked() && !checkBox_disagree.isChecked()) {
            oaDetaIntentBean.operate_type = 0;
        }
        switch (buttonView.getId()) {
            case R.id.school_oa_examine_agree:
                if (checkBox_agree.isChecked()) {
                    // Unchecking the other box runs this method again for disagree. Because agree
                    // is still checked, the reset is skipped and the disagree case does nothing,
                    // so the two boxes act as an exclusive pair.
                    checkBox_disagree.setChecked(false);
                    if (oa_bean.groups.size() == 0) {//如果groups个数为0  说明为最后一级审核 （同意：提交到） 不选人
                        setTitleRight(R.string.str_submit_to);
                        TITLE_TYPE = 4;
                    } else {
                        setTitleRight(getString(R.string.str_next_step));
                        TITLE_TYPE = 1;
                    }
                    oaDetaIntentBean.operate_type = 1;//1. 通过
                }
                break;
            case R.id.school_oa_examine_disagree:
                if (checkBox_disagree.isChecked()) {
                    checkBox_agree.setChecked(false);
                    oaDetaIntentBean.operate_type = 2;//2. 驳回
                    setTitleRight(R.string.str_submit_to);
                    TITLE_TYPE = 4;
                }
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // A choice is required only while the audit panel is visible, which happens for
        // select_type 1. The select_type 0 cancel path needs no choice.
        if ((TITLE_TYPE == 1 || TITLE_TYPE == 4) && examine_layout.getVisibility() == View.VISIBLE) {
            if (oaDetaIntentBean.operate_type == 0) {
                showMessage(R.string.tips_select_audit_type);
                return;
            }
        }
        // A rejection needs a remark, while approval and cancel may leave the remark empty.
        if (oaDetaIntentBean.operate_type == 2) {//驳回
            if (TextUtils.isEmpty(editText_remark.getText())) {//备注为空
                showMessage(R.string.tips_disagree_must_remark);
                return;
            }
        }
        oaDetaIntentBean.remark = String.valueOf(editText_remark.getText());
        switch (TITLE_TYPE) {
            case 4://提交
                CommonDialog.Build(this).setMessage(getString(R.string.tips_is_submit))
                        .setConfirm(getString(R.string.str_confirm_1), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updetaSchoolOA();
                            }
                        }).showconfirm();
                break;
            case 1://下一步
                // Empty groups means this is the last approval level, so the request is submitted
                // directly without choosing the next handlers.
                if (ListUtil.isEmpty(oa_bean.groups))//0 为最后一级 点击按钮执行提交
                {
                    updetaSchoolOA();
                } else if (oa_bean != null) {
                    Intent intent = new Intent(this, SchoolOARequestAuditorActivity.class);
                    // Passes the detail result and the partly filled request to the next screen,
                    // and forwards the push entity when there is one.
                    intent.putExtra("IntentData", oa_bean).putExtra("bean", oaDetaIntentBean);
                    if (null!=mPush){
                        intent.putExtra("intent_data_push", mPush);
                    }
                    startActivity(intent);
                }
                break;
            case 0://取消
                // The yes button is wired through setCancel, and no is wired through setConfirm
                // with no listener, so only yes triggers the cancel.
                CommonDialog.Build(this).setMessage(getString(R.string.tips_is_cancel_process))
                        .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // operate_type 3 is set only here, on the cancel path.
                                oaDetaIntentBean.operate_type = 3;
                                updetaSchoolOA();
                            }
                        }).setConfirm(getString(R.string.str_char_no), null).showconfirm();
                break;
        }
    }

    private void updetaSchoolOA() {
        OAPassEntity.setSchoolOADateily(this, mIdentity, oaDetaIntentBean, new OnResultListener<OAPassEntity>() {
            @Override
            public void onResult(OAPassEntity oaPassEntity, String errMsg) {
                // On success, shows the server's reason and broadcasts the action the list screen
                // listens for, so the list reloads its first page; the screen then closes.
                if (oaPassEntity != null) {
                    showMessage(oaPassEntity.reason);
                    Intent intent=new Intent();
                    intent.setAction("update_SchoolOAApplyList_data");         //审核通过、驳回
                    sendBroadcast(intent);
                    finish();
                } else showMessage(errMsg);
            }
        });
    }

    @Override
    public void onRequestObject(OAApplyDetailResult oa_bean, String error) {
        dismissLoad();
        // On failure the views stay empty and only the error text is shown.
        if (oa_bean == null) {
            showMessage(error);
            return;
        }
        img_examine.setVisibility(View.VISIBLE);
        this.oa_bean = oa_bean;
        oa_time.setText(getString(R.string.launch_time_c, oa_bean.apply_time));
        oa_number.setText(getString(R.string.item_order_c, oa_bean.form_code));
        oa_person.setText(getString(R.string.originator_c, oa_bean.apply_name));
        oa_statu.setText(getString(R.string.item_type_c, oa_bean.form_name));
        examine_name.setText(oa_bean.audit_name);
        // The submit request carries form_code, so it is copied here from the response.
        oaDetaIntentBean.form_code = oa_bean.form_code;
        RecyclerUtil.updateRecycler(schoolOARequestDetailyAdapter, form_list, oa_bean.form);
        RecyclerUtil.updateRecycler(schoolOAExamineAdapter, examine_list, oa_bean.audits);
        // There is no default case, so an unknown status leaves the image as the layout set it.
        switch (oa_bean.status) {
            case 0://0:审核中;1:已通过:2:未通过：3：已作废
                img_examine.setImageResource(R.drawable.examine_on);
                break;
            case 1:
                img_examine.setImageResource(R.drawable.examine_yes);
                break;
            case 2:
                img_examine.setImageResource(R.drawable.examine_no);
                break;
            case 3:
                img_examine.setImageResource(R.drawable.examine_off);
                break;
        }
        // select_type 0 allows only cancel, 1 shows the approve and reject panel, and 2 is
        // view-only with no right button. Any other value changes nothing on screen but is still
        // stored in TITLE_TYPE.
        TITLE_TYPE = oa_bean.select_type;
        switch (oa_bean.select_type) {
            case 0:
                examine_layout.setVisibility(View.GONE);
                setTitleRight(getString(R.string.str_cancel));
                break;
            case 1:
                if (oa_bean.groups.size() > 0) {// groups个数>0就需要经办人
                    setTitleRight(getString(R.string.str_next_step));
                } else //groups为空时为最后一级，直接提交
                    setTitleRight(R.string.str_submit_to);
                examine_layout.setVisibility(View.VISIBLE);
                break;
            case 2:
                examine_layout.setVisibility(View.GONE);
                removeRight();
                break;
        }
    }
}
