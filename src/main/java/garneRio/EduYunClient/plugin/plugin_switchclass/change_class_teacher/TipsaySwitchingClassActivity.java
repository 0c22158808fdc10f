/*
 * Collects a substitute-lesson application and submits it. onCreate reads the change type from the
 * launching intent, wires up the form rows and starts loading the selectable start times into the
 * static list. Each row opens a picker screen, whose result returns to onActivityResult under its
 * own request code (1, 4, 4369, 4370 or 4371). The steps run in order: original teacher, then
 * original lesson, then substitute subject or teacher, and picking an earlier step clears the
 * later fields. now_study_id and id are shared by these steps and hold whichever teacher or
 * subject came back last. onClickRight checks that each required field shows text, sends the
 * application and closes this screen and the change-class home screen when the reply is a positive
 * number.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.bean.StudentInfo;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.BaseSubjectPopupWindowAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.BaseSubjectPopupWindow;
import garneRio.EduYunClient.plugin.plugin_switchclass.ChangeClassHomeActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.RuleAndWalkingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SelectTeacherActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.SwitchClassSelectDateActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeAddEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonWeekData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassDateUtils;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * Form state is read back from the TextViews at submit time, so a step counts as done when its
 * view shows text. The ids, the study id and the request data sent to the server are kept in
 * fields beside the views.
 */
