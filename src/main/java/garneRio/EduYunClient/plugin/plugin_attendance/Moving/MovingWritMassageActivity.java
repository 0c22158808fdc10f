/*
 * Lets the user edit the remark of one moving-attendance record and submit it. onCreate reads the
 * record id and current remark from the IntentData extra and prefills the box; the title's right
 * button calls setRemark, which sends the record id, trimmed text and a select type over TCP. When
 * the server answers with res equal to 1, the page returns the id and new remark to its caller as
 * RESULT_OK and closes; any other answer shows a failure message and keeps the page open.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMovingIntentData;
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 移动位置考勤 填写备注页面
 * **/
public class MovingWritMassageActivity extends BaseTitleActivity {
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.edit_remarks);
        setTitleRight(R.string.str_complete);
    }

    private EditText editText;

    private AttMovingIntentData mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttMovingIntentData) getIntent().getSerializableExtra("IntentData");
        // Without intent data the page closes silently, before any layout is set.
        if (mData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_moving_writ_massage);
        editText = (EditText) findViewById(R.id.getmassage);
        TextView textView = (TextView) findViewById(R.id.tv_limit);
        //限制输入字符个数
        InputLengthControler.config(editText,10,textView);
        // The existing remark is prefilled only when it is non-empty.
        if (!TextUtils.isEmpty(mData.getRemark())) {
            editText.setText(mData.getRemark());
        }

    }

    @Override
    public void onClickRight() {
        setRemark();
    }

    //提交备注
    private void setRemark() {
        JSONObject jsonObject = new JSONObject();
        try {
            showLoad();
            // The trimmed text is sent as is with no emptiness check, so clearing the box submits
            // an empty remark.
            final String str = editText.getText().toString().trim();
            // Attendance type maps to select_type: 4 gives 1, 9 gives 2, anything else 0; e.g.
            // type 9 sends select_type 2.
            switch (mData.getAttendanceType()) {
                case 4:
                    jsonObject.put("select_type", 1);
                    break;
                case 9:
                    jsonObject.put("select_type", 2);
                    break;
                default:
                    jsonObject.put("select_type", 0);
                    break;
            }
            jsonObject.put("att_id", mData.getId());
            jsonObject.put("remark", str);
            mHostInterface.startTcp(this, 21, 19, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            // The loader is dismissed before parsing, so it also disappears when
                            // res is not 1.
                            dismissLoad();
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            if (jsonObject.optInt("res") == 1) {
                                Intent intent = new Intent();
                                // Built with the two-argument constructor, whose attendance type
                                // is 0, so only id and remark carry meaning for the caller.
                                intent.putExtra("IntentData",new AttMovingIntentData(mData.getId(),str));
                                setResult(RESULT_OK, intent);
                                showMessage(R.string.submit_to_success);
                                finish();
                            } else {
                                showMessage(R.string.submit_to_fail);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissLoad();
                        showMessage(result.getContent());
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
