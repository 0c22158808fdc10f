/*
 * Edits the filter for a classroom attendance query and hands it back to the caller. It receives a
 * ClassCheckHomepageEntity as the "IntentData" extra and lets the user change the date,
 * classrooms, course type, class period, teacher sign-in type, subjects and teachers. It returns
 * the edited entity with RESULT_OK. On creation it fetches the available options into mEntity, and
 * every picker except the date ignores clicks until that fetch has succeeded. Each picker is a
 * child activity started for a result, and its previous choice is kept in a list field and sent
 * back as "list" so it can be shown checked. onActivityResult writes each choice into both
 * requestEntity and the matching TextView, and changes to sign type, subject or teacher fetch the
 * options again.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckFilterEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.ClassCheckHomepageEntity;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class ClassroomSelectActivity extends BaseTitleActivity implements SelectDateTime.OnComfirm {

    /**
     * Shows the chosen date as formatted by MyDateUtils.formatDate, or the date string that came
     * in with the entity.
     */
    private TextView mSelect_date;
    // 选择的班级
    private TextView mSelect_classroom;
    //课程类型
    private TextView mSelect_course_type;
    //选取时间
    private TextView mSelect_time;
    //老师考勤级别
    private TextView mSelect_teacher_sign_in;
    //选取科目
    private TextView mSelect_subject;
    //选取老师
    private TextView mSelect_teacher;


    /**
     * Date handed to the picker as its starting value; it starts as the current time and is
     * replaced in comfirm.
     */
    private Date select_Date = new Date();
    /**
     * Created on the first date click and reused after that.
     */
    private SelectDateTime dateTime;
    /**
     * Filter being edited; every selection writes into it, and it is the result returned by both
     * the query button and back. initView reads it, so it must be loaded before the views are
     * filled.
     */
    private ClassCheckHomepageEntity requestEntity;
    /**
     * Options for each picker, fetched in initData; null until the first fetch succeeds, and left
     * unchanged when a later fetch returns an error.
     */
    private ClassCheckFilterEntity mEntity;
    //选择的班级列表
    private final List<ClassCheckFilterEntity.ClassCheckClassroom> selectRoomList = new ArrayList<>();
    //保存上次选择的老师考勤级别
    private List<AttMoveGetEnum> SignTypeList = new ArrayList<>();
    //保存上次选择的老师科目
    private List<AttMoveGetEnum> SubjectList = new ArrayList<>();
    //保存上次选择的老师
    private List<AttMoveGetEnum> TeacherList = new ArrayList<>();
    //保存上次选择的老师课程类型
    private List<SDEnum> CouseTypeList = new ArrayList<>();
    //保存上次选择的上课时段
    private List<SDEnum> AttDuringList = new ArrayList<>();


    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(getResources().getString(R.string.str_screen));
    }

    //选择班级的
    public static final int SELECT_CLASSROOM = 43777;
    //课程类型
    public static final int SELECT_COURSE_TYPE = 43778;
    //上课时段
    public static final int SELECT_ATT_DURING = 43779;
    //老师考勤类型
    public static final int SELECT_TEACHER_SIGN_TYPE = 43780;
    //科目的
    public static final int SELECT_SUBJECT = 43781;
    //选择老师
    public static final int SELECT_TEACHER = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which fills the text fields from requestEntity.
        getIntentData();
        setContentView(R.layout.activity_classroom_select);
        initView();
        initData();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // Null if the extra is missing; initView then leaves every field at its layout text.
        requestEntity = (ClassCheckHomepageEntity) intent.getSerializableExtra("IntentData");
    }

    private void initData() {
        // The loading indicator is dismissed by the callback on both success and error.
        showLoad();
        // Sends the current requestEntity, so a refetch after a sign type, subject or teacher
        // change carries the new choices.
        ClassCheckFilterEntity.getClassCheckFilter(this, requestEntity, new OnNetRequestListener<ClassCheckFilterEntity>() {
            @Override
            public void onRequest(ClassCheckFilterEntity entity, String errorText) {
                dismissLoad();
                // On error only the message is shown; mEntity keeps its earlier options, or stays
                // null so the pickers keep ignoring clicks.
                if (!TextUtils.isEmpty(errorText)) {
                    showMessage(errorText);
                    return;
                }
                mEntity = entity;
            }
        });
    }

    private void initView() {
        mSelect_date = (TextView) findViewById(R.id.select_date);
        mSelect_classroom = (TextView) findViewById(R.id.select_classroom);
        mSelect_course_type = (TextView) findViewById(R.id.select_course_type);
        mSelect_time = (TextView) findViewById(R.id.select_time);
        mSelect_teacher_sign_in = (TextView) findViewById(R.id.select_teacher_sign_in);
        mSelect_subject = (TextView) findViewById(R.id.select_subject);
        mSelect_teacher = (TextView) findViewById(R.id.select_teacher);
        Button mSelect_query = (Button) findViewById(R.id.select_query);

        // Every click goes through the one listener built in getUnDoubleClickListener.
        mSelect_date.setOnClickListener(mUnDoubleClickListener);
        mSelect_classroom.setOnClickListener(mUnDoubleClickListener);
        mSelect_course_type.setOnClickListener(mUnDoubleClickListener);
        mSelect_time.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher_sign_in.setOnClickListener(mUnDoubleClickListener);
        mSelect_subject.setOnClickListener(mUnDoubleClickListener);
        mSelect_teacher.setOnClickListener(mUnDoubleClickListener);
        mSelect_query.setOnClickListener(mUnDoubleClickListener);

        //设置初始值
        if (requestEntity != null) {
            if (!TextUtils.isEmpty(requestEntity.date)) {
                mSelect_date.setText(requestEntity.date);
            }
            if (!TextUtils.isEmpty(requestEntity.classroom_name)) {
                mSelect_classroom.setText(requestEntity.classroom_name);
            }
            if (!TextUtils.isEmpty(requestEntity.course_type_str)) {
                mSelect_course_type.setText(requestEntity.course_type_str);
            }
            if (!TextUtils.isEmpty(requestEntity.class_hour_str)) {
                mSelect_time.setText(requestEntity.class_hour_str);
            }
            if (!TextUtils.isEmpty(requestEntity.sign_type_str)) {
                mSelect_teacher_sign_in.setText(requestEntity.sign_type_str);
            }
            if (!TextUtils.isEmpty(requestEntity.subject_str)) {
                mSelect_subject.setText(requestEntity.subject_str);
            }
            if (!TextUtils.isEmpty(requestEntity.teacher_str)) {
                mSelect_teacher.setText(requestEntity.teacher_str);
            }

        }

    }

    /**
     * 点击方法抽取出来
     *
     * @return 返回点击方法
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View view) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.select_date://选择日期

                        // The picker comes from the host the first time only, and it reports the
                        // chosen date back through comfirm on this activity.
                        if (dateTime == null) {
                            dateTime = mHostInterface.getSelectDateTime(ClassroomSelectActivity.this);
                        }
                        dateTime.SelectData(getTitleBar(), select_Date, ClassroomSelectActivity.this);
                        break;
                    case R.id.select_classroom://选择班级
                        selectRoom();
                        break;
                    case R.id.select_course_type://课程类型
                    {
                        // Options not loaded yet, so the click does nothing.
                        if (mEntity == null)
                            return;
                        intent = new Intent(ClassroomSelectActivity.this, SelectCourseTypeActivity.class);
                        // Passes every option as "IntentData" and the previous choice as "list";
                        // an empty previous choice is left out, so the child starts with nothing
                        // checked.
                        intent.putExtra("IntentData", (ArrayList) mEntity.select_type_list);
                        if (!ListUtil.isEmpty(CouseTypeList)) {
                            intent.putExtra("list", (ArrayList) CouseTypeList);
                        }
                        startActivityForResult(intent, SELECT_COURSE_TYPE);
                    }
                    break;
                    case R.id.select_time://上课时间段
                    {
                        if (mEntity == null)
                            return;
                        intent = new Intent(ClassroomSelectActivity.this, ClassroomSelectDateActivity.class);
                        // ClassroomSelectDateActivity returns its checked periods as "IntentData",
                        // and only the first of them is used below.
                        intent.putExtra("IntentData", (ArrayList) mEntity.class_hour_list);
                        if (!ListUtil.isEmpty(AttDuringList)) {
                            intent.putExtra("list", (ArrayList) AttDuringList);
                        }
                        startActivityForResult(intent, SELECT_ATT_DURING);
                    }
                    break;
                    case R.id.select_teacher_sign_in://老师考勤类型
                    {
                        if (mEntity == null)
                            return;
                        intent = new Intent(ClassroomSelectActivity.this, SelectTeacherTypeActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.sign_type_list);
                        if (!ListUtil.isEmpty(SignTypeList)) {
                            intent.putExtra("list", (ArrayList) SignTypeList);
                        }
                        startActivityForResult(intent, SELECT_TEACHER_SIGN_TYPE);
                    }
                    break;
                    case R.id.select_subject://老师科目
                    {
                        if (mEntity == null)
                            return;
                        intent = new Intent(ClassroomSelectActivity.this, SelectSubjectActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.subjects);
                        if (!ListUtil.isEmpty(SubjectList)) {
                            intent.putExtra("list", (ArrayList) SubjectList);
                        }
                        startActivityForResult(intent, SELECT_SUBJECT);
                    }
                    break;
                    case R.id.select_teacher://选择老师
                    {
                        if (mEntity == null)
                            return;
                        intent = new Intent(ClassroomSelectActivity.this, SelectTecherActivity.class);
                        intent.putExtra("IntentData", (ArrayList) mEntity.teachers);
                        if (!ListUtil.isEmpty(TeacherList)) {
                            intent.putExtra("list", (ArrayList) TeacherList);
                        }
                        // SELECT_TEACHER is 1001 rather than following the 43777–43781 run of the
                        // other codes; onActivityResult matches it the same way.
                        startActivityForResult(intent, SELECT_TEACHER);
                    }
                    break;
                    case R.id.select_query://查询
                        // isQuery true marks this result as a query, while the back path returns
                        // the entity with isQuery false.
                        intent = new Intent();
                        requestEntity.isQuery = true;
                        intent.putExtra("IntentData", requestEntity);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;

                }

            }
        };
    }


    /**
     * Unlike the other pickers, the grade list and the current rooms go through IntentBundleUtils:
     * the intent carries only what putExtra returns, and the reply is taken back out with
     * removeExtra.
     */
    private void selectRoom() {
        if (mEntity == null)
            return;
        Intent intent = new Intent(this, SelectClassroomActivity.class);
        IntentBundleUtils putUtils = IntentBundleUtils.getInstance(this);
        intent.putExtra("IntentData", putUtils.putExtra(mEntity.grade_list));
        // The current rooms are always sent, even when none are chosen, so the picker can show
        // them checked.
        intent.putExtra("intent_data_push", putUtils.putExtra(selectRoomList));
        startActivityForResult(intent, SELECT_CLASSROOM);
    }

    @Override
    public void comfirm(Date selectDate) {
        // Date picker callback; keeps the Date, its formatted string in requestEntity.date and the
        // label in step.
        select_Date = selectDate;
        requestEntity.mDate = select_Date;
        requestEntity.date = MyDateUtils.formatDate(selectDate);
        mSelect_date.setText(requestEntity.date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data leaves every field unchanged.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case SELECT_CLASSROOM:
                    // Cleared first so an empty reply leaves no rooms selected for the next visit.
                    selectRoomList.clear();
                    String intentData = data.getStringExtra("IntentData");
                    // An empty key means no rooms were picked, so the classroom ids, name and
                    // label are all cleared.
                    if (TextUtils.isEmpty(intentData)) {
                        mSelect_classroom.setText("");
                        requestEntity.classroom_ids = "";
                        requestEntity.classroom_name = "";
                        return;
                    }
                    List<ClassCheckFilterEntity.ClassCheckClassroom> list;
                    list = (List<ClassCheckFilterEntity.ClassCheckClassroom>) IntentBundleUtils.getInstance(this).removeExtra(intentData);
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sb2 = new StringBuilder();
                    // Builds two comma lists in the same order; rooms A with id 5 and B with id 7
                    // give names "A,B" and ids "5,7" once the trailing comma is cut.
                    for (ClassCheckFilterEntity.ClassCheckClassroom room : list) {
                        sb.append(room.classroom_name);
                        sb.append(",");
                        sb2.append(room.classroom_id);
                        sb2.append(",");
                    }
                    //去除最后一个逗号
                    sb.deleteCharAt(sb.length() - 1);
                    sb2.deleteCharAt(sb2.length() - 1);
                    selectRoomList.addAll(list);
                    requestEntity.classroom_ids = sb2.toString();
                    requestEntity.classroom_name = sb.toString();
                    mSelect_classroom.setText(sb);
                    break;
                case SELECT_COURSE_TYPE:
                    // Kept so the next visit to the course type picker shows these types checked.
                    CouseTypeList = (List<SDEnum>) data.getSerializableExtra("IntentData");
                    // Nothing picked: select_type becomes 0 and the label is cleared.
                    if (ListUtil.isEmpty(CouseTypeList)) {
                        requestEntity.select_type = 0;
                        mSelect_course_type.setText("");
                        requestEntity.course_type_str = "";
                        return;
                    }
                    StringBuffer name = new StringBuffer();
                    for (int i = 0; i < CouseTypeList.size(); i++) {
                        if (i == 0) {
                            name.append(CouseTypeList.get(i).name);
                        } else {
                            name.append("," + CouseTypeList.get(i).name);
                        }
                    }
                    // Exactly two types picked also gives select_type 0, the same value as none
                    // picked; otherwise the first item's id is used, so a single type with id 3
                    // gives 3.
                    if (CouseTypeList.size() == 2) {
                        requestEntity.select_type = 0;
                    } else {
                        requestEntity.select_type = (int) CouseTypeList.get(0).id;
                    }

                    requestEntity.course_type_str = name.toString();
                    mSelect_course_type.setText(name);
                    break;
                case SELECT_ATT_DURING:
                    AttDuringList = (List<SDEnum>) data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(AttDuringList)) {
                        requestEntity.class_hour = 0;
                        requestEntity.class_hour_str = "";
                        mSelect_time.setText("");
                        return;
                    }
                    // Only the first period counts; its id goes to class_hour and its name to
                    // class_hour_str and the label.
                    requestEntity.class_hour = (int) AttDuringList.get(0).id;
                    requestEntity.class_hour_str = AttDuringList.get(0).name;
                    mSelect_time.setText(AttDuringList.get(0).name);
                    break;
                case SELECT_TEACHER_SIGN_TYPE:
                    SignTypeList = (List<AttMoveGetEnum>) data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(SignTypeList)) {
                        requestEntity.sign_type = 0;
                        mSelect_teacher_sign_in.setText("");
                        requestEntity.sign_type_str = "";
                        // Options are fetched again with the cleared sign type, then the method
                        // returns.
                        initData();
                        return;
                    }
                    StringBuffer StypeName = new StringBuffer();
                    for (int i = 0; i < SignTypeList.size(); i++) {
                        if (i == 0) {
                            StypeName.append(SignTypeList.get(i).name);
                        } else {
                            StypeName.append("," + SignTypeList.get(i).name);
                        }
                    }
                    // Same rule as course type: two picked sends 0, otherwise the first item's id.
                    if (SignTypeList.size() == 2) {
                        requestEntity.sign_type = 0;
                    } else {
                        requestEntity.sign_type = SignTypeList.get(0).id;
                    }
                    requestEntity.sign_type_str = StypeName.toString();
                    mSelect_teacher_sign_in.setText(StypeName);
                    // Fetch the options again with the new sign_type.
                    initData();
                    break;
                case SELECT_SUBJECT:
                    SubjectList = (List<AttMoveGetEnum>) data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(SubjectList)) {
                        requestEntity.subject_ids = "";
                        requestEntity.subject_str = "";
                        mSelect_subject.setText("");
                        initData();
                        return;
                    }
                    StringBuffer SubjectName = new StringBuffer();
                    StringBuffer Subjectid = new StringBuffer();
                    // Joins ids and names in the same order; subjects 2 "X" and 4 "Y" give
                    // subject_ids "2,4" and label "X,Y".
                    for (int i = 0; i < SubjectList.size(); i++) {
                        if (i == 0) {
                            SubjectName.append(SubjectList.get(i).name);
                            Subjectid.append(SubjectList.get(i).id);
                        } else {
                            SubjectName.append("," + SubjectList.get(i).name);
                            Subjectid.append("," + SubjectList.get(i).id);
                        }
                    }
                    requestEntity.subject_ids = Subjectid.toString();
                    requestEntity.subject_str = SubjectName.toString();
                    mSelect_subject.setText(SubjectName);
                    // Fetch the options again with the updated subject_ids.
                    initData();
                    break;
                case SELECT_TEACHER:
                    TeacherList = (List<AttMoveGetEnum>) data.getSerializableExtra("IntentData");
                    if (ListUtil.isEmpty(TeacherList)) {
                        requestEntity.teacher_uids = "";
                        requestEntity.teacher_str = "";
                        mSelect_teacher.setText("");
                        initData();
                        return;
                    }
                    StringBuffer NameType = new StringBuffer();
                    StringBuffer Tid = new StringBuffer();
                    // Same joining as for subjects, giving teacher_uids and teacher_str in
                    // matching order.
                    for (int i = 0; i < TeacherList.size(); i++) {
                        if (i == 0) {
                            NameType.append(TeacherList.get(i).name);
                            Tid.append(TeacherList.get(i).id);
                        } else {
                            NameType.append("," + TeacherList.get(i).name);
                            Tid.append("," + TeacherList.get(i).id);
                        }
                    }
                    requestEntity.teacher_uids = Tid.toString();
                    requestEntity.teacher_str = NameType.toString();
                    mSelect_teacher.setText(NameType);
                    // Fetch the options again with the updated teacher_uids.
                    initData();

                    break;
            }
        }
    }

    @Override
    public void onClickLeft() {
        // Back returns RESULT_OK with isQuery false and every display text blanked; ids,
        // select_type, sign_type and class_hour keep whatever was chosen.
        Intent intent = new Intent();
        requestEntity.isQuery = false;
        requestEntity.date = "";
        requestEntity.classroom_name = "";
        requestEntity.course_type_str = "";
        requestEntity.class_hour_str = "";
        requestEntity.sign_type_str = "";
        requestEntity.subject_str = "";
        requestEntity.teacher_str = "";
        intent.putExtra("IntentData", requestEntity);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the title-bar back button.
        onClickLeft();
    }
}
