/*
 * Collects a lesson-adjustment request through four picker rows and submits it when the title's
 * right button is pressed. onCreate reads the change type from the intent, sets the labels to
 * match it, and starts loading the selectable start dates into the static list. Each row opens a
 * child activity for a result, and onActivityResult writes the choice both into the shown text and
 * into two SelectRequestData objects: selectRequestData for the lesson being moved and
 * selectRequestData_change for the target slot. The rows depend on each other: the original class
 * or classroom must be chosen before the course, and the course before the new time. Picking a new
 * class clears the two later choices.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeAddEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectIdIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassDateUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 调整上课
 */
public class RuleAndWalkingClassActivity extends BaseTitleActivity {
    private LinearLayout layout_startdata;
    private LinearLayout layout_former_classroom;
    private LinearLayout layout_former_course;
    private LinearLayout layout_switchingclass_date;
    private TextView tv_startdata;
    private TextView tv_former_classroom;
    private TextView tv_former_course;
    private TextView tv_switchingclass_date;
    private TextView tv_change_title;
    private TextView tv_switchingclass_type_title;
    private TextView tv_remark_num;//剩余字数提示
    private TextView tv_change_classTitle;//更换班级/教室
    private EditText tv_switchingclass_remark;
    /**
     * Describes the original lesson: change type, begin_time, original_id and the chosen timetable
     * entries. It is passed to the pickers, and table_num tells them which query to run.
     */
    private SelectRequestData selectRequestData = new SelectRequestData();
    /**
     * Describes the target slot. It gets the same type, begin_time and original_id as
     * selectRequestData, but its timetable entries come from request 6.
     */
    private SelectRequestData selectRequestData_change = new SelectRequestData();
    /**
     * Static, so it is shared by every instance and keeps its contents after this screen closes.
     * getLessonChangeTimeChose replaces it, and the start-date row only checks whether it is
     * empty.
     */
    public static List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();
    private int position = 0;//请求数据中添加开始日期的位置数据
    /**
     * This field, now_teacher_uid and last are never assigned in this class, so the submit request
     * sends 0 for each.
     */
    private int now_study_id = 0;//换课时老师所在班级,教室的id
    private int now_teacher_uid = 0;//换课时老师的uid
    /**
     * The result of request 6; its changeSdEnum_sepWeek id is sent as the target week.
     */
    private SelectResultData selectResultData_change_class;//更换班级/教室
    /**
     * The result of request 4371; it is passed to LessonChangeAddEntity together with the target
     * result.
     */
    private SelectResultData selectResultData_old_classlist;//原来上课班级列表
    private int last = 0;//换课后再换

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_switch_class_apply);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // The right title button is the submit action; all validation happens in LessonChangeAdd.
        LessonChangeAdd();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before initView, because initView reads CHANGE_CLASS_TYPE to choose its
        // labels.
        getIntentData();
        setContentView(R.layout.activity_ruleandwalking_class);
        initView();
        // The fetch is asynchronous, so until it returns, the date row sees whatever list already
        // holds, which may be empty.
        getLessonChangeTimeChose();
    }

    private void getIntentData() {
        //根据传递过来的数据,来确定上课类型
        selectRequestData.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);
        selectRequestData_change.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);
    }

    private void initView() {
        tv_change_classTitle = (TextView) findViewById(R.id.tv_change_classTitle);
        tv_switchingclass_type_title = (TextView) findViewById(R.id.tv_switchingclass_type_title);
        tv_change_title = (TextView) findViewById(R.id.tv_change_title);
        // Type 2 uses class wording; any other value, including the default 0, uses classroom
        // wording.
        if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
            tv_switchingclass_type_title.setText(R.string.change_class_normal);
            tv_change_title.setText(R.string.str_adjustment_course);
            tv_change_classTitle.setText(R.string.str_class);
        } else {
            tv_switchingclass_type_title.setText(R.string.change_class_moving);
            tv_change_title.setText(R.string.adjustment_classroom_time);
            tv_change_classTitle.setText(R.string.str_old_classroom);
        }
        tv_startdata = (TextView) findViewById(R.id.tv_startdata);
        tv_former_classroom = (TextView) findViewById(R.id.tv_former_classroom);
        tv_former_course = (TextView) findViewById(R.id.tv_former_course);
        tv_switchingclass_date = (TextView) findViewById(R.id.tv_switchingclass_date);
        layout_startdata = (LinearLayout) findViewById(R.id.layout_startdata);
        layout_former_classroom = (LinearLayout) findViewById(R.id.layout_former_classroom);
        layout_former_course = (LinearLayout) findViewById(R.id.layout_former_course);
        layout_switchingclass_date = (LinearLayout) findViewById(R.id.layout_switchingclass_date);
        layout_startdata.setOnClickListener(mUnDoubleClickListener);
        layout_former_classroom.setOnClickListener(mUnDoubleClickListener);
        layout_former_course.setOnClickListener(mUnDoubleClickListener);
        layout_switchingclass_date.setOnClickListener(mUnDoubleClickListener);
        tv_remark_num = (TextView) findViewById(R.id.tv_remark_num);
        tv_switchingclass_remark = (EditText) findViewById(R.id.tv_switchingclass_remark);
        MyTextUtils.wipe_Emoji(tv_switchingclass_remark);
        // Links the remark box to the tv_remark_num counter with a limit of 50.
        Utility.textHintFormat(tv_switchingclass_remark, tv_remark_num, 50);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Request codes 1, 2, 3, 4371 and 6 started here are matched one for one in
        // onActivityResult.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.layout_startdata://选择日期
                        //没有数据，弹出提示
                        if (list.size() == 0) {
                            showMessage(R.string.str_no_data);
                            return;
                        }
                        // Passes back the position of the last chosen date so the picker can start
                        // from it.
                        startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SwitchClassSelectDateActivity.class).putExtra("IntentData", selectRequestData.CHANGE_CLASS_TYPE).putExtra("position", position), 1);
                        break;
                    case R.id.layout_former_classroom:
                        //调用老师上课班级列表页面
                        if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                            // Passes the current original_id so the list can mark the chosen
                            // class; it is 0 until one is picked.
                            startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SelectClassActivity.class).putExtra("IntentData", new SelectIdIntentData((int) selectRequestData.original_id)), 2);
                        } else {
                            startActivityForResult(new Intent(RuleAndWalkingClassActivity.this, SelectClassroomActivity.class).putExtra("IntentData", selectRequestData), 3);
                        }
                        break;
                    case R.id.layout_former_course://查询明细表
                        // Shows a type-specific prompt and stops when no class or classroom has
                        // been picked yet.
                        if (isSelectClassAndClassRoom())
                            return;
                        // table_num 0 asks for the original lesson's timetable.
                        selectRequestData.table_num = 0;
                        Intent intent = new Intent(RuleAndWalkingClassActivity.this, SubjectAndClassRoomListActivity.class);
                        intent.putExtra("IntentData", selectRequestData);
                        startActivityForResult(intent, 4371);
                        break;
                    case R.id.layout_switchingclass_date://查询课表
                        if (isSelectClassAndClassRoom())
                            return;
                        if (TextUtils.isEmpty(tv_former_course.getText().toString())) {
                            showMessage(R.string.tips_not_select_old_course);
                            return;
                        }
                        // table_num 1 on both objects asks for the target timetable; the original
                        // request is also sent as "rule_data" so the picker sees the lesson being
                        // moved.
                        selectRequestData.table_num = 1;
                        selectRequestData_change.table_num = 1;
                        Intent cur_intent = new Intent(RuleAndWalkingClassActivity.this, SubjectAndClassRoomListActivity.class);
                        cur_intent.putExtra("IntentData", selectRequestData_change);
                        cur_intent.putExtra("rule_data", selectRequestData);
                        startActivityForResult(cur_intent, 6);
                        break;
                }
            }
        };
    }

    /**
     * 未选择原班级/教室时给出提示并返回true
     */
    private boolean isSelectClassAndClassRoom() {
        // An original_id of 0 is the "not yet picked" marker, because only cases 2 and 3 of
        // onActivityResult set it.
        if (selectRequestData.original_id == 0) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage(R.string.select_class_please);
            } else {
                showMessage(R.string.tips_select_old_classroom);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; a cancelled pick or a result without data leaves every field
        // as it was.
        if (resultCode != -1 || data == null)
            return;
        switch (requestCode) {
            case 1://选择日期
                LessonChangeTimeChoseEntity.LessonChangeTimeChose lessonChangeTimeChose = (LessonChangeTimeChoseEntity.LessonChangeTimeChose) data.getSerializableExtra("IntentData");
                // The chosen id is narrowed to int and copied to both request objects, so both
                // queries use the same start date.
                selectRequestData.begin_time = (int) lessonChangeTimeChose.id;
                selectRequestData_change.begin_time = (int) lessonChangeTimeChose.id;
                position = data.getIntExtra("position", 0);
                tv_startdata.setText(lessonChangeTimeChose.name);
                break;
            case 2://选择老师上课班级
                SDEnum sdEnum_class = (SDEnum) data.getSerializableExtra("IntentData");
                selectRequestData.original_id = (int) sdEnum_class.id;
                // The change object receives the id without the int cast used on the line above.
                selectRequestData_change.original_id = sdEnum_class.id;
                tv_former_classroom.setText(sdEnum_class.name);
                //清空其他id
                clearData();
                break;
            // This is the classroom variant of case 2, reached from SelectClassroomActivity.
            case 3:
                SDEnum sdEnum_Classroom = (SDEnum) data.getSerializableExtra("IntentData");
                selectRequestData.original_id = (int) sdEnum_Classroom.id;
                selectRequestData_change.original_id = sdEnum_Classroom.id;
                tv_former_classroom.setText(sdEnum_Classroom.name);
                //清空其他id
                clearData();
                break;
            case 4371://查看课表
                selectResultData_old_classlist = (SelectResultData) data.getSerializableExtra("IntentData");
                // With false, only the subject and class hour must be present; the label is then
                // the weekday string, the hour name and the subject's show_name joined without
                // separators.
                if (IfResultIsNull(false, selectResultData_old_classlist)) {
                    tv_former_course.setText(SwitchClassDateUtils.getWeekStr(this, selectResultData_old_classlist.ChangeTable_subject.week) + selectResultData_old_classlist.changeTimeTable_class_hour.class_hour_name + selectResultData_old_classlist.ChangeTable_subject.show_name);
                } else {
                    tv_former_course.setText("");
                }
                // These are copied even when the label was cleared, so the request data always
                // follows the last picker result.
                selectRequestData.choseTimeTables = selectResultData_old_classlist.choseTimeTables;
                selectRequestData.changeSdEnum_classdata = selectResultData_old_classlist.changeSdEnum_classdata;
                selectRequestData.changeSdEnum_sepWeek = selectResultData_old_classlist.changeSdEnum_sepWeek;
                break;
            case 6:
                selectResultData_change_class = (SelectResultData) data.getSerializableExtra("IntentData");
                // With true, the sepWeek and classdata must also be present.
                if (IfResultIsNull(true, selectResultData_change_class)) {
                    tv_switchingclass_date.setText(selectResultData_change_class.changeSdEnum_sepWeek.name + SwitchClassDateUtils.getWeekStr(this, selectResultData_change_class.ChangeTable_subject.week) + selectResultData_change_class.changeTimeTable_class_hour.class_hour_name + selectResultData_change_class.ChangeTable_subject.show_name);
                } else if (selectResultData_change_class.changeSdEnum_classdata == null && selectRequestData_change.CHANGE_CLASS_TYPE == 2 && selectResultData_change_class.changeSdEnum_sepWeek != null && selectResultData_change_class.ChangeTable_subject != null && selectResultData_change_class.changeTimeTable_class_hour != null) {
                    tv_switchingclass_date.setText(selectResultData_change_class.changeSdEnum_sepWeek.name + SwitchClassDateUtils.getWeekStr(this, selectResultData_change_class.ChangeTable_subject.week) + selectResultData_change_class.changeTimeTable_class_hour.class_hour_name + selectResultData_change_class.ChangeTable_subject.show_name);
                } else {
                    tv_switchingclass_date.setText("");
                }
                selectRequestData_change.choseTimeTables = selectResultData_change_class.choseTimeTables;
                selectRequestData_change.changeSdEnum_classdata = selectResultData_change_class.changeSdEnum_classdata;
                selectRequestData_change.changeSdEnum_sepWeek = selectResultData_change_class.changeSdEnum_sepWeek;
                break;
        }
    }

    private void clearData() {
        // Only non-blank labels are cleared.
        if (!TextUtils.isEmpty(tv_former_course.getText().toString().trim()))
            tv_former_course.setText("");
        if (!TextUtils.isEmpty(tv_switchingclass_date.getText().toString().trim()))
            tv_switchingclass_date.setText("");
        // The lists are emptied in place, so this relies on both choseTimeTables being non-null.
        selectRequestData.choseTimeTables.clear();
        selectRequestData_change.choseTimeTables.clear();
    }


    /**
     * 查询调整时间
     */
    public void getLessonChangeTimeChose() {
        // The loading indicator is dismissed in the callback before the result is checked, so a
        // failure also hides it.
        showLoad();
        LessonChangeTimeChoseEntity.getLessonChangeTimeChose(this, new OnNetRequestListener<LessonChangeTimeChoseEntity>() {
            @Override
            public void onRequest(LessonChangeTimeChoseEntity result, String msg) {
                dismissLoad();
                if (result == null) {
                    showMessage(msg);
                    return;
                }
                // The result replaces the static list for every instance.
                list = result.list;
            }
        });
    }

    /**
     * 添加调整申请
     */
    public void LessonChangeAdd() {
        // The checks run in screen order and read the shown labels, not the request data, so a
        // cleared label blocks submission.
        String startTime = tv_startdata.getText().toString().trim();//开始日期
        if (TextUtils.isEmpty(startTime)) {
            showMessage(R.string.hint_please_select_start_time);
            return;
        }
        String former_classroom = tv_former_classroom.getText().toString().trim();//原上课班级/教室
        if (TextUtils.isEmpty(former_classroom)) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage(R.string.select_class_please);
            } else {
                showMessage(R.string.tips_select_old_classroom);
            }
            return;
        }
        String former_course = tv_former_course.getText().toString().trim();//需要调整的课程
        if (TextUtils.isEmpty(former_course)) {
            showMessage(R.string.tips_select_old_course);
            return;
        }
        String switcingclass_date = tv_switchingclass_date.getText().toString().trim();//调整时间
        if (TextUtils.isEmpty(switcingclass_date)) {
            if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
                showMessage(R.string.tips_select_change_course);
            } else {
                showMessage(R.string.tips_select_change_classroom_time);
            }
            return;
        }
        // Only for type 2, the first chosen entry of the original and target lessons is compared;
        // the same date and the same class_hour mean the same slot, for example both on one date
        // in hour 3, and submission is refused.
        if (selectRequestData.CHANGE_CLASS_TYPE == 2) {
            if (selectRequestData.choseTimeTables.get(0).date.equals(selectRequestData_change.choseTimeTables.get(0).date) && (selectRequestData.choseTimeTables.get(0).class_hour == selectRequestData_change.choseTimeTables.get(0).class_hour)) {
                showMessage(R.string.tips_select_different_course);
                return;
            }
        }
        String switchingclass_reason = tv_switchingclass_remark.getText().toString().trim();//换课原因
        // Both picker results go into the entity, and the scalar arguments come from
        // selectRequestData and the target's week id.
        LessonChangeAddEntity lessonChangeAddEntity = new LessonChangeAddEntity(selectResultData_old_classlist, selectResultData_change_class);
        lessonChangeAddEntity.getAddLessonChange(this, selectRequestData.CHANGE_CLASS_TYPE, selectRequestData.begin_time, selectRequestData.original_id, (int) selectResultData_change_class.changeSdEnum_sepWeek.id, now_study_id, now_teacher_uid, last, switchingclass_reason, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer result, String msg) {
                // The server message is shown on success and on failure alike.
                showMessage(msg);
                // A positive result counts as success: the switch-class list is refreshed with 0,
                // ChangeClassHomeActivity is finished, and then this screen is finished.
                if (result != null && result > 0) {
                    CheckFragment.updateSwitchClassList(RuleAndWalkingClassActivity.this, 0);
                    ActivityListUtil.finishActivity(RuleAndWalkingClassActivity.this, ChangeClassHomeActivity.class);
                    finish();
                }
            }
        });
    }

    /**
     * Returns true only when every part the label needs is present: with the flag set, sepWeek,
     * subject, class hour and classdata; without it, just subject and class hour. Any missing part
     * returns false at once.
     */
    public static boolean IfResultIsNull(boolean isChenageClassoom, SelectResultData selectResultData) {
        if (isChenageClassoom) {
            if (selectResultData.changeSdEnum_sepWeek == null) {
                return false;
            }
            if (selectResultData.ChangeTable_subject == null) {
                return false;
            }
            if (selectResultData.changeTimeTable_class_hour == null) {
                return false;
            }
            if (selectResultData.changeSdEnum_classdata == null) {
                return false;
            }
        } else {
            if (selectResultData.ChangeTable_subject == null) {
                return false;
            }
            if (selectResultData.changeTimeTable_class_hour == null) {
                return false;
            }
        }
        return true;
    }
}
