/*
 * Collects and submits a leave request for one of three requester kinds, chosen by the integer
 * extra "IntentData": a student chosen through the class list (0), the logged-in teacher (1), or
 * the parent's child (3). initView fills the person field according to the mode. onClick opens
 * either the person chooser or a shared date picker. The title's right button checks four fields
 * and then sends a JSON request through mHostInterface.startTcp. A reply with a positive res
 * closes the screen, and any other outcome shows a message. In student mode the chosen student and
 * class are read from a later intent in onNewIntent and then shown by initView.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.adapter.ChildDiaLogAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.ClassChildInfo;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata.LeaveClassStudentResult;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.ChildDiaLog;
import garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate.SelectStartAndEndTime;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 请假申请
 */
public class AddRequestActivity extends BaseTitleActivity {
    /**
     * Values of the "IntentData" extra; any other value matches no case in initView or
     * onClickRight, so submit sends nothing after the checks pass.
     */
    private static final int ADD_STUDENT = 0;
    private static final int ADD_TEACHER = 1;
    private static final int ADD_PARENT = 3;
    /**
     * Read only in onCreate; onNewIntent does not re-read it, so the mode chosen at creation stays
     * in force.
     */
    private int addMode;

    private ChildDiaLog childDiaLog;
    /**
     * Children loaded by addMoreStudentExamain and offered by chooseChild's dialog; it stays empty
     * until that request fills it.
     */
    private List<ClassChildInfo> list = new ArrayList<>();
    /**
     * Student delivered by onNewIntent; in student mode its uid_child is sent as uid_leave.
     */
    private LeaveClassStudentResult child_data;
    /**
     * Class delivered by onNewIntent; addStudentExamain reads its grade_id and class_id when the
     * identity's user_type is 0.
     */
    private t_class class_data;
    private TextView choose_student,choose_start,choose_end;
    private EditText writ_reson;
    private SelectDateTime datestart,dateend;
    private SelectStartAndEndTime selectStartAndEndTime;
    /**
     * Child whose leave is sent in parent mode; set from the identity in initView and replaced by
     * a dialog pick or a single-child reply.
     */
    private long uid_child;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_add_leave);//请假
        setDefaultBack();
        setTitleRight(R.string.str_submit_to);//提交
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, so a missing extra selects student mode.
        addMode = getIntent().getIntExtra("IntentData",0);
        setContentView(R.layout.activity_homeschool_leave_add_request);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it rather than the one that
        // created the activity.
        setIntent(intent);
        child_data = (LeaveClassStudentResult) intent.getSerializableExtra("child_data");
        class_data = intent.getParcelableExtra("class_data");
        // Rerunning initView shows the delivered student's name; a click listener attached by an
        // earlier run stays in place, because this run does not clear it.
        initView();
    }

    private void initView(){
        choose_student = (TextView) findViewById(R.id.choose_person);
        choose_start = (TextView) findViewById(R.id.choose_start_time);
        choose_end = (TextView) findViewById(R.id.choose_end_time);
        writ_reson = (EditText) findViewById(R.id.writ_reson);

        switch (addMode){
            case ADD_STUDENT:
                // Without a delivered student, the field becomes the way into the class chooser.
                if (child_data==null){
                    choose_student.setOnClickListener(this);
                }else{
                    choose_student.setText(child_data.child_name);
                }
                break;
            case ADD_TEACHER:
                BaseData baseData = BaseData.getInstance(this);
                choose_student.setText(baseData.realName);
                break;
            // Parent mode takes the child straight from the logged-in identity, so a uid is ready
            // for submit without any pick.
            case ADD_PARENT:
                IdentityBean child = BaseData.getInstance(this).getIdentity();
                uid_child = child.uid_child;
                choose_student.setText(child.child_name);
                break;
        }

        choose_start.setOnClickListener(this);
        choose_end.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.choose_person:
                // Parent mode picks among the loaded children in a dialog, while the other modes
                // open the class-chooser screen.
                if (addMode==ADD_PARENT){
                    chooseChild();
                }else {
                    startActivity(new Intent(this, LeaveChooseStudentActivity.class));
                }
                break;
            case R.id.choose_start_time:
                // One picker object serves both date fields. setData retargets it to the tapped
                // field, the trailing 1 or 2 marks start or end, and the current time is passed
                // fresh on each tap.
                if (selectStartAndEndTime==null){
                    selectStartAndEndTime = new SelectStartAndEndTime(datestart,new Date(System.currentTimeMillis()),this,choose_start,1);
                }else{
                    selectStartAndEndTime.setData(datestart,new Date(System.currentTimeMillis()),this,choose_start,1);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;
            case R.id.choose_end_time:
                if (selectStartAndEndTime==null){
                    selectStartAndEndTime = new SelectStartAndEndTime(dateend,new Date(System.currentTimeMillis()),this,choose_end,2);
                }else{
                    selectStartAndEndTime.setData(dateend,new Date(System.currentTimeMillis()),this,choose_end,2);
                }
                selectStartAndEndTime.chooseTime(mHostInterface);
                break;
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        // Checks run in field order and stop at the first empty field, so only one hint shows per
        // tap; input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(choose_student.getText().toString().trim())){
            showMessage(R.string.tips_select_leave_person);//请选择请假人
            return;
        }
        if (TextUtils.isEmpty(choose_start.getText().toString().trim())){
            showMessage(R.string.hint_please_select_start_time);//请选择开始时间
            return;
        }
        if (TextUtils.isEmpty(choose_end.getText().toString().trim())){
            showMessage(R.string.hint_please_select_end_time);//请选择请假结束时间
            return;
        }
        if (TextUtils.isEmpty(writ_reson.getText().toString().trim())){
            showMessage(R.string.tips_input_leave_reason);//请填写请假原因
            return;
        }
        switch (addMode){
            case ADD_STUDENT:
                // This dereferences child_data, so student mode depends on a student having been
                // delivered through onNewIntent before submit.
                addStudentExamain(child_data.uid_child);
                break;
            case ADD_TEACHER:
                addTeacherExamain();
                break;
            case ADD_PARENT:
                // Sends the field uid_child, which a dialog pick may have changed from the
                // identity's child.
                addStudentExamain(uid_child);
                break;
        }
    }

    /**
     * Sends a leave for the logged-in user themself: uid_leave is the user's own uid, and class_id
     * comes from BaseData's id_classId rather than from a picked class. It is sent as request
     * 21/67, and the reply is handled the same way as in addStudentExamain.
     */
    private void addTeacherExamain() {//教师
        JSONObject object = new JSONObject();
        BaseData baseData = BaseData.getInstance(this);
        try {
            object.put("user_type", baseData.getIdentity().user_type);
            object.put("uid_leave",baseData.uid);
            object.put("school_id",baseData.getIdentity().school_id);
            object.put("class_id",baseData.id_classId);
            // Times are sent as the trimmed text the picker wrote into the two fields.
            object.put("start_time",choose_start.getText().toString().trim());
            object.put("end_time",choose_end.getText().toString().trim());
            object.put("remark",writ_reson.getText().toString().trim());
            // If a put throws, it does so before showLoad, so no loading indicator is left
            // showing; the callback dismisses it first on both success and failure.
            showLoad();
            mHostInterface.startTcp(this, 21, 67, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            // optInt reads a missing or non-numeric res as 0, so such a reply
                            // counts as a failure and err_msg is shown.
                            if (res <= 0) {
                                showMessage(jsonObject.optString("err_msg"));
                            } else {
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON is only logged; the screen stays open and
                            // no message appears.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a leave for a child: uid_leave is the given child and uid_create is the logged-in
     * user. Grade and class come from class_data when user_type is 0 and from the identity when it
     * is 1; for any other type they are left out. It is sent as request 21/68, and the parameter
     * shadows the field of the same name.
     */
    private void addStudentExamain(long uid_child) {//家长、学生
        JSONObject object = new JSONObject();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        try {
            object.put("user_type", identity.user_type);
            if (identity.user_type==0){
                // class_data is set only in onNewIntent, so this branch needs a class to have been
                // delivered first.
                object.put("grade_id",class_data.grade_id);
                object.put("class_id",class_data.class_id);
            } else if (identity.user_type==1){
                object.put("grade_id",identity.grade_id);
                object.put("class_id",identity.class_id);
            }
            object.put("uid_leave",uid_child);
            object.put("uid_create",BaseData.getInstance(this).uid);
            object.put("school_id",identity.school_id);
            object.put("start_time",choose_start.getText().toString().trim());
            object.put("end_time",choose_end.getText().toString().trim());
            object.put("remark",writ_reson.getText().toString().trim());
            showLoad();
            mHostInterface.startTcp(this, 21, 68, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            if (res <= 0) {
                                showMessage(jsonObject.optString("err_msg"));
                            } else {
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the children tied to the logged-in uid and the identity's class_id (request 21/70)
     * into list. With exactly one child, that child is filled in and the field is made
     * unclickable. With zero or several, the field opens the dialog.
     */
    private void addMoreStudentExamain() {
        JSONObject object = new JSONObject();
        IdentityBean identity = BaseData.getInstance(this).getIdentity();
        try {
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("class_id", identity.class_id);
            showLoad();
            mHostInterface.startTcp(this, 21, 70, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            if (list != null) {
                                // The list is cleared before parsing so that a repeat reply does
                                // not append duplicates; a reply with no list array leaves it
                                // empty and the listener unchanged.
                                list.clear();
                            }
                            JSONObject resultObj = new JSONObject(result.getContent());
                            JSONArray listArray = resultObj.optJSONArray("list");
                            if (null != listArray) {
                                int count = listArray.length();
                                for (int i = 0; i < count; i++) {
                                    // An element that is not an object throws and ends the loop;
                                    // the children parsed so far stay in list, and the person
                                    // field is not updated.
                                    JSONObject jsonObject = listArray.getJSONObject(i);
                                    ClassChildInfo data = new ClassChildInfo(jsonObject);
                                    list.add(data);
                                }
                                if (list != null) {
                                    if (list.size() == 1){//如果只有一个就不让弹窗了
                                        choose_student.setOnClickListener(null);
                                        choose_student.setText(list.get(0).child_name);
                                        uid_child = list.get(0).uid_child;
                                    }else{
                                        choose_student.setOnClickListener(AddRequestActivity.this);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built over the shared list on each tap, so it shows whatever was last
     * loaded. A pick overwrites both the shown name and the uid_child used at submit.
     */
    private void chooseChild() {
        childDiaLog = new ChildDiaLog(this, list);
        childDiaLog.setOnClickItemListener(new ChildDiaLogAdapter.OnClickItemListener() {
            @Override
            public void clickResult(ClassChildInfo data) {
                choose_student.setText(data.child_name);
                uid_child = data.uid_child;
            }
        });
        childDiaLog.show();
        childDiaLog.reFreshList();
    }
}
