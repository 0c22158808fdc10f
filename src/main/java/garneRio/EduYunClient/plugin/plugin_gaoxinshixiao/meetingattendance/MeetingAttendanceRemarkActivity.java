/*
 * Lets the user view and submit a remark on one meeting-attendance entry, keyed by the uid and id
 * extras. initView sets up the text field and immediately loads the stored remark. The stored
 * remark_status decides whether an empty remark may be submitted. The title-right submit sends the
 * trimmed text over TCP and closes the screen when the server reports success.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceRemarkDetailResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class MeetingAttendanceRemarkActivity extends BaseTitleActivity {

    private EditText remark;
    /**
     * Starts at 1 so empty remarks are allowed until the load response replaces it; 0 makes a
     * remark mandatory.
     */
    private int status=1;
    private long uid;
    private int id;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_remark);
        setDefaultBack();
        setTitleRight(R.string.str_submit_to);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_remark);
        Intent intent=getIntent();
        // Both extras default to 0 when missing and are sent unchanged in the load and submit
        // requests.
        uid=intent.getLongExtra("uid",0);
        id= intent.getIntExtra("id",0);
        initView();
    }

    private void getResultData() {
        showLoad();
        MeetingAttendanceRemarkDetailResult.getMeetingAttendanceRemarkDetailResult(MeetingAttendanceRemarkActivity.this, uid, id, new OnResultListener<MeetingAttendanceRemarkDetailResult>() {
            @Override
            public void onResult(MeetingAttendanceRemarkDetailResult meetingAttendanceRemarkDetailResult, String error) {
                dismissLoad();
                // On success the stored text prefills the field, and its status now governs the
                // empty check on submit.
                if(meetingAttendanceRemarkDetailResult!=null){
                    status=meetingAttendanceRemarkDetailResult.remark_status;
                    remark.setText(meetingAttendanceRemarkDetailResult.remark_mes);
                }else{
                    // A failed load closes the screen, so no submit happens without the stored
                    // status.
                    showMessage(error);
                    finish();
                }
            }
        });
    }

    private void initView() {
        remark=(EditText) findViewById(R.id.tv_remark);
        // Emoji input is stripped, then the field is tied to the counter view with a limit of 200.
        MyTextUtils.wipe_Emoji(remark);
        TextView fill_in_remark_num=(TextView) findViewById(R.id.tv_remark_num);
        Utility.textHintFormat(remark,fill_in_remark_num,200);
        getResultData();
    }

    //提交备注
    @Override
    public void onClickRight() {
        String remark_mes=remark.getText().toString().trim();
        // Trimming comes first, so with status 0 an input of three spaces becomes empty and is
        // rejected.
        if(status==0&&TextUtils.isEmpty(remark_mes)){
            showMessage(R.string.tips_remark_not_null);
        }else{
            maRemark(remark_mes);
        }
    }

    private void maRemark(String remark_mes) {
        try {
            JSONObject submit =new JSONObject();
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            // The body carries the uid, the school id of the current identity, the record id and
            // the trimmed text.
            submit.put("uid",uid);
            submit.put("school_id", identityBean.school_id);
            submit.put("id", id);
            submit.put("remark_mes", remark_mes);
            showLoad();
            mHostInterface.startTcp(MeetingAttendanceRemarkActivity.this, 4, 60, submit.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try {
                            JSONObject json =new JSONObject(result.getContent());
                            // optInt yields 0 when res is missing, which counts as failure and
                            // leaves the screen open.
                            int res = json.optInt("res");
                            String reason = json.optString("reason");
                            if(res>0){
                                finish();
                            }
                            // The reason is shown in both cases, after finish has been called when
                            // res is above 0.
                            showMessage(reason);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{showMessage(result.getContent());}
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
