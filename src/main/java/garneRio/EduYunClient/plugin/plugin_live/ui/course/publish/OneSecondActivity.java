/*
 * Gathers one page of a course publishing form: course name, price, a daily start and end time,
 * class length and break length. onCreate reads a PublishCouseEntity from the launching intent and
 * wraps it. It sets default times of 09:00 and 21:00 before building the views. Picker callbacks
 * write chosen times straight into mCourse and refresh their HH:mm labels. The title bar's right
 * button checks the fields in a fixed order, then passes the filled entity to OneThirdActivity
 * under the same "IntentData" key.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseOneSecondEntity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class OneSecondActivity extends BaseTitleActivity {

    /**
     * Shared state for this screen, written by onCreate, the picker callbacks and onClickRight,
     * and sent forward as a whole.
     */
    private PublishCouseOneSecondEntity mCourse;
    private EditText nameEdit,priseEdit,classEdit,restEdit;
    private TextView beginText,endText;
    private SelectDateTime selectDateTime;
    /**
     * Only hour and minute are shown, so the date part of beginTime and endTime never reaches the
     * screen.
     */
    private final SimpleDateFormat simple = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublishCouseEntity  data = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
        if(data == null){
            showMessage("data null");
            finish();
            return;
        }
        mCourse = new PublishCouseOneSecondEntity(data);
        // Only hour and minute are changed, so both times keep today's date and the current
        // seconds. endTime reuses this calendar with only the hour moved, which gives 21:00.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        mCourse.beginTime = c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 21);
        mCourse.endTime = c.getTime();
        // The layout must be set before initLayout, because its findViewById calls look up views
        // in this layout.
        setContentView(R.layout.activity_one_second);
        initLayout();
    }

    private void initLayout(){
        nameEdit = findViewById(R.id.publish_edit);
        MyTextUtils.wipe_Emoji(nameEdit);
        priseEdit = findViewById(R.id.publish_edit_prise);
        MyTextUtils.setDecimalCount(priseEdit,2);
        classEdit = findViewById(R.id.publish_edit_class_length);
        restEdit = findViewById(R.id.publish_edit_rest_length);
        TextView lengthText= findViewById(R.id.publish_edit_length);
        beginText= findViewById(R.id.publish_edit_class_begin);
        endText = findViewById(R.id.publish_edit_class_end);
        Utility.textHintFormat(nameEdit,lengthText,50);
        beginText.setOnClickListener(mUnDoubleClickListener);
        endText.setOnClickListener(mUnDoubleClickListener);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // swallow the enter key so the name stays on one line
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        // These read mCourse.beginTime and endTime, so they rely on onCreate having set both
        // before initLayout.
        updateBeginTimeText();
        updateEndTimeText();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_release_with_step,2,3));
        setDefaultBack();
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    public void onClickRight() {
        // Checks run in order and stop at the first failure, showing one message. Fields already
        // copied into mCourse before that point keep their new values.
        mCourse.courseName = nameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(mCourse.courseName)){
            showMessage(R.string.hint_input_course_name);
            return;
        }
        String text = priseEdit.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            showMessage(R.string.hint_input_one_course_price);
            return;
        }
        mCourse.coursePrise = Double.parseDouble(text);
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(mCourse.beginTime);
        // Times are compared as minutes since midnight, which ignores the date part. For example,
        // 09:00 becomes 540 and 21:00 becomes 1260.
        int beginMinute = c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE);
        c.setTime(mCourse.endTime);
        int endMinute = c.get(Calendar.HOUR_OF_DAY)*60 + c.get(Calendar.MINUTE);
        // Equal times are rejected as well, so the window must span at least one minute.
        if(endMinute <= beginMinute){
            showMessage(R.string.edit_course_num_error);
            return;
        }
        text = classEdit.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            showMessage(R.string.tips_input_course_time);
            return;
        }
        mCourse.classTime = Integer.parseInt(text);
        if(mCourse.classTime == 0){
            showMessage(R.string.tips_input_course_time);
            return;
        }
        // One class must fit inside the window. With 540 and 1260 the span is 720, so a class
        // length of 720 passes and 721 fails.
        if(endMinute - beginMinute < mCourse.classTime){
            showMessage(R.string.tips_course_time_error);
            return;
        }
        text = restEdit.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            showMessage(R.string.tips_input_course_break_time);
            return;
        }
        // Unlike classTime, a break of zero is accepted here.
        mCourse.restTime = Integer.parseInt(text);
        Intent intent = new Intent(this, OneThirdActivity.class);
        intent.putExtra("IntentData", mCourse);
        startActivity(intent);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches on the clicked view's id. Both branches open the same time picker, seeded
        // with the current value, and replace that field when the user confirms. The begin and end
        // times are not compared here; that check waits until onClickRight.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.publish_edit_class_begin:{
                        initSelectDate();
                        selectDateTime.SelectOnlyTime(getTitleBar(),mCourse.beginTime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                mCourse.beginTime = date;
                                updateBeginTimeText();
                            }
                        });
                    }
                    break;
                    case R.id.publish_edit_class_end:{
                        initSelectDate();
                        selectDateTime.SelectOnlyTime(getTitleBar(),mCourse.endTime, new SelectDateTime.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                mCourse.endTime = date;
                                updateEndTimeText();
                            }
                        });
                    }
                    break;
                }
            }
        };
    }

    /**
     * Creates the picker on first use, then reuses it for both the begin and end labels.
     */
    private void initSelectDate() {
        if (selectDateTime == null) {
            selectDateTime = mHostInterface.getSelectDateTime(this);
        }
    }

    private void updateBeginTimeText(){
        beginText.setText(simple.format(mCourse.beginTime));
    }

    private void updateEndTimeText(){
        endText.setText(simple.format(mCourse.endTime));
    }

}
