/*
 * Collects a new meeting's name, place, start and end time, plus two on/off switches, and either
 * submits it or moves on to picking attendees. Clicks on the time fields and switch icons all go
 * through the one listener from getUnDoubleClickListener, which updates the shared is_choose and
 * can_attendance flags. The title-bar "next" action (onClickRight) reads the four text fields and
 * both flags into a MeettingIntentBean. With is_choose set, the bean goes to the school contacts
 * screen. Otherwise it is posted right away, and the returned id opens SignInQuickMarkActivity.
 * The back key and the custom left icon both go through DialogShow, so typed input is not dropped
 * without asking.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_contact.ui.SchoolContactsDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeettingIntentBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeettingAttendanceAddActivity extends BaseTitleActivity {

    private EditText meetting_name, meetting_place;
    private ImageView meetting_choose, meetting_person;
    private LinearLayout layout_choose;
    private TextView meetting_start_time, meetting_end_time;
    /**
     * Both flags hold only 0 or 1. is_choose says whether attendees are picked by hand, and
     * can_attendance is the second switch, which is only shown while is_choose is 1.
     */
    private int is_choose = 0, can_attendance = 0;
    /**
     * Two separate picker instances are kept so the start and end fields each keep their own
     * dialog state, while the one selectStartAndEndTime helper is re-pointed at whichever is
     * needed.
     */
    private SelectDateTime selectDateTime_start, selectDateTime_end;
    private ImageView left;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_meeting_att);
        setTitleRight(R.string.str_next_step);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meetting_attendance);
        initView();
    }

    @Override
    public void onBackPressed() {
        DialogShow();
    }

    /**
     * The screen closes at once only when all four fields are empty. If any one is filled in, a
     * confirmation dialog is shown first.
     */
    private void DialogShow() {
        MeettingIntentBean meetting_bean = new MeettingIntentBean();
        // The cast assumes the time TextViews hold plain String text, as set by the time picker.
        meetting_bean.start_time = (String) meetting_start_time.getText(); //开始时间
        meetting_bean.end_time = (String) meetting_end_time.getText(); // 结束时间
        meetting_bean.name = String.valueOf(meetting_name.getText());
        meetting_bean.place = String.valueOf(meetting_place.getText());
        if (TextUtils.isEmpty(meetting_bean.start_time) && TextUtils.isEmpty(meetting_bean.end_time) && TextUtils.isEmpty(meetting_bean.name) && TextUtils.isEmpty(meetting_bean.place)) {
            finish();
        } else {
            // The button labelled with the "yes" string is wired through setCancel and is the one
            // that finishes the activity. The "no" button gets no listener, so it leaves the user
            // on the form.
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_give_up_apply))
                    .setConfirm(getString(R.string.str_char_no), null)
                    .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    private void initView() {
        // A custom back icon replaces the default title-bar back so that tapping it runs the same
        // discard check as the hardware back key.
        left=new ImageView(this);
        left.setImageResource(R.drawable.backgray);
        left.setDuplicateParentStateEnabled(true);
        setTitleLeft(left);
        meetting_name = (EditText) findViewById(R.id.edt_meetting_name); //会议名称
        meetting_choose = (ImageView) findViewById(R.id.img_meetting_can_choose);
        meetting_end_time = (TextView) findViewById(R.id.txt_meetting_end_time);//会议结束时间
        meetting_person = (ImageView) findViewById(R.id.img_meetting_person);//是否需要签到列表
        meetting_place = (EditText) findViewById(R.id.edt_meetting_place);//会议地点
        meetting_start_time = (TextView) findViewById(R.id.txt_meetting_start_time);//会议开始时间
        layout_choose = (LinearLayout) findViewById(R.id.layout_meetting_can_choose);
        // All four clickable views share one debounced listener, and its switch on view id decides
        // which action runs.
        meetting_start_time.setOnClickListener(mUnDoubleClickListener);
        meetting_end_time.setOnClickListener(mUnDoubleClickListener);
        meetting_person.setOnClickListener(mUnDoubleClickListener);
        meetting_choose.setOnClickListener(mUnDoubleClickListener);
        // Both pickers are created once here and reused on every tap, instead of being rebuilt per
        // click.
        selectDateTime_start = mHostInterface.getSelectDateTime(this);
        selectDateTime_end = mHostInterface.getSelectDateTime(this);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogShow();
            }
        });
    }

    /**
     * Created lazily on the first time tap and shared by both time fields. setData runs on every
     * tap, so it always targets the field that was clicked, whichever one created it.
     */
    private SelectStartAndEndTime selectStartAndEndTime;

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.txt_meetting_start_time:
                        if (selectStartAndEndTime == null) {
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_start, new Date(System.currentTimeMillis()), MeettingAttendanceAddActivity.this, meetting_start_time, 1);
                        }
                        // setData repeats the constructor arguments because the helper may still
                        // be pointing at the other field from an earlier tap.
                        selectStartAndEndTime.setData(selectDateTime_start, new Date(System.currentTimeMillis()), MeettingAttendanceAddActivity.this, meetting_start_time, 1);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.txt_meetting_end_time:
                        if (selectStartAndEndTime == null) {
                            selectStartAndEndTime = new SelectStartAndEndTime(selectDateTime_end, new Date(System.currentTimeMillis()), MeettingAttendanceAddActivity.this, meetting_end_time, 0);
                        }
                        selectStartAndEndTime.setData(selectDateTime_end, new Date(System.currentTimeMillis()), MeettingAttendanceAddActivity.this, meetting_end_time, 0);
                        selectStartAndEndTime.chooseTime(mHostInterface);
                        break;
                    case R.id.img_meetting_person://是否选人
                        // Turning the attendee switch off also clears can_attendance and hides its
                        // row. Example: is_choose 1 and can_attendance 1, then a tap gives
                        // is_choose 0, can_attendance 0, the row hidden and both icons showing the
                        // off image.
                        if (is_choose == 1) {
                            is_choose = 0;
                            layout_choose.setVisibility(View.GONE);
                            can_attendance = 0;
                        } else {
                            is_choose = 1;
                            layout_choose.setVisibility(View.VISIBLE);
                        }
                        // Both icons are refreshed because the branch above may have reset
                        // can_attendance as well as is_choose.
                        switchChoose(can_attendance, meetting_choose);
                        switchChoose(is_choose, meetting_person);
                        break;
                    case R.id.img_meetting_can_choose:
                        if (can_attendance == 1) {
                            can_attendance = 0;
                        } else {
                            can_attendance = 1;
                        }
                        switchChoose(can_attendance, meetting_choose);
                        break;
                }
            }

        };
    }

    /**
     * The parameter shadows the field of the same name, so this only reflects the value passed in:
     * 1 shows the open image, and any other value shows the off image.
     */
    private void switchChoose(int is_choose, ImageView st_checkbox) {
        if (is_choose == 1) {
            st_checkbox.setImageResource(R.drawable.open);
        } else {
            st_checkbox.setImageResource(R.drawable.down);
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        MeettingIntentBean meetting_bean = new MeettingIntentBean();
        meetting_bean.start_time = (String) meetting_start_time.getText(); //开始时间
        meetting_bean.end_time = (String) meetting_end_time.getText(); // 结束时间
        meetting_bean.is_choose = is_choose;
        meetting_bean.can_choose = can_attendance;
        meetting_bean.name = String.valueOf(meetting_name.getText());
        meetting_bean.place = String.valueOf(meetting_place.getText());
        // All four text fields are required. Unlike DialogShow, one empty field is enough to stop
        // here.
        if (TextUtils.isEmpty(meetting_bean.start_time) || TextUtils.isEmpty(meetting_bean.end_time) || TextUtils.isEmpty(meetting_bean.name) || TextUtils.isEmpty(meetting_bean.place)) {
            showMessage(R.string.tips_full_meeting_info);
            return;
        }
        // When attendees are picked by hand, the unsent bean and the user's school id go to the
        // contacts screen, and nothing is submitted from this activity.
        if (is_choose == 1) {
            int school_id = BaseData.getInstance(this).getIdentity().school_id;
            SchoolContactsDetailActivity.go(this, school_id, meetting_bean, 0);
        } else {
            MeetingAttendanceAddResult.addMeetingAttendance(this, BaseData.getInstance(this).getIdentity(), meetting_bean, new OnResultListener<MeetingAttendanceAddResult>() {
                @Override
                public void onResult(MeetingAttendanceAddResult result, String reason) {
                    if (result != null) {
                        showMessage(result.reason);
                        // The server result is cast to int and passed as the "IntentData" extra.
                        // select_type 1 tells SignInQuickMarkActivity it came from creating a
                        // meeting, and this form then closes.
                        int count = (int) result.res; // return a insert_id
                        startActivity(new Intent(MeettingAttendanceAddActivity.this, SignInQuickMarkActivity.class).putExtra("IntentData", count).putExtra("select_type", 1));
                        finish();
                    } else {
                        showMessage(reason);
                    }
                }
            });
        }
    }

}
