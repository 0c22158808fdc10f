/*
 * Edits a device's center phone number. The number arrives in a serializable PhoneNumberIntentData
 * under "IntentData" and prefills the text field. The title's save button sends it with the imei
 * as TCP command 28, sub-code 3. The reply's reason is shown, and the screen closes only when res
 * is 1.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.EditTextWithIcon;

public class SetCenterPhoneNumberActivity extends BaseTitleActivity {
    private EditTextWithIcon center_phonenumber;
    private PhoneNumberIntentData intentData;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_center_number);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }
    @Override
    public void onClickRight() {
        super.onClickRight();
        SaveCenterPhone();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_center_phonenumber);
        center_phonenumber = (EditTextWithIcon) findViewById(R.id.center_phonenumber);
        // getIntentData dereferences this field without a check, so the layout must provide the
        // center_phonenumber id.
        if (center_phonenumber != null) {
            center_phonenumber.setFocusHideHint(false);
        }
        getIntentData();
    }
    /**
     * Requires the "IntentData" extra, since intentData.center is read at once. The cursor is
     * placed after the prefilled number.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        intentData = (PhoneNumberIntentData) intent.getSerializableExtra("IntentData");
        center_phonenumber.setText(intentData.center);
        center_phonenumber.setSelection(center_phonenumber.getText().length());
    }

    private void SaveCenterPhone() {
        // The trimmed text is sent unchanged; an empty field is not rejected here and is passed to
        // the server as an empty center.
        String phoneNumber = center_phonenumber.getText().toString().trim();
        JSONObject jsonrq = null;
        try {
            jsonrq = new JSONObject();
            jsonrq.put("imei", intentData.imei);
            jsonrq.put("center", phoneNumber);
            showLoad();
            mHostInterface.startTcp(SetCenterPhoneNumberActivity.this,
                    28, 3, jsonrq.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // The loading indicator is dismissed on every reply before it is
                            // inspected; an unparsable reply is only logged, and the screen stays
                            // open.
                            dismissLoad();
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                            } else {
                                JSONObject json = null;
                                try {
                                    json = new JSONObject(result.getContent());
                                    showMessage(json.optString("reason"));
                                    if (json.optInt("res") == 1) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
