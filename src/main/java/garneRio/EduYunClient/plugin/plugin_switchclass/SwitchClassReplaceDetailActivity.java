/*
 * Shows one lesson-change application and lets a reviewer approve or refuse it. onCreate takes the
 * list entry from the intent and calls initView, which arranges the screen from the entry's type
 * and request_type. It then calls requestDetail; the fetched detail arrives in onRequest, and
 * initData fills the views and builds qdata. The picker screens opened from the click handler
 * return through onActivityResult, which writes the chosen values into mLessonDetail and qdata.
 * checkLessonChange validates that object and submits it, and onResult finishes the screen on
 * success. Both network calls use this activity as their listener, and the mDetailRequest and
 * mRequest flags keep them from overlapping.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.ChoseTimeTable;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyDetail;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeApplyListBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectRequestData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectResultData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectSubjectIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.SubjectAndClassRoomListActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.fragment.CheckFragment;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassDateUtils;
import garneRio.EduYunClient.plugin.plugin_switchclass.utils.SwitchClassRequestUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class SwitchClassReplaceDetailActivity extends BaseTitleActivity implements OnNetRequestListener<LessonChangeApplyDetail>, OnRequestListener {
    /**
     * Also used for the type 2 and 3 replacement-lesson picker, so onActivityResult branches on
     * request_type rather than on this code alone.
     */
    private static final int REQUEST_CODE_TEACHER = 1;
    private static final int REQUEST_CODE_COURSE = 2;
    /**
     * The list entry passed in as "IntentData". Its type (0 means waiting for review) and
     * request_type (1, 2 or 3) decide the layout, the click targets and the validation.
     */
    private LessonChangeApplyListBean.LessonChangeApply mLesson;
    /**
     * Null until the detail request succeeds. The picker results edit it in place, and the same
     * object is then sent when approving or refusing.
     */
    private LessonChangeApplyDetail mLessonDetail;
    private TextView lastWeek;
    private TextView formerContent;
    private TextView formerCourse;
    private TextView changeTeacher, changeCourse;
    private TextView lessonRemark;//申请理由
    private TextView examineRemark;
    private EditText examineEdit;
    private TextView examineEditNum;
    private TextView beginTime;
    private ScrollView mScroll;
    private boolean mDetailRequest = false;//是否正在请求中
    private boolean mRequest = false;//是否正在请求中（同意或拒绝）
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is checked before setContentView, so a missing extra closes the screen without
        // inflating the layout or starting a request.
        mLesson = (LessonChangeApplyListBean.LessonChangeApply) getIntent().getSerializableExtra("IntentData");
        if(mLesson == null){
            showMessage("data null");
            finish();
            return;
        }
        // initView must run before requestDetail because initData, which runs once the detail
        // arrives, writes into the views found here.
        setContentView(R.layout.activity_switch_class_replace_detail);
        initView();
        requestDetail();
    }
    /**
     * Shows the loader and marks a fetch in flight. checkLessonChange reads that mark to decide
     * between asking the user to wait and fetching again.
     */
    private void requestDetail(){
        showLoad();
        mDetailRequest = true;
        LessonChangeApplyDetail.requestLessonChangeDetail(this,mLesson.request_id,this);
    }
    /**
     * Wiring depends on mLesson. Pending entries get clickable pickers plus the remark editor and
     * agree/refuse buttons. Other entries get a read-only audit remark, and only type 2 can still
     * open its replacement list.
     */
    private void initView(){
        mScroll = (ScrollView) findViewById(R.id.switchingclass_scrollview);
        TextView tv_switchingclass_type_title = (TextView) findViewById(R.id.tv_switchingclass_type_title);
        beginTime = (TextView) findViewById(R.id.tv_startdata);
        View layout_lastweek = findViewById(R.id.layout_lastweek);
        lastWeek = (TextView) findViewById(R.id.tv_lastweek);
        TextView tv_former_label = (TextView) findViewById(R.id.tv_former_label);
        formerContent = (TextView) findViewById(R.id.tv_former_content);
        formerCourse = (TextView) findViewById(R.id.tv_former_course);
        TextView tv_change_teacher_label = (TextView)findViewById(R.id.tv_change_teacher_label);
        changeTeacher = (TextView) findViewById(R.id.tv_change_teacher);
        changeCourse = (TextView) findViewById(R.id.tv_change_course);
        lessonRemark = (TextView) findViewById(R.id.tv_switchingclass_remark);
        examineRemark = (TextView) findViewById(R.id.tv_switchingclass_examine);
        findViewById(R.id.layout_former_course).setOnClickListener(mUnDoubleClickListener);
        View	examineLayout = findViewById(R.id.switchclass_examine_layout);
        View layout_change_course = findViewById(R.id.layout_change_course);
        // examineEdit and examineEditNum are only found in this branch. The agree and refuse
        // buttons are also only wired here, which keeps checkLessonChange from reaching a null
        // examineEdit.
        if(mLesson.type == 0){//等待审核
            findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            layout_change_course.setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_change_course).setVisibility(View.VISIBLE);
            examineLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.switchclass_detail_disagree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.switchclass_detail_agree).setOnClickListener(mUnDoubleClickListener);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.GONE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.VISIBLE);
            examineEdit = (EditText) findViewById(R.id.eidt_switchingclass_examine);
            examineEditNum = (TextView) findViewById(R.id.eidt_switchingclass_examine_num);
            // Both helpers are given the remark field before the counter watcher is attached.
            MyTextUtils.wipe_Emoji(examineEdit);
            MyTextUtils.wipe_Space(examineEdit);
            examineEdit.addTextChangedListener(new MTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Counts the characters after each edit; a 37-character remark shows "37/100".
                    examineEditNum.setText(String.format(Locale.getDefault(), "%d/100", s.length()));
                }
            });
        }else {
            examineLayout.setVisibility(View.GONE);
            // A reviewed type 2 entry can still open the replacement lesson list to view it. The
            // type 2 and 3 click path only asks for a result while the entry is pending.
            if(mLesson.request_type == 2) {
                findViewById(R.id.iv_change_teacher).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_change_teacher).setOnClickListener(mUnDoubleClickListener);
            }else{
                findViewById(R.id.iv_change_teacher).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.iv_change_course).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_switchingclass_examine).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_eidt_switchingclass_examine).setVisibility(View.GONE);
        }
        // Any request_type other than 1, 2 or 3 throws an Error here, so the later switches on
        // request_type never see another value.
        switch (mLesson.request_type){
            case 1:
                tv_switchingclass_type_title.setText(R.string.change_class_teacher);
                layout_lastweek.setVisibility(View.VISIBLE);
                tv_former_label.setText(R.string.str_old_teacher);
                tv_change_teacher_label.setText(R.string.str_substitute_teacher);
                layout_change_course.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_switchingclass_type_title.setText(R.string.change_class_normal);
                layout_lastweek.setVisibility(View.GONE);
                tv_former_label.setText(R.string.str_class);
                tv_change_teacher_label.setText(R.string.str_adjustment_course);
                layout_change_course.setVisibility(View.GONE);
                break;
            case 3:
                tv_switchingclass_type_title.setText(R.string.change_class_moving);
                layout_lastweek.setVisibility(View.GONE);
                tv_former_label.setText(R.string.str_old_classroom);
                tv_change_teacher_label.setText(R.string.adjustment_classroom_time);
                layout_change_course.setVisibility(View.GONE);
                break;
            default:
                throw new Error("invalid type");
        }
    }
    /**
     * Called only from onRequest after a successful fetch, so the guard covers only a direct call
     * with no detail.
     */
    private void initData(){
        if(mLessonDetail == null)
            return;
        // qdata is created only here, from the fetched detail. The click handler and
        // onActivityResult reach it only after a detail exists, because each of their paths first
        // needs mLessonDetail.
        qdata = new SelectRequestData(mLessonDetail);
        beginTime.setText(mLessonDetail.begin_date);
        formerContent.setText(mLessonDetail.original_obj);
        formerCourse.setText(mLessonDetail.original_course);
        // Type 1 fills teacher and subject. Types 2 and 3 show the combined filter_name in the
        // same replacement field.
        switch (mLesson.request_type){
            case 1:
                lastWeek.setText(String.valueOf(mLessonDetail.last_week));
                changeTeacher.setText(mLessonDetail.teacher_name);
                changeCourse.setText(mLessonDetail.study_name);
                break;
            case 2:
                changeTeacher.setText(mLessonDetail.filter_name);
                break;
            case 3:
                changeTeacher.setText(mLessonDetail.filter_name);
                break;
        }
            lessonRemark.setText(mLessonDetail.apply_reason);
        // Only reviewed entries have an audit remark to show; pending ones show the editable field
        // instead.
        if(mLesson.type != 0){
            examineRemark.setText(mLessonDetail.audit_remark);
        }
    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_switch_class_apply);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode){
            case REQUEST_CODE_TEACHER:
                // REQUEST_CODE_TEACHER means a teacher choice for type 1, but a replacement lesson
                // or classroom choice for types 2 and 3.
                switch (mLesson.request_type){
                    case 1:
                        LessonChangeTeacherBean.LessonChangeTeacher teacher = (LessonChangeTeacherBean.LessonChangeTeacher) data.getSerializableExtra("IntentData");
                        if(teacher != null){
                            // The teacher id goes into teacehr_uid and now_teacher_uid, and the
                            // subject into study_id and now_study_id. The now_ fields are what
                            // checkLessonChange requires to be non-zero before approving.
                            mLessonDetail.teacehr_uid = teacher.id;
                            mLessonDetail.teacher_name = teacher.name;
                            mLessonDetail.now_teacher_uid = teacher.id;
                            changeTeacher.setText(mLessonDetail.teacher_name);
                            mLessonDetail.study_id = teacher.study_id;
                            mLessonDetail.study_name = teacher.study_name;
                            mLessonDetail.now_study_id = mLessonDetail.study_id;
                            changeCourse.setText(mLessonDetail.study_name);
                            // The nested now record is only updated when it already exists; it is
                            // not created for type 1.
                            if(mLessonDetail.now != null) {
                                mLessonDetail.now.teacher_uid = teacher.id;
                                mLessonDetail.now.study_id = teacher.study_id;
                            }
                        }
                        break;
                    case 2:
                        SelectResultData resultData = (SelectResultData) data.getSerializableExtra("IntentData");
                        if(resultData != null){
                            // The label and now are only updated when
                            // RuleAndWalkingClassActivity.IfResultIsNull(true, ...) returns true.
                            // The qdata fields below are copied whenever a result came back at
                            // all.
                            if(RuleAndWalkingClassActivity.IfResultIsNull(true,resultData)){
                                // The four parts are joined with no separator: week-separation
                                // name, weekday text, class hour name, subject name.
                                changeTeacher.setText(String.format(Locale.getDefault(),"%s%s%s%s",
                                        resultData.changeSdEnum_sepWeek.name,
                                        SwitchClassDateUtils.getWeekStr(this,resultData.ChangeTable_subject.week),
                                        resultData.changeTimeTable_class_hour.class_hour_name,
                                        resultData.ChangeTable_subject.show_name));
                                // The selected date and class hour land in now, which type 2
                                // approval validation later checks for a non-empty date and a
                                // non-zero class_hour.
                                if(mLessonDetail.now == null)
                                    mLessonDetail.now = new ChoseTimeTable();
                                mLessonDetail.now.study_id = resultData.ChangeTable_subject.study_id;
                                mLessonDetail.now.class_hour = resultData.changeTimeTable_class_hour.class_hour;
                                mLessonDetail.now.date = resultData.ChangeTable_subject.date;
                            }

                            /**
                             * 不为空的话 就暂时把新的数据存起来
                             */
                            qdata.choseTimeTables = resultData.choseTimeTables;
                            qdata.changeSdEnum_classdata = resultData.changeSdEnum_classdata;
                            qdata.changeSdEnum_sepWeek = resultData.changeSdEnum_sepWeek;
                        }
                        break;

                    case 3:
                        /**
                         * 换教室
                         */
                        SelectResultData resultData1 =(SelectResultData) data.getSerializableExtra("IntentData");
                        if (resultData1 != null){
                            // For classroom changes the first argument is false, and the label
                            // starts with the classroom name followed by week-separation, weekday
                            // and class hour, again with no separators.
                            if (RuleAndWalkingClassActivity.IfResultIsNull(false,resultData1)){
                                changeTeacher.setText(String.format(Locale.getDefault(),"%s%s%s%s",
                                        resultData1.changeSdEnum_classdata.name,
                                        resultData1.changeSdEnum_sepWeek.name,
                                        SwitchClassDateUtils.getWeekStr(this,resultData1.ChangeTable_subject.week),
                                        resultData1.changeTimeTable_class_hour.class_hour_name
                                ));

                                if(mLessonDetail.now == null)
                                    mLessonDetail.now = new ChoseTimeTable();
                                // The classroom's SDEnum id is narrowed to int to fit
                                // now.classroom_id; the moving_id of the chosen slot is kept as
                                // well.
                                mLessonDetail.now.classroom_id = (int) resultData1.changeSdEnum_classdata.id;
                                mLessonDetail.now.date = resultData1.ChangeTable_subject.date;
                                mLessonDetail.now.class_hour = resultData1.changeTimeTable_class_hour.class_hour;
                                mLessonDetail.now.moving_id = resultData1.ChangeTable_subject.moving_id;
                            }

                            // Kept in qdata so that reopening the list starts from this choice, as
                            // the type 2 branch does.
                            qdata.choseTimeTables = resultData1.choseTimeTables;
                            qdata.changeSdEnum_classdata = resultData1.changeSdEnum_classdata;
                            qdata.changeSdEnum_sepWeek = resultData1.changeSdEnum_sepWeek;
                        }

                        break;
                }
                break;
            case REQUEST_CODE_COURSE:
                SDEnum subject = (SDEnum) data.getSerializableExtra("IntentData");
                if(subject != null){
                    // The subject id is narrowed to int, and now_study_id is mirrored because type
                    // 1 approval checks that field.
                    mLessonDetail.study_id = (int) subject.id;
                    mLessonDetail.study_name = subject.name;
                    mLessonDetail.now_study_id = mLessonDetail.study_id;
                    changeCourse.setText(mLessonDetail.study_name);
                }
                break;
        }
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.layout_former_course://查看调课前课程
                        if(mLessonDetail == null)
                            return;
                        Intent intent2 = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                        // table_num 0 makes the list show the original lessons. choseTimeTables is
                        // emptied and refilled from mLessonDetail.original, so the next
                        // replacement tap sees table_num 0 and clears it again.
                        qdata.table_num = 0;
                        if(qdata.choseTimeTables!= null) {
                            qdata.choseTimeTables.clear();
                        }

                        if(mLessonDetail.original != null)
                            qdata.choseTimeTables.addAll(mLessonDetail.original);
                        intent2.putExtra("IntentData", qdata);
                        startActivity(intent2);
                        break;
                    case R.id.layout_change_teacher:
                        if(mLessonDetail == null)
                            return;
                        // Type 1 opens a teacher picker seeded from the detail. Types 2 and 3
                        // reuse the shared qdata with the list in replacement mode.
                        switch (mLesson.request_type){
                            case 1:
                                Intent intent1 = new Intent(SwitchClassReplaceDetailActivity.this, SelectTeacherActivity.class);
                                intent1.putExtra("IntentData", new SelectTeacherIntentData(mLessonDetail));
                                startActivityForResult(intent1, REQUEST_CODE_TEACHER);
                                break;
                            case 2:
                            case 3:
                                Intent intent = new Intent(SwitchClassReplaceDetailActivity.this, SubjectAndClassRoomListActivity.class);
                                // CHANGE_CLASS_TYPE is taken from the detail rather than from the
                                // list entry before qdata is passed on.
                                qdata.CHANGE_CLASS_TYPE = mLessonDetail.request_type;
                                // table_num 1 shows the replacement lessons. After the original
                                // lessons were shown, the list holds those and is emptied.
                                if(qdata.table_num == 0)
                                    qdata.choseTimeTables.clear();
                                qdata.table_num = 1;

                                // With nothing already chosen, the list is seeded with the current
                                // replacement record now.
                                if(qdata.choseTimeTables.size() == 0)
                                    qdata.choseTimeTables.add(mLessonDetail.now);

                                // When no classroom has been picked yet, a bare SDEnum carrying
                                // only the detail's classroom_id is supplied.
                                if(qdata.changeSdEnum_classdata == null) {
                                    qdata.changeSdEnum_classdata = new SDEnum();
                                    qdata.changeSdEnum_classdata.id = mLessonDetail.classroom_id;
                                }

                                intent.putExtra("IntentData", qdata);
                                // Only pending entries can change the choice, so only they wait
                                // for a result; reviewed entries just view the list.
                                if (mLesson.type == 0) {
                                    startActivityForResult(intent, REQUEST_CODE_TEACHER);
                                }else {
                                    startActivity(intent);
                                }
                                break;
                        }
                        break;
                    case R.id.layout_change_course://选择课程
                        if(mLessonDetail == null)
                            return;
                        SelectSubjectIntentData data = new SelectSubjectIntentData(mLessonDetail.study_id);
                        data.mTitle = SwitchClassReplaceDetailActivity.this.getString(R.string.select_substitute_subject);
                        Intent intent = new Intent(SwitchClassReplaceDetailActivity.this, SelectSubjectActivity.class);
                        intent.putExtra("IntentData", data);
                        startActivityForResult(intent, REQUEST_CODE_COURSE);
                        break;
                    case R.id.switchclass_detail_disagree://拒绝申请
                        checkLessonChange(false);
                        break;
                    case R.id.switchclass_detail_agree://同意申请
                        checkLessonChange(true);
                        break;
                }
            }
        };
    }
    /**
     * Order of checks: detail loaded, no submission in flight, the replacement chosen (approval
     * only), then a non-blank remark. Any failure shows a message and sends nothing.
     */
    private void checkLessonChange(boolean isAgree){
        if(mLessonDetail == null){
            // While the first fetch is running the user is told to wait; after a failed fetch a
            // tap starts a new one.
            if(mDetailRequest)
                showMessage(R.string.tips_is_get_data_and_wait);
            else
                requestDetail();
            return;
        }
        // Cleared only in onResult, so a second tap during submission is refused instead of
        // sending twice.
        if(mRequest){
            showMessage(R.string.tips_is_handle_and_wait);
            return;
        }
        // Refusing needs only the remark. Approving also needs the replacement from the matching
        // picker.
        if(isAgree){
            switch (mLesson.request_type){
                case 1:
                    if(mLessonDetail.now_study_id == 0 || mLessonDetail.now_teacher_uid == 0){
                        showMessage(R.string.tips_select_substitute_teacher);
                        return;
                    }
                    break;
                case 2:
                    // Types 2 and 3 need a replacement record with a date and a class hour; a
                    // record seeded but not yet filled, with an empty date, fails here.
                    if(mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0){
                        showMessage(R.string.tips_select_change_course);
                        return;
                    }
                    break;
                case 3:
                    if(mLessonDetail.now == null || TextUtils.isEmpty(mLessonDetail.now.date) || mLessonDetail.now.class_hour == 0){
                        showMessage(R.string.tips_select_change_classroom);
                        return;
                    }
                    break;
            }
        }
        // The remark is trimmed first, so a remark made only of spaces counts as empty.
        String examine = examineEdit.getText().toString().trim();
        if(TextUtils.isEmpty(examine)){
            showMessage(R.string.tips_hint_input_audited_remark);
            return;
        }
        showLoad();
        mRequest = true;
        SwitchClassRequestUtils.requestSwitchClassCheck(this, mLessonDetail, isAgree, examine, this);
    }
    @Override
    public void onRequest(LessonChangeApplyDetail lessonDetail, String error) {
            dismissLoad();
        mDetailRequest = false;
        mLessonDetail = lessonDetail;
        if(lessonDetail == null){
            showMessage(error);
        }else {
            initData();
        }
    }

    @Override
    public void onResult(boolean success, String result) {
        mRequest = false;
        dismissLoad();
        showMessage(result);
        if (success) {
            // On success the review list is told to refresh before this screen closes.
            CheckFragment.updateSwitchClassList(this);
            finish();
        }
    }
    @Override
    public void onKeyboardPopListener(boolean isPop) {//打开键盘时将页面滚动到底部，以显示输入框
        if(isPop && mScroll != null){
            mScroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Created in initData and shared with SubjectAndClassRoomListActivity through the intent; its
     * table_num and choseTimeTables decide which lessons that list shows.
     */
    private SelectRequestData qdata;
}
