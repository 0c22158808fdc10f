/*
 * Collects a reason for dropping a course, confirms the refund amount in a dialog, and sends a
 * drop request to the server. onCreate reads the course name, info, price, id and class-course
 * flag from the launching Intent, then builds the screen. The submit button checks the reason, and
 * the dialog's confirm button picks one of two requests by is_class_course. When the server
 * replies with res 1, the activity sets a result code that tells the caller which kind of drop
 * succeeded, then finishes.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ApplyDropOutClassActivity extends BaseTitleActivity{
    /**
     * Result codes returned to the caller after a successful drop: 0x111 (273) for the one-to-one
     * request and 0x112 (274) for the class-course request.
     */
    public static final int DROPCOURSE_FLAG=0X111;
    public static final int DROP_CLASS_COURSE_FLAG=0X112;
    private boolean is_class_course;
    private String courseName;
    private String  courseInfo;
    private float price;
    private EditText MyCourse_DropOneToOne_Reason;
    /**
     * Sent as time_id or course_sammry_id depending on the request.
     */
    private int course_summary_id;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_dropoutclass);
        initData();
        initUI();
    }
    private void initData(){
        Intent intent=getIntent();
        courseName=intent.getStringExtra("course_name");
        courseInfo=intent.getStringExtra("course_info");
        // Missing extras fall back to defaults: price 0, id 0 and not a class course, while the
        // two string fields stay null.
        price=intent.getFloatExtra("price",0);
        course_summary_id=intent.getIntExtra("course_summary_id",0);
        is_class_course=intent.getBooleanExtra("is_class_course",false);
    }
    private void initUI(){
        TextView Drop_CourseName =(TextView)findViewById(R.id.MyCourse_DropOneToOne_CourseName);
        TextView Drop_CourseInfo =(TextView)findViewById(R.id.MyCourse_DropOneToOne_CourseInfo);
        TextView Drop_CoursePrice =(TextView)findViewById(R.id.MyCourse_DropOneToOne_CoursePrice);
        MyCourse_DropOneToOne_Reason=(EditText) findViewById(R.id.MyCourse_DropOneToOne_Reason);
        Button Drop_CompleteBtParty = (Button)findViewById(R.id.MyCourse_DropOneToOne_CompleteBtn);
        Drop_CompleteBtParty.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // A reason made only of spaces trims to empty and is rejected here, before any
                // dialog appears.
                String DropReasno= MyCourse_DropOneToOne_Reason.getText().toString().trim();
                if(TextUtils.isEmpty(DropReasno)){
                    showMessage(R.string.tips_input_drop_course_reason);
                    return;
                }
               // The refund amount in the message is the Intent's price passed through
               // MyTextUtil.double2TwoDecimal, the same formatting the price label below uses.
               CommonDialog.Build(ApplyDropOutClassActivity.this).setTitle(getString(R.string.tips_sure_drop_course_n))
                        .setMessage(getString(R.string.tips_course_money_will_back, MyTextUtil.double2TwoDecimal(price))).setConfirm(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // The reason is read again at confirm time, so edits made while the dialog
                       // was open are what gets sent; only the one-to-one request uses it.
                       String DropReason= MyCourse_DropOneToOne_Reason.getText().toString().trim();
                       if(is_class_course){
                           DropClassCourseRequest();
                       }else{
                           DropOneToOneRequest(DropReason);
                       }
                   }
               }).showconfirm();
            }
        });
        Drop_CourseName.setText(courseName);
        Drop_CourseInfo.setText(courseInfo);
        Drop_CoursePrice.setText(getString(R.string.refund_money_count_s,MyTextUtil.double2TwoDecimal(price)));
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.str_drop_out_class));
        setDefaultBack();
    }
    /**
     * Builds the one-to-one drop request from the course id, the current user's uid and the
     * reason, shows a loader and sends it through startTcp; the callback dismisses the loader
     * first. A successful transport result still needs res == 1 in the body before the activity
     * returns DROPCOURSE_FLAG and closes; any other res only shows the server's reason and leaves
     * the screen open for another try.
     */
    private void DropOneToOneRequest(String DropRea){
        JSONObject json =new JSONObject();
        try {
            json.put("time_id",course_summary_id);
            json.put("uid",BaseData.getInstance(this).uid);
            json.put("reason",DropRea);
            showLoad();
            mHostInterface.startTcp(this, 25, 54, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            String reason = json.optString("reason");
                            showMessage(reason);
                            if(res == 1){
                                setResult(DROPCOURSE_FLAG);
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is only logged, so the user sees no
                            // message in that case.
                            e.printStackTrace();
                        }
                    }else{
                        // On a transport failure the result content itself is shown as the error
                        // text.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            // If a put fails the request is never sent, and because showLoad comes after the puts,
            // no loader is left on screen.
            e.printStackTrace();
        }
    }
    /**
     * Same flow as DropOneToOneRequest, but the body carries only the id under course_sammry_id
     * and the uid, and success returns DROP_CLASS_COURSE_FLAG.
     */
    private void DropClassCourseRequest(){
        JSONObject json =new JSONObject();
        try {
            json.put("course_sammry_id",course_summary_id);
            json.put("uid",BaseData.getInstance(this).uid);
            showLoad();
            mHostInterface.startTcp(this, 26, 2, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int res = json.optInt("res");
                            String reason = json.optString("reason");
                            showMessage(reason);
                            if(res == 1){
                                setResult(DROP_CLASS_COURSE_FLAG);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
