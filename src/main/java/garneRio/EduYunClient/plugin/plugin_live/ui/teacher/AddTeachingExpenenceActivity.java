/*
 * Lets the user add or edit one teaching-experience entry: a begin month, an end month and a
 * description. An EducationSpResult passed under "EducationSpResult" prefills the form and enables
 * deletion. Touching a date field opens a shared year-month picker. Chosen months are compared as
 * times held in start_time and end_time. An end month after the current month is shown as the "up
 * to now" label and saved as "9999-01". Save returns the entity, adding "type" 1 for edits.
 * Delete, after confirmation, returns only "type" 0.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class AddTeachingExpenenceActivity extends BaseTitleActivity  implements View.OnTouchListener {

    private EditText mEt_begin,mEt_end;

    private EducationSpResult entity;

    EditText mAddexpan_describe;

    TextView mAddexpan_limit;

    private LinearLayout ll_fail;

    private TextView tv_fail_reason;

    private Button mBtn_delete;

    SelectDateTime selectTimePop;

    Date startTime;
    Date endTime;

    /**
     * Times of the months picked in this session, with 0 meaning not picked yet. They are set only
     * by the pickers, so months prefilled in initView do not take part in the order checks.
     */
    private long start_time,end_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teaching_expenence);
        initData();
        initView();
    }

    private void initData(){
        entity = (EducationSpResult) getIntent().getSerializableExtra("EducationSpResult");
    }

    private void initView(){
        mAddexpan_describe  = findViewById(R.id.et_addexpan_describe);

        mAddexpan_limit = findViewById(R.id.tv_addexpan_limit);

        mEt_begin = findViewById(R.id.et_begin);

        mEt_end = findViewById(R.id.et_end);

        tv_fail_reason = findViewById(R.id.tv_fail_reason);

        ll_fail = findViewById(R.id.ll_fail);

        mBtn_delete = findViewById(R.id.btn_delete);

        mEt_begin.setOnTouchListener(this);

        mEt_end.setOnTouchListener(this);

        mBtn_delete.setOnClickListener(mUnDoubleClickListener);

        Utility.textHintFormat(mAddexpan_describe,mAddexpan_limit,150);

        if (entity == null){ //新建
            mBtn_delete.setVisibility(View.GONE);
        }else { //修改
            mBtn_delete.setVisibility(View.VISIBLE);
            // Only the begin value's format is checked, and end is handled in the same format.
            // Either way, an end containing "9999" is shown as the "up to now" label instead of a
            // month.
            if (entity.begin.contains("T")){ //格式2022-06-06T00:00:00，显示格式2022-06
                Date start = StringFormatUtil.getDate(entity.begin);
                Date end  = StringFormatUtil.getDate(entity.end);
                mEt_begin.setText(MyDateUtils.formatDate6(start));
                if (entity.end.contains("9999")){
                    mEt_end.setText(R.string.str_up_to_now);
                }else {
                    mEt_end.setText(MyDateUtils.formatDate6(end));
                }
            }else { //显示格式2022-06
                mEt_begin.setText(entity.begin);
                if (entity.end.contains("9999")){
                    mEt_end.setText(R.string.str_up_to_now);
                }else {
                    mEt_end.setText(entity.end);
                }
            }
            mAddexpan_describe.setText(entity.desc.trim());
            // Status 2 opens the failure panel, but the reason text is filled only when it is
            // non-empty.
            if (entity.audit_status == 2){
                ll_fail.setVisibility(View.VISIBLE);
                if (!StringFormatUtil.isStringEmpty(entity.failure_reason)){
                    tv_fail_reason.setText(entity.failure_reason);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_teaching_experience);
        setTitleRight(R.string.str_save);
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Checks run in the order begin, end, description, and the first missing one shows its
        // message and stops the save.
        if (TextUtils.isEmpty(mEt_begin.getText().toString())){
            showMessage(R.string.tips_input_begin_time);
            return;
        }
        String end = mEt_end.getText().toString();
        if (TextUtils.isEmpty(end)){
            showMessage(R.string.tips_input_end_time);
            return;
        }
        String describe = mAddexpan_describe.getText().toString().trim();
        if (TextUtils.isEmpty(describe)){
            showMessage(R.string.tips_input_words_describe);
            return;
        }
        String value = null;
        if (entity == null){
            entity = new EducationSpResult();
            entity.desc = describe;
            entity.begin = mEt_begin.getText().toString();
            // The label is mapped back to "9999-01", the value the prefill recognises as ongoing.
            // Any other end text, such as "2022-06", is stored as displayed, and so is begin.
            if (end.equals(getString(R.string.str_up_to_now))){
                 value = "9999-01";
            }else {
                 value = end;
            }
            entity.end = value;
            Intent intent = new Intent();
            intent.putExtra("EducationSpResult",entity);
            setResult(RESULT_OK,intent);
        }else {//更新
            entity.desc = describe;
            entity.begin = mEt_begin.getText().toString();
            if (end.equals(getString(R.string.str_up_to_now))){
                value = "9999-01";
            }else {
                value = end;
            }
            entity.end = value;
            Intent intent = new Intent();
            intent.putExtra("type",1);//更新状态
            intent.putExtra("EducationSpResult",entity);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a picker. The method returns false, so the touch is not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()){
                case R.id.et_begin:
                    // The picker is created on first use and shared by both date fields.
                    if(selectTimePop==null){
                        selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                    }
                    String start = mEt_begin.getText().toString();
                    Date d = null;
                    // An empty field starts the picker at today. Text that fails to parse as
                    // year-month, such as the "up to now" label, also falls back to today.
                    if(StringFormatUtil.isStringEmpty(start)){
                        d = new Date();
                    }else{
                        try {
                            d = StringFormatUtil.yyyy_mm.parse(start);
                        } catch (ParseException e) {
                            d = new Date();
                            e.printStackTrace();
                        }
                    }
                    selectTimePop.SelectYearMonth(getTitleBar(), d, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date) {
                            // Formatting to yyyy-MM and converting back truncates both the pick
                            // and today to their month, so any day in the current month equals
                            // now.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                            String startTime_str = sdf.format(date);
                            start_time = StringFormatUtil.getDateTime(startTime_str);
                            String now_time = sdf.format(new Date());
                            //获取当前时间
                            long now = StringFormatUtil.getDateTime(now_time);
                            //判断当前时间与开始时间
                            if (start_time > now) {
                                start_time = now;
                                // If the clamped start is still after a chosen end, the pick is
                                // rejected, start_time goes back to 0 and the field keeps its old
                                // text.
                                if (end_time != 0 && start_time > end_time) {
                                    AddTeachingExpenenceActivity.this.showMessage(getString(R.string.edit_course_num_error));
                                    start_time = 0L;
                                    return;
                                }
                                mEt_begin.setText(now_time);
                                changeState();
                            } else {
                                //判断开始与结束时间
                                if (end_time != 0) {
                                    // The order check only applies once an end has been picked.
                                    // Otherwise any past or current start is accepted.
                                    if (start_time > end_time) {
                                        AddTeachingExpenenceActivity.this.showMessage(getString(R.string.edit_course_num_error));
                                        start_time = 0L;
                                        return;
                                    }
                                }
                                startTime = date;
                                mEt_begin.setText(startTime_str);
                                changeState();
                            }
                        }
                    });
                    break;
                case R.id.et_end:
                    if(selectTimePop==null){
                        selectTimePop = HostImpl.getHostInterface(this).getSelectDateTime(this);
                    }
                    String end = mEt_end.getText().toString();
                    Date de = null;
                    if(StringFormatUtil.isStringEmpty(end)){
                        de = new Date();
                    }else{
                        try {
                            de = StringFormatUtil.yyyy_mm.parse(end);
                        } catch (ParseException e) {
                            de = new Date();
                            e.printStackTrace();
                        }
                    }
                    selectTimePop.SelectYearMonth(getTitleBar(), de, new SelectDateTime.OnComfirm() {
                        @Override
                        public void comfirm(Date date) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                            String endTime_str = sdf.format(date);
                            end_time = StringFormatUtil.getDateTime(endTime_str);
                            String now_time = sdf.format(new Date());
                            //获取当前时间
                            long now = StringFormatUtil.getDateTime(now_time);
                            //判断当前时间与结束时间
                            if (end_time > now) {
                                mEt_end.setText(getString(R.string.str_up_to_now));
                                changeState();
                            } else {
                                //判断开始与结束时间
                                if (start_time > end_time) {
                                    end_time = 0L;
                                    AddTeachingExpenenceActivity.this.showMessage(getString(R.string.edit_course_num_error));
                                    return;
                                }
                                endTime = date;
                                mEt_end.setText(endTime_str);
                                changeState();
                            }
                        }
                    });

                    break;
            }
        }
        return false;
    }

    /**
     * Called after each accepted date. It hides the failure panel and, for an existing entry,
     * moves audit_status back to 1.
     */
    private void changeState(){
        ll_fail.setVisibility(View.GONE);
        if (entity!=null){
            entity.audit_status = 1;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.btn_delete:
                        // Deletion goes through a confirmation dialog, and only its confirm button
                        // returns the "type" 0 result.
                        CommonDialog.Build(AddTeachingExpenenceActivity.this)
                                .setMessage(AddTeachingExpenenceActivity.this.getString(R.string.tips_confirm_del_experience))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.putExtra("type",0);
                                        setResult(RESULT_OK,intent);
                                        finish();
                                    }
                                }).showconfirm();

                        break;
                }
            }
        };
    }
}