public class TipsaySwitchingClassActivity extends BaseTitleActivity {
    /**
     * week
     */
    private TextView spinner;
    /**
     * 原教师布局
     */
    private View layout_old_teacher;
    /**
     * 开始日期
     */
    private TextView start_time;
    /**
     * 原教师名字
     */
    private TextView tv_old_teacher;
    /**
     * 原课程
     */
    private TextView old_class;
    /**
     * 替补老师
     */
    private TextView teacher;
    /**
     * 替补科目
     */
    private TextView subject;
    /**
     * 开始时间选择按钮
     */
    private View chose_start_time;
    /**
     * 替补老师选择按钮
     */
    private View chose_teacher;
    /**
     * 替补目选择按钮
     */
    private View chose_subject;
    /**
     * 原课程选择按钮
     */
    private View chose_class;
    /**
     * 备注
     */
    private EditText remark;
    /**
     * 备注提示
     */
    private TextView tv_remark_num;
    /**
     * 补课的时间集合
     */
    public static List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();
    /**
     * 下拉数据
     */
    private List<LessonWeekData> spinner_data = new ArrayList<>();
    /**
     * 申请
     */
    private SelectRequestData selectRequestData = new SelectRequestData();
    /**
     * 补课前的教师
     */
    private LessonChangeTeacherBean.LessonChangeTeacher changeold_teacher ;
    /**
     * 教师
     */
    private LessonChangeTeacherBean.LessonChangeTeacher changeTeacher ;
    /**
     * 选择的课程的信息
     */
    private SelectResultData selectResultData;
    /**
     * 搜索的周数
     */
    private int week_data = 1;
    /**
     * 选择的科目id
     */
    private int now_study_id = 0;
    /**
     * 选择的教师id
     */
    private long id = 0;
    /**
     *选择日期的item
     */
    private int position = 0;
    /**
     * Sets the back arrow, the title and a right-hand complete item; submission is handled in
     * onClickRight below.
     */
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_switch_class_apply);
        setTitleRight(R.string.str_complete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipsay_switchingclass);
        // The change type is read before any picker can open, since the date picker and the submit
        // call both pass selectRequestData.CHANGE_CLASS_TYPE.
        getIntentData();
        initView();
        // Starts fetching the start-time choices at once. Until the reply arrives, the start-date
        // row uses whatever the static list holds, which is empty on first use and so shows the
        // no-data message.
        getLessonChangeTimeChose();
    }

    private void getIntentData() {
        // A missing extra gives type 0, and the value is forwarded unchanged to the date picker
        // and to the submit call.
        selectRequestData.CHANGE_CLASS_TYPE = getIntent().getIntExtra("IntentData", 0);

    }

    /**
     * 初始化view
     */
    private void initView() {
        /**
         * week
         */
        spinner = findViewById(R.id.spinner_week) ;
        /**
         * 原教师布局
         */
        layout_old_teacher = findViewById(R.id.layout_former_classroom);
        /**
         * 开始日期
         */
        start_time = findViewById(R.id.tv_startdata);
        /**
         * 原教师名字
         */
        tv_old_teacher = findViewById(R.id.tv_former_classroom);
        /**
         * 原课程
         */
        old_class = findViewById(R.id.tv_former_course);
        /**
         * 替补老师
         */
        teacher = findViewById(R.id.tv_tipsay_teacher);
        /**
         * 替补科目
         */
        subject = findViewById(R.id.tv_tipsay_subject);
        /**
         * 开始时间选择按钮
         */
        chose_start_time = findViewById(R.id.layout_startdata);
        /**
         * 替补老师选择按钮
         */
        chose_teacher = findViewById(R.id.layout_tipsay_teacher);
        /**
         * 替补目选择按钮
         */
        chose_subject = findViewById(R.id.layout_tipsay_subject);
        /**
         * 原课程选择按钮
         */
        chose_class = findViewById(R.id.layout_former_course);
        /**
         * 备注
         */
        remark = findViewById(R.id.tv_tipsay_remark);
        // Filters emoji out of the remark input.
        MyTextUtils.wipe_Emoji(remark);
        /**
         * 备注提示
         */
        tv_remark_num = findViewById(R.id.tv_remark_num);
        // Links the remark box to its counter view, passing 50 as the count.
        Utility.textHintFormat(remark,tv_remark_num,50);

        // Builds 30 week choices with ids 1 to 30. The id is the value sent as the number of
        // weeks, so the entry formatted from 3 sets week_data to 3.
        for(int i = 1;i<31;i++){
            LessonWeekData lessonWeekData = new LessonWeekData();
            lessonWeekData.week_name=getString(R.string.count_week,i);
            lessonWeekData.id = i;
            spinner_data.add(lessonWeekData);
        }
        // Shows the first entry, which matches the default week_data of 1.
        spinner.setText(spinner_data.get(0).week_name);
        spinner.setOnClickListener(this);
        // The original-teacher row listens on its whole layout, while the other rows register
        // their own choose layouts.
        layout_old_teacher.setOnClickListener(this);
        chose_subject.setOnClickListener(this);
        chose_teacher.setOnClickListener(this);
        chose_start_time.setOnClickListener(this);
        chose_class.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row either opens a picker under its own request code or shows a hint naming the
        // step that must come first.
        switch (v.getId()){
            case R.id.layout_former_classroom://原教师
                // Request 4369 gives the teacher picker the whole selectRequestData under
                // selectRequest, unlike the substitute-teacher launch below.
                startActivityForResult(new Intent(TipsaySwitchingClassActivity.this,SelectTeacherActivity.class)
                        .putExtra("selectRequest",selectRequestData),4369);
                break;
            case R.id.layout_former_course://原课程
                Intent intent_ = new Intent(TipsaySwitchingClassActivity.this,SubjectAndClassRoomListActivity.class);
                intent_.putExtra("IntentData",selectRequestData);
                // original_id stays 0 until a teacher comes back under 4369, so 0 means no
                // original teacher yet. The intent is built either way but is started only past
                // this check.
                if (selectRequestData.original_id == 0){
                    showMessage(R.string.tips_first_select_old_teacher);
                }else {
                    startActivityForResult(intent_,4371);
                }
                break;
            case R.id.layout_startdata://开始日期
                // While the list filled by getLessonChangeTimeChose is empty, the picker is not
                // opened. The stored position goes with the intent, so the picker receives the
                // index it last returned.
                if(list.size() == 0){
                    showMessage(R.string.str_no_data);
                    return;
                }
                startActivityForResult(new Intent(TipsaySwitchingClassActivity.this,SwitchClassSelectDateActivity.class)
                        .putExtra("IntentData",selectRequestData.CHANGE_CLASS_TYPE).putExtra("position",position),1);
                break;
            case R.id.layout_tipsay_subject://补课科目
                // Both guards are needed because the subject and the substitute teacher depend on
                // the chosen original lesson. now_study_id passes the current subject, which after
                // step 4369 is the original teacher's.
                if (selectRequestData.original_id == 0){
                    showMessage(R.string.tips_first_select_old_teacher);
                }else if(selectResultData == null){
                    showMessage(R.string.tips_first_select_old_course);
                }else {
                    startActivityForResult(new Intent(TipsaySwitchingClassActivity.this,SelectSubjectActivity.class)
                            .putExtra("IntentData",new SelectSubjectIntentData(now_study_id)),4);
                }
                break;
            case R.id.layout_tipsay_teacher://补课老师
                if (selectRequestData.original_id == 0){
                    showMessage(R.string.tips_first_select_old_teacher);
                }else if(selectResultData == null){
                    showMessage(R.string.tips_first_select_old_course);
                }else {
                    Intent intent = new Intent(TipsaySwitchingClassActivity.this,SelectTeacherActivity.class);
                    // Packs the current subject, the week count and the original timetable slots
                    // into an apply detail. It also passes id, which holds the original teacher's
                    // id until a substitute is chosen and the substitute's id after that.
                    LessonChangeApplyDetail d = new LessonChangeApplyDetail();
                    d.now_study_id = now_study_id;
                    d.last = week_data;
                    d.original = selectResultData.choseTimeTables;
                    SelectTeacherIntentData data = new SelectTeacherIntentData(d);
                    data.id = id;
                    intent.putExtra("IntentData",data);
                    startActivityForResult(intent,4370);
                }
                break;
            case R.id.spinner_week:
                //周数弹框
                List<String> class_list = new ArrayList<>();
                for(LessonWeekData l:spinner_data){
                    class_list.add(l.week_name);
                }
                BaseSubjectPopupWindow subjectPopupWindow = new BaseSubjectPopupWindow(TipsaySwitchingClassActivity.this,
                        class_list,String.valueOf(spinner.getText()));
                subjectPopupWindow.setTitle(getString(R.string.select_last_weeks));
                subjectPopupWindow.setOnClickItemListener(new BaseSubjectPopupWindowAdapter.CallBackChildData() {
                    @Override
                    public void GetOtherData(String name) {
                        spinner.setText(name);
                        // Maps the chosen name back to its id by exact text match; if nothing
                        // matches, week_data keeps its previous value.
                        for (LessonWeekData l:spinner_data){
                            if (l.week_name.equals(name)){
                                week_data = l.id;
                            }
                        }
                    }

                    @Override
                    public void ChildData(StudentInfo data) {
                    }
                });
                // Shown below the title bar rather than under the row.
                subjectPopupWindow.showAsDropDown(getTitleBar());
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers leave every field as it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 1://开始日期
                    LessonChangeTimeChoseEntity.LessonChangeTimeChose time = (LessonChangeTimeChoseEntity.LessonChangeTimeChose) data.getSerializableExtra("IntentData");
                    // The time id is narrowed to int for the request, and position is stored for
                    // the next launch of the date picker.
                    selectRequestData.begin_time = (int) time.id;
                    start_time.setText(time.name);
                    position = data.getIntExtra("position",0);
                    break;
                // Picking the original teacher overwrites now_study_id and id with that teacher's
                // values. Any original lesson and substitute already shown are cleared.
                case 4369://原教师
                    changeold_teacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                    tv_old_teacher.setText(changeold_teacher.name);
                    now_study_id = changeold_teacher.study_id;
                    id = changeold_teacher.id;
                    selectRequestData.original_id=changeold_teacher.id;
                    selectResultData = null;
                    old_class.setText("");
                    teacher.setText("");
                    subject.setText("");
                    break;
                case 4370://教师
                    // The substitute teacher also fixes the subject. Its study name and id replace
                    // any subject picked under 4, and the subject row stops responding to clicks.
                    changeTeacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                    teacher.setText(changeTeacher.name);
                    subject.setText(changeTeacher.study_name);
                    now_study_id = changeTeacher.study_id;
                    id = changeTeacher.id;
                    chose_subject.setOnClickListener(null);
                    break;
                case 4371://原课程
                    selectResultData = (SelectResultData) data.getSerializableExtra("IntentData");
                    // When RuleAndWalkingClassActivity.IfResultIsNull returns true for this
                    // result, the lesson is shown as weekday, class hour and subject name joined
                    // without spaces. Otherwise the field is cleared, which makes onClickRight ask
                    // for the lesson again.
                    if (RuleAndWalkingClassActivity.IfResultIsNull(false,selectResultData)){
                        old_class.setText(SwitchClassDateUtils.getWeekStr(TipsaySwitchingClassActivity.this,
                                selectResultData.ChangeTable_subject.week)+selectResultData.changeTimeTable_class_hour.class_hour_name+selectResultData.ChangeTable_subject.show_name);
                    }else {
                        old_class.setText("");
                    }
                    // The slots are copied into the request data so later teacher picks and the
                    // submit use the new lesson. Any substitute already shown is cleared because
                    // it was chosen for the old lesson, while now_study_id and id are left as they
                    // were.
                    selectRequestData.choseTimeTables = selectResultData.choseTimeTables;
                    if (!TextUtils.isEmpty(teacher.getText().toString().trim())){
                        teacher.setText("");
                    }
                    if (!TextUtils.isEmpty(subject.getText().toString().trim())){
                        subject.setText("");
                    }
                    break;
                case 4://替补科目
                    // Only the subject changes here; id, the teacher id passed to the substitute
                    // picker, is untouched.
                    SDEnum study_id = (SDEnum) data.getSerializableExtra("IntentData");
                    now_study_id= (int) study_id.id;
                    subject.setText(study_id.name);
                    break;
            }
        }
    }

    /**
     * 替补的时间
     */
    public void getLessonChangeTimeChose(){
        // The loading indicator is closed in the callback on both success and failure.
        showLoad();
        LessonChangeTimeChoseEntity.getLessonChangeTimeChose(TipsaySwitchingClassActivity.this, new OnNetRequestListener<LessonChangeTimeChoseEntity>() {
            @Override
            public void onRequest(LessonChangeTimeChoseEntity out, String error) {
                dismissLoad();
                if (out == null){
                    // On failure the static list keeps whatever it held before.
                    showMessage(error);
                }else {
                    // An empty reply empties the list, so no entries kept from an earlier
                    // instance remain.
                    if (out.list.size() == 0){
                        list = out.list;
                        return;
                    }
                    list = out.list;
                }
            }
        });

    }
    @Override
    public void onClickRight() {
        super.onClickRight();
        // Checks run in form order and stop at the first empty field, showing its hint. Because
        // each value is read from the views, the texts cleared by earlier steps force those steps
        // to be repeated.
        if(start_time.getText().equals("")){
            showMessage(R.string.hint_please_select_start_time);
        }else if(tv_old_teacher.getText().equals("")){
            showMessage(R.string.tips_select_old_teacher);
        }else if(old_class.getText().equals("")){
            showMessage(R.string.tips_select_old_course);
        }else if(teacher.getText().equals("")){
            showMessage(R.string.tips_select_substitute_teacher);
        }else if(subject.getText().equals("")){
            showMessage(R.string.select_subject_please);
        }else {
            // The fourth argument is fixed at 0. The substitute teacher text is filled only under
            // 4370, so passing the check above means changeTeacher has been set.
            new LessonChangeAddEntity(selectResultData,null).getAddLessonChange(TipsaySwitchingClassActivity.this, selectRequestData.CHANGE_CLASS_TYPE,
                    selectRequestData.begin_time, selectRequestData.original_id, 0, now_study_id,
                    changeTeacher.id, week_data, String.valueOf(remark.getText()), new OnNetRequestListener<Integer>() {
                @Override
                public void onRequest(Integer out, String error) {
                    // The server message is shown whatever the result. A reply above 0 counts as
                    // success, which refreshes the check list and closes the change-class home
                    // screen and this one.
                    showMessage(error);
                    if (out!=null&&out>0){
                        CheckFragment.updateSwitchClassList(TipsaySwitchingClassActivity.this,0);
                        ActivityListUtil.finishActivity(TipsaySwitchingClassActivity.this,ChangeClassHomeActivity.class);
                        finish();

                    }
                }
            });
        }
    }
}
