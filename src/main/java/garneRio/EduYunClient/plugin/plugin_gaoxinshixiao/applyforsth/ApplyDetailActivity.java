/*
 * Shows one item application's details and lets the user cancel it or audit it, depending on the
 * select_type returned by the server. onCreate reads the IntentBean passed by the list, binds the
 * views, then initDeta fetches the detail and decides which sections, buttons and title actions
 * are visible. A cancel or audit goes through upDateExamine, which posts to the server, tells
 * ApplyForSthFragment about the new state, reloads the detail and sets operate. On leaving,
 * onClickLeft compares the status shown on screen with the one the list passed in, and notifies
 * the fragment only if no operation was done here.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyDetailActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView goods_name, goods_where, goods_people, goods_phone, goods_reson, goods_examine_reson, goods_examine_person, goods_examine_remark, goods_examine_time, googs_examine, goods_number, goods_time, goods_cancle_time;
    private Button btn_cancle;
    private CheckBox check_argee, check_disargee;
    private LinearLayout examine_layout, examine_reson_layout, cancle_layout;
    private EditText edt_remark;
    private IntentBean intentBean;
    private RelativeLayout btn_cancle_layout;
    /**
     * Becomes true after a successful cancel or audit here, so onClickLeft no longer sends its own
     * status notification; that would duplicate the one upDateExamine already sent.
     */
    private boolean operate = false;
    /**
     * Sent as operate_type: 0 for a cancel (set when select_type is 0), 1 for agree and 2 for
     * disagree (set by the checkboxes).
     */
    private int isAgree;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_application_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentBean = (IntentBean) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_apply_detail);
        // With no IntentBean, initView and initDeta are skipped and every view field stays null;
        // onClickLeft checks intentBean first so that leaving the screen still works.
        if (intentBean == null) {
            showMessage("data null");
            return;
        }
        initView();
        initDeta();
    }

    @Override
    public void onClickLeft() {
        // Runs only when nothing was submitted here and the list supplied a status text. If the
        // freshly loaded status differs, for example because the server changed it since the list
        // loaded, the fragment is notified before closing.
        if (!operate && intentBean != null && !TextUtils.isEmpty(intentBean.status_mes)) {
            String status = googs_examine.getText().toString();
            if (!TextUtils.isEmpty(status)&&!status.equals(intentBean.status_mes))
                ApplyForSthFragment.updateApplyForItemStatus(this, 0, 3);
        }
        super.onClickLeft();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key is sent through onClickLeft so that both ways of leaving run the
        // status check.
        onClickLeft();
    }

    /**
     * Loads the detail for intentBean.id. The callback gets either a result or a message, and the
     * loading indicator is dismissed in both cases. It is called again after each successful
     * update, so every visibility decision here must be safe to repeat.
     */
    private void initDeta() {
        showLoad();
        ItemApplyDetailResult.getApplyDetailResult(this, intentBean.select_type, intentBean.id, new OnResultListener<ItemApplyDetailResult>() {
            @Override
            public void onResult(ItemApplyDetailResult result, String msg) {
                dismissLoad();
                if (result == null) {
                    showMessage(msg);
                    return;
                }
                // Audit info is hidden for 0 and shown for 1. Any other value leaves the section
                // as it was.
                switch (result.show_audit_mes) {
                    case 0:
                        examine_layout.setVisibility(View.GONE);
                        break;
                    case 1:
                        examine_layout.setVisibility(View.VISIBLE);
                        break;
                }
                switch (result.select_type) {
                    // Own application: only the cancel button is offered, and isAgree is set to 0
                    // so that upDateExamine sends a cancel.
                    case 0:
                        examine_reson_layout.setVisibility(View.GONE);
                        btn_cancle_layout.setVisibility(View.VISIBLE);
                        removeRight();
                        isAgree=0;
                        break;
                    // Reviewer view: the remark and agree/disagree inputs appear, and the right
                    // title action submits them through onClickRight.
                    case 1:
                        examine_reson_layout.setVisibility(View.VISIBLE);
                        setTitleRight(R.string.str_submit_to);
                        btn_cancle_layout.setVisibility(View.GONE);
                        break;
                    // Any other type is read-only: no inputs, no submit action and no cancel
                    // button.
                    default:

                        examine_reson_layout.setVisibility(View.GONE);
                        removeRight();

                        btn_cancle_layout.setVisibility(View.GONE);
                }
                // The cancel row appears only when the server reports a cancel time.
                if (TextUtils.isEmpty(result.cancel_time)){
                    cancle_layout.setVisibility(View.GONE);
                }else {
                    cancle_layout.setVisibility(View.VISIBLE);
                    goods_cancle_time.setText(result.cancel_time);
                }
                googs_examine.setText(result.status_mes);
                goods_name.setText(result.item_name);
                goods_where.setText(result.addr);
                goods_people.setText(result.apply_from);
                goods_phone.setText(result.tel);
                goods_reson.setText(result.apply_reason);
                goods_number.setText(result.apply_number);
                goods_time.setText(result.create_time);

                goods_examine_person.setText(result.audit_from);
                goods_examine_reson.setText(result.audit_status_mes);
                goods_examine_remark.setText(result.audit_remark);
                goods_examine_time.setText(result.audit_time);
            }
        });
    }

    private void initView() {
        googs_examine = (TextView) findViewById(R.id.goods_examine);
        goods_name = (TextView) findViewById(R.id.goods_name);
        goods_where = (TextView) findViewById(R.id.goods_where);
        goods_people = (TextView) findViewById(R.id.goods_people);
        goods_phone = (TextView) findViewById(R.id.goods_phone);
        goods_reson = (TextView) findViewById(R.id.goods_reson);
        examine_layout = (LinearLayout) findViewById(R.id.examine_layout);
        cancle_layout= (LinearLayout) findViewById(R.id.cancle_layout);
        goods_examine_person = (TextView) findViewById(R.id.goods_examine_person);
        goods_examine_reson = (TextView) findViewById(R.id.goods_examine_reson);
        goods_examine_remark = (TextView) findViewById(R.id.goods_examine_remark);
        goods_examine_time = (TextView) findViewById(R.id.goods_examine_time);
        goods_number = (TextView) findViewById(R.id.goods_number);
        goods_time = (TextView) findViewById(R.id.goods_time);
        goods_cancle_time = (TextView) findViewById(R.id.goods_cancle_time);
        btn_cancle_layout = (RelativeLayout) findViewById(R.id.btn_cancle_layout);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
        examine_reson_layout = (LinearLayout) findViewById(R.id.examine_reson_layout);
        check_argee = (CheckBox) findViewById(R.id.check_argee);
        check_disargee = (CheckBox) findViewById(R.id.check_disargee);
        edt_remark = (EditText) findViewById(R.id.edt_remark);
        btn_cancle.setOnClickListener(this);
        check_argee.setOnCheckedChangeListener(this);
        check_disargee.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                CommonDialog.Build(this).setMessage(getString(R.string.tips_is_cancel_this_apply))
                        .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                upDateExamine();
                            }
                        }).setConfirm(getString(R.string.str_char_no), null).showconfirm();
                break;
        }
    }

    /**
     * Shared by cancel and audit. The request holds the identity fields added by
     * UserDateBean.updateAlldate plus the item id, isAgree as operate_type and the remark, and
     * goes out over TcpClient with 4 and 24.
     */
    private void upDateExamine() {
        showLoad();
        JSONObject jsonObject=new JSONObject();
        UserDateBean.updateAlldate(jsonObject,BaseData.getInstance(this).getIdentity());
        try {
            jsonObject.put("id",intentBean.id);
            jsonObject.put("operate_type",isAgree);
            jsonObject.put("operate_reason",edt_remark.getText());
            TcpClient client = new TcpClient(this, 4, 24, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On success the server's reason text is shown, the list is told the new
                    // status for this id, the detail is reloaded and operate is set. On failure
                    // the response content is shown as the message.
                    if (result.isSuccessed()){
                        dismissLoad();
                        try {
                            JSONObject object=new JSONObject(result.getContent());
                            showMessage(object.optString("reason"));
                            ApplyForSthFragment.updateApplyForItemStatus(context, intentBean.id, isAgree);
                            initDeta();
                            operate=true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }

                }
            });
            client.start();

        } catch (JSONException e) {
            dismissLoad();
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_argee:
                if (isChecked) {
                    check_disargee.setChecked(false);
                    isAgree = 1;
                }
                break;
            case R.id.check_disargee:
                if (isChecked)
                    check_argee.setChecked(false);
                isAgree = 2;
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The choice is read from the checkbox states. Disagree needs a non-empty remark before
        // upDateExamine runs, while agree can be submitted without one.
        if (!check_argee.isChecked()&&!check_disargee.isChecked()){
            showMessage(R.string.tips_select_audit_view);
            return;
        }
        if (check_disargee.isChecked()&&TextUtils.isEmpty(edt_remark.getText())){
            showMessage(R.string.tips_input_audit_remark);
        }else {
            upDateExamine();
        }
    }
}
