/*
 * Shows one meeting-attendance record and offers actions on it. The record is picked by the
 * integer id from the launching intent. onCreate reads the id, binds the views, then requests the
 * details. The callback fills the text views and uses the server's flags to decide which controls
 * appear and whether the cancel entry is offered. The title-right menu either opens
 * SignInQuickMarkActivity for a QR code or, after confirmation, sends a cancel request whose
 * success closes the screen, while any other successful operation reloads the details.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceOperate;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MeetingAttendanceDatailyActivity extends BaseTitleActivity {

    /**
     * Passed as select_type to SignInQuickMarkActivity when the first menu entry is picked.
     */
    private static int GET_QR_CODE=1;
    /**
     * Never assigned, so it holds the default 0; it is both the select_type sent for cancellation
     * and the value the operation callback compares against to decide whether to finish.
     */
    private static int CANCEL_SIGN_IN;
    private TextView tv_sign_in_status,tv_meeting_name,tv_meeting_addr,tv_start_time,tv_end_time,tv_status_booking,tv_status_sign;
    private Button button;
    /**
     * Record id from the IntentData extra, 0 when absent; sent with every request and forwarded to
     * the QR and check-in list screens.
     */
    private int id;
    /**
     * Created on the first title-right tap and reused afterwards, so its entries are fixed by
     * show_cancel_mes at that moment.
     */
    private OperateDialog mOperate;
    private LinearLayout isshow_status_sign;
    /**
     * Copied from each details response; 0 gives a one-entry menu with the QR code only, any other
     * value adds the cancel entry as position 1.
     */
    private int show_cancel_mes=0;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_meeting_att);
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        if (mOperate == null) {
            String[] Operate;
            // For example, with show_cancel_mes 2 the array has two items and position 1 leads to
            // the cancel confirmation; with 0 position 1 cannot be reached.
            Operate=show_cancel_mes==0?new String[]{getString(R.string.str_meeting_qr)}:new String[]{getString(R.string.str_meeting_qr), getString(R.string.cancel_meeting_att)};
            mOperate = mHostInterface.getBottomOperateDialog(this,Operate);
            mOperate.setOnClickListener(new  OperateDialog.OnOperateListener() {
                @Override
                public void OnClick(int position) {
                    if(position==0){
                        startActivity(new Intent(MeetingAttendanceDatailyActivity.this,SignInQuickMarkActivity.class).putExtra("IntentData",id).putExtra("select_type",GET_QR_CODE));
                    }else if(position==1){
                        // The yes label is wired to the dialog's cancel slot and runs the request,
                        // while the no label gets the confirm slot with no listener.
                        CommonDialog.Build(MeetingAttendanceDatailyActivity.this)
                                .setMessage(getString(R.string.tips_cancel_meeting_att))
                                .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getMeetingAttendanceOperate(CANCEL_SIGN_IN);
                                    }
                                }).setConfirm(getString(R.string.str_char_no), null).showconfirm();
                    }
                }
            });
        }
        mOperate.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id must be read before the details request below, which puts it into the request
        // body.
        getIntentData();
        setContentView(R.layout.activity_meetting_attendance_dataily);
        initView();
        // Runs after initView because the response callback writes straight into the bound views.
        getMeetingAttendanceDetails();
    }

    private void getIntentData() {
        Intent intent=getIntent();
        id=intent.getIntExtra("IntentData",0);
    }

    private void initView() {
        tv_sign_in_status=(TextView)findViewById(R.id.tv_sign_in_status);
        tv_meeting_name=(TextView)findViewById(R.id.tv_meeting_name);
        tv_meeting_addr=(TextView)findViewById(R.id.tv_meeting_addr);
        tv_start_time=(TextView)findViewById(R.id.tv_start_time);
        tv_end_time=(TextView)findViewById(R.id.tv_end_time);
        tv_status_booking=(TextView)findViewById(R.id.tv_status_booking);
        tv_status_sign=(TextView)findViewById(R.id.tv_status_sign);
        button=(Button)findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MeetingAttendanceDatailyActivity.this,MeetingAttendanceCheckinListActivity.class).putExtra("IntentData",id));
            }
        });
        isshow_status_sign=(LinearLayout)findViewById(R.id.isshow_status_sign);
    }

    //获取考勤详情
    private void getMeetingAttendanceDetails() {
        showLoad();
        try {
            JSONObject jsonObject = new JSONObject();
            // Identity fields of the current user are merged into the body first, then the record
            // id is added.
            UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(this).getIdentity());
            jsonObject.put("id", id);
            MeetingAttendanceDetailResult.getMeetingAttendanceDetail(MeetingAttendanceDatailyActivity.this, jsonObject, new OnResultListener<MeetingAttendanceDetailResult>() {
                @Override
                public void onResult(MeetingAttendanceDetailResult meetingAttendanceDetailResult, String error) {
                    dismissLoad();
                    // A null result means the request failed and error carries the text to show;
                    // nothing on screen changes.
                    if(meetingAttendanceDetailResult==null){
                        showMessage(error);
                    }else{
                        show_cancel_mes=meetingAttendanceDetailResult.show_cancel_mes;
                        tv_sign_in_status.setText(meetingAttendanceDetailResult.status_mes);
                        tv_meeting_name.setText(meetingAttendanceDetailResult.meeting_name);
                        tv_meeting_addr.setText(meetingAttendanceDetailResult.addr);
                        tv_start_time.setText(meetingAttendanceDetailResult.start_time);
                        tv_end_time.setText(meetingAttendanceDetailResult.end_time);
                        // Any non-zero flag shows the yes string, so status_booking 1 prints yes
                        // and 0 prints no.
                        tv_status_booking.setText(meetingAttendanceDetailResult.status_booking==0?R.string.str_char_no:R.string.str_char_yes);
                        tv_status_sign.setText(meetingAttendanceDetailResult.status_sign==0?R.string.str_char_no:R.string.str_char_yes);
                        int handleTag=meetingAttendanceDetailResult.show_operater_mes;
                        // Only a value of 1 puts the top_bar image on the title's right side;
                        // every other value passes 0 to it.
                        if(handleTag==1){
                            setTitleRightImage(R.drawable.top_bar);
                        }else{
                            setTitleRightImage(0);
                        }
                        // The check-in list button is hidden when show_sign_detail is 0, and the
                        // sign row when status_sign is 0.
                        button.setVisibility(meetingAttendanceDetailResult.show_sign_detail==0?View.GONE:View.VISIBLE);
                        isshow_status_sign.setVisibility(meetingAttendanceDetailResult.status_sign==0?View.GONE:View.VISIBLE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //会议签到操作
    private void getMeetingAttendanceOperate(final int selectType) {
        showLoad();
        try {
            JSONObject jsonObject = new JSONObject();
            UserDateBean.updateAlldate(jsonObject, BaseData.getInstance(this).getIdentity());
            jsonObject.put("id", id);
            // selectType tells the server which operation to run on the same record id.
            jsonObject.put("select_type", selectType);
            MeetingAttendanceOperate.getMeetingAttendanceOperate(MeetingAttendanceDatailyActivity.this, jsonObject, new OnResultListener<MeetingAttendanceOperate>() {
                @Override
                public void onResult(MeetingAttendanceOperate meetingAttendanceOperate, String error) {
                    dismissLoad();
                    // Success requires a result with res above 0; a null result or res of 0 or
                    // less shows the error text instead.
                    if(meetingAttendanceOperate!=null&&meetingAttendanceOperate.res>0){
                        // Cancelling closes this screen without reloading the details.
                        if(selectType==CANCEL_SIGN_IN){
                            finish();
                            return;
                        }
                        // Reloading refreshes the flags, so the status rows and visible controls
                        // match the server after the operation.
                        getMeetingAttendanceDetails();
                    }else{
                        showMessage(error);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
