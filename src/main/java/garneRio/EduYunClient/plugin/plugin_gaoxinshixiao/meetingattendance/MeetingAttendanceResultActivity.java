/*
 * Shows the outcome of a meeting sign-in, passed as a serialized MeetingAttendanceResultData under
 * the IntentData extra. onCreate adjusts the window bars and closes at once when the data is
 * missing. Otherwise it binds the views and lets initData pick an image, and decide whether the
 * date and link are shown, from the result code. The underlined link opens MyAttendanceActivity
 * and the finish view closes this screen.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class MeetingAttendanceResultActivity extends BaseActivity {

    /**
     * Carrier for the intent extra: mAttResult selects the branch in initData, mAttResultShow is
     * shown as given, and mAttDate is optional and read only for result 1.
     */
    public final static class MeetingAttendanceResultData implements Serializable {
        public int mAttResult;
        public String mAttResultShow;
        public String mAttDate;
    }

    private ImageView resultImage;
    private TextView resultText;
    private TextView resultDate;
    private TextView resultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the navigation bar is made translucent; from M on the status bar
        // gets a white color, and between KitKat and M it is made translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明导航栏和状态栏
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarColor(Color.WHITE,true);
            }else{
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        Intent intent =getIntent();
        MeetingAttendanceResultData resultData = (MeetingAttendanceResultData) intent.getSerializableExtra("IntentData");
        // Without data nothing is inflated; test builds also show a message before closing.
        if(resultData== null){
            if(EduYunClientApp.isTest()){
                showMessage("data null");
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_meeting_attendance_result);
        initView();
        initData(resultData);
    }

    private void initView() {
        resultImage = (ImageView)findViewById(R.id.meeting_att_result_image);
        resultText = (TextView)findViewById(R.id.meeting_att_result_text);
        resultDate = (TextView)findViewById(R.id.meeting_att_result_date);
        resultButton = (TextView)findViewById(R.id.to_my_attendance);
        // Underlines the link text through the paint flags.
        resultButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent xintent = new Intent(MeetingAttendanceResultActivity.this,MyAttendanceActivity.class);
                startActivity(xintent);
            }
        });
        findViewById(R.id.meeting_att_result_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData(MeetingAttendanceResultData resultData){
        // The message text is set for every code, including unknown ones.
        resultText.setText(resultData.mAttResultShow);
        switch (resultData.mAttResult){
            case 1:
                //签到成功
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_sign_in);
                resultButton.setVisibility(View.VISIBLE);
                // A null date hides the date row; otherwise it is formatted into the sign_time_c
                // string.
                if(resultData.mAttDate ==null){
                    resultDate.setVisibility(View.GONE);
                }else{
                    resultDate.setText(getString(R.string.sign_time_c,resultData.mAttDate));
                }
                break;
            // Codes 2 to 4 differ only in the image chosen.
            case 2:
                //2-非会议人员 隐藏签到时间和按钮
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_feihuiyirenyuan);
                resultDate.setVisibility(View.GONE);
                resultButton.setVisibility(View.GONE);
                break;
            case 3:
                //3-不在签到范围 隐藏签到时间和按钮
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_not_in_the_scope);
                resultDate.setVisibility(View.GONE);
                resultButton.setVisibility(View.GONE);
                break;
            case 4:
                //已签到 隐藏签到时间和按钮
                resultImage.setImageResource(R.drawable.gaoxinshixiao_meet_yiqiandao);
                resultDate.setVisibility(View.GONE);
                resultButton.setVisibility(View.GONE);
                break;
            default:
                //都不是的隐藏本张扫码图片
                resultImage.setVisibility(View.INVISIBLE);
                resultDate.setText("");
                resultButton.setVisibility(View.GONE);
                break;
        }
    }
}
