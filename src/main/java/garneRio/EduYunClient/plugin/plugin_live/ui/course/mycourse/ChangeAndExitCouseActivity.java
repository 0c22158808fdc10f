/*
 * Shows change and drop options for one course and turns them on or off according to a
 * change_status value received from the caller. The change button opens CourseModifyDateActivity
 * with a CourseModifyIntent built from the Intent's fields, and the drop button opens
 * ApplyDropOutClassActivity unless the price is 0. When a child screen returns result code 273,
 * the activity asks the server for the course's current change_status and rebuilds the buttons
 * with initView. getData reads all Intent fields once and keeps them as state for these later
 * requests.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.CourseModifyIntent;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ChangeAndExitCouseActivity extends BaseTitleActivity {
    private TextView StatuReminder;
    private Button ChangeCourseBtn;
    /**
     * Only 1 and 3 lock the buttons; 0 and any other value leave both buttons active.
     */
    private int change_status;
    /**
     * Read from the course_price extra and forwarded to the drop screen under the name price.
     */
    private float price;
    private int course_summary_id;
    private Button DropCourseBtn;
    private String courseName;
    private String courseInfo;
    private boolean is_class_course;
    private String beginTime;
    private int teacher_id;
    private int course_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeandexit_couse);
        getData();
        initView();
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.explain_title));
        setDefaultBack();
    }
    private void getData(){
        Intent intent=getIntent();
        change_status=intent.getIntExtra("change_status",0);
        course_summary_id=intent.getIntExtra("course_summary_id",0);
        price=intent.getFloatExtra("course_price",0);
        courseName=intent.getStringExtra("course_name");
        courseInfo=intent.getStringExtra("course_info");
        is_class_course=intent.getBooleanExtra("is_class_course",false);
        beginTime=intent.getStringExtra("beginTime");
        course_id=intent.getIntExtra("course_id",0);
        teacher_id=intent.getIntExtra("teacher_id",0);
    }
    /**
     * Runs at create time and again after each status refresh, so each branch sets the reminder
     * visibility and the listeners itself instead of relying on earlier state.
     */
    private void initView(){
        StatuReminder=(TextView)findViewById(R.id.ChangeClassAct_ChangeStatu_Reminder);
        ChangeCourseBtn=(Button)findViewById(R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn);
        DropCourseBtn=(Button)findViewById(R.id.ChangeClassAct_ChangeStatu_dropCourseBtn);
        if(change_status==0){

            StatuReminder.setVisibility(View.GONE);
            ChangeCourseBtn.setOnClickListener(unDoubleClickListenerEx);
            DropCourseBtn.setOnClickListener(unDoubleClickListenerEx);
        }else if(change_status==1){
            StatuReminder.setVisibility(View.VISIBLE);
            StatuReminder.setText(getString(R.string.changing_course_reminder));
            // Clearing the listeners makes the grey buttons do nothing when tapped; they are not
            // disabled through setEnabled.
            ChangeCourseBtn.setOnClickListener(null);
            DropCourseBtn.setOnClickListener(null);
            // Context.getDrawable(int) exists only from API 21, so older devices load the drawable
            // through Resources and use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 21) {
                ChangeCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else{
                ChangeCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            if (Build.VERSION.SDK_INT >= 21) {
                DropCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else{
                DropCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
        }else  if(change_status==3){
            StatuReminder.setVisibility(View.VISIBLE);
            StatuReminder.setText(getString(R.string.droping_course_reminder));
            ChangeCourseBtn.setOnClickListener(null);
            DropCourseBtn.setOnClickListener(null);
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            if (Build.VERSION.SDK_INT >= 21) {
                ChangeCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else{
                ChangeCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            if (Build.VERSION.SDK_INT >= 21) {
                DropCourseBtn.setBackground(getDrawable(R.drawable.selector_gray_button));
            }else{
                DropCourseBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_gray_button));
            }
            ChangeCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
            DropCourseBtn.setTextColor(getResources().getColor(R.color.defaut_color));
        } else{
            StatuReminder.setVisibility(View.GONE);
            ChangeCourseBtn.setOnClickListener(unDoubleClickListenerEx);
            DropCourseBtn.setOnClickListener(unDoubleClickListenerEx);
        }
    }
    /**
     * One listener serves both buttons and tells them apart by view id, so it only acts when
     * attached to those two views.
     */
    UnDoubleClickListenerEx unDoubleClickListenerEx=new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()){
                case R.id.ChangeClassAct_ChangeStatu_ChangeCourseBtn:
                    Intent ChangeCourseIntent=new Intent(ChangeAndExitCouseActivity.this,CourseModifyDateActivity.class);
                    CourseModifyIntent courseModifyIntent=new CourseModifyIntent();
                    courseModifyIntent.old_time_id=course_summary_id;
                    courseModifyIntent.courseDate= StringFormatUtil.getDate(beginTime);
                    courseModifyIntent.teacher_id=teacher_id;
                    courseModifyIntent.course_name=courseName;
                    courseModifyIntent.course_id=course_id;
                    ChangeCourseIntent.putExtra("IntentData", courseModifyIntent);
                    // Request code 273 equals DROPCOURSE_FLAG (0x111), but onActivityResult checks
                    // only the result code, not the request code.
                    startActivityForResult(ChangeCourseIntent,273);
                    break;
                case R.id.ChangeClassAct_ChangeStatu_dropCourseBtn:
                    // A price of exactly 0 blocks the drop with a message instead of opening the
                    // drop screen.
                    if(price == 0){
                        showMessage(R.string.tips_free_admission_course_not_drop);
                        return;
                    }
                    Intent dropCorse=new Intent(ChangeAndExitCouseActivity.this,ApplyDropOutClassActivity.class);
                    dropCorse.putExtra("course_summary_id",course_summary_id);
                    dropCorse.putExtra("price", price);
                    dropCorse.putExtra("course_name",courseName);
                    dropCorse.putExtra("course_info",courseInfo);
                    dropCorse.putExtra("is_class_course",is_class_course);
                    // The drop screen returns 0x111 (273) after a one-to-one drop and 0x112 (274)
                    // after a class-course drop.
                    startActivityForResult(dropCorse,ApplyDropOutClassActivity.DROPCOURSE_FLAG);
                    break;
            }
        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 273 triggers the refresh: a one-to-one drop from
        // ApplyDropOutClassActivity returns 0x111, which is 273, while its class-course result
        // 0x112 (274) and a cancelled screen do not.
        if(resultCode==273){
            getClassDetailRequest();
        }
    }
    /**
     * Asks the server for this course's current state, sending course_id, course_summary_id as
     * to1_time_id and a fixed course_type of 2. It then stores the returned change_status and
     * rebuilds the buttons; no loader is shown for this request.
     */
    private void getClassDetailRequest(){
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
            json.put("course_id",course_id);
            json.put("to1_time_id",course_summary_id);
            json.put("course_type",2);
        } catch (JSONException e) {
            // If a put fails, the request below is still sent with only the fields already added.
            e.printStackTrace();
        }
        mHostInterface.startTcp(this, 25, 59, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    // Appending an empty string turns null content into the text null, so both a
                    // null body and a literal null reply end up here and close the screen.
                    if((result.getContent()+"").equals("null")){
                        showMessage(R.string.data_parsing_exception_i);
                        finish();
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(result.getContent());
                        // A reply without change_status gives 0 from optInt, which takes the
                        // branch that makes both buttons active again.
                        change_status=json.optInt("change_status");
                        initView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                    // Any transport failure closes this screen after showing the error.
                    finish();
                }
            }
        });
    }

}
