/*
 * Edits the remark of one attendance record, whose id and current remark arrive as intent extras.
 * When the user taps the right title button, the trimmed text is compared with the original. If
 * nothing changed, the screen shows the success toast and closes without a request. Otherwise it
 * sends att_id and remark to the server. On a res of 1 it returns the new remark under
 * INTENT_ATT_REMARK with RESULT_OK. The input box filters emoji and is configured with a length of
 * 10 and a counter view.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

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
import garneRio.EduYunClient.support.util.InputLengthControler;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class AttendacneRemarkActivity extends BaseTitleActivity {
	public static final String INTENT_ATT_REMARK="intent_att_remark";
	public static final String INTENT_ATT_ID="intent_att_id";
	
	private TextView mTv_limit;
	private EditText mEdit;
	/**
	 * 0 marks a missing id extra, and onCreate closes the screen in that case.
	 */
	private int attendanceid=0;
	private String oldmark;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		attendanceid=intent.getIntExtra(INTENT_ATT_ID, 0);
		// Returning before setContentView means mEdit is never set, so no later method may run.
		if(attendanceid==0){
			showMessage("attendance id 0");
			finish();
			return;
		}
		setContentView(R.layout.activity_attendance_remark);
		initLayout();
		// May be null when the record had no remark. onClickRight compares the edit against this
		// value.
		oldmark=intent.getStringExtra(INTENT_ATT_REMARK);
		if(!TextUtils.isEmpty(oldmark))
			mEdit.setText(oldmark);
	}

	private void initLayout() {
		mEdit=(EditText)findViewById(R.id.remark_edit);
		mTv_limit=(TextView)findViewById(R.id.tv_limit);
		MyTextUtils.wipe_Emoji(mEdit);
		InputLengthControler.config(mEdit, 10, mTv_limit);
	}
	
	@Override
	public void initTitle() {
		setDefaultBack();
		setTitleMiddle(R.string.edit_remarks);
		setTitleRight(R.string.str_complete);
	}
	
	@Override
	public void onClickRight() {
		// Trimming makes a whitespace-only entry count as empty.
		String remark = mEdit.getText().toString().trim();
		// An empty entry with a non-empty old remark still sends a request, which clears the
		// remark.
		if (TextUtils.isEmpty(remark)){
			//若原先为空，则为未修改，不进行服务请求
			if (TextUtils.isEmpty(oldmark)){
				toastSaveSuccess();
				finish();
			}else {
				requesRemark(remark);
			}
		} else {
			//若内容无修改，同样无需进行服务请求
			if (remark.equals(oldmark)) {
				toastSaveSuccess();
				finish();
			}else {
				requesRemark(remark);
			}
		}
	}

	/**
	 * A JSONException while building the request is only printed. No request starts and no loading
	 * is shown.
	 */
	private void requesRemark(final String remark) {
		try {
			JSONObject jso=new JSONObject();
			jso.put("att_id", attendanceid);
			jso.put("remark", remark);

			showLoad();
			mHostInterface.startTcp(this, 21, 19, jso.toString(), remark, new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					dismissLoad();
					if(result.isSuccessed()){
						try {
							JSONObject jso=new JSONObject(result.getContent());
							// Any res other than 1 is a failure. The server's reason text is shown
							// if present, otherwise the generic failure toast.
							if(jso.optInt("res")==1){//成功
								toastSaveSuccess();
								Intent it=new Intent();
								String remarks = (String) result.getExtend();
								// When the remark was cleared, the result intent has no
								// INTENT_ATT_REMARK extra at all.
								if (!TextUtils.isEmpty(remarks)) {
									it.putExtra(INTENT_ATT_REMARK,remarks);
								}
								setResult(RESULT_OK, it);
								finish();
							}else{
								if(jso.isNull("reason"))
									toastSaveFail();
								else
									showMessage(jso.optString("reason"));
							}
						} catch (Exception e) {
							// Parse errors are only printed. The loading indicator is already
							// dismissed and the screen stays open.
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
