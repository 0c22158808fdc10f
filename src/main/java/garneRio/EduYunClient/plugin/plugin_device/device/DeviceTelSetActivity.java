/*
 * Lets the user edit a device's phone number and save it to the server over TCP. onCreate needs a
 * DeviceData extra under "device" and finishes without one. init fills the editor, and the save
 * button validates the input, skips the request when the number is unchanged, or else calls
 * modifyTel. On success the new number goes back to the caller as the "tel" result and
 * DeviceListActivity is told to reload.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class DeviceTelSetActivity extends BaseTitleActivity {
    private EditText modifyEdit;
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tel_set);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    private void init() {
        modifyEdit = (EditText) findViewById(R.id.modify_edit);
        if (!TextUtils.isEmpty(deviceData.tel)) {
            modifyEdit.setText(deviceData.tel);
            // Puts the cursor at the end of the text, capped at index 11, so a 13-character number
            // leaves it after the eleventh character.
            int index = Math.min(deviceData.tel.length(), 11);
            modifyEdit.setSelection(index);
        }
    }

    private void modifyTel(final String tel) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            jsonObject.put("tel", tel);

            showLoad();
            // The JSON carries imei and the new tel; tel is also passed as a separate argument,
            // and the "tel" result extra is read from the response's getExtend().
            mHostInterface.startTcp(this, 7, 69, jsonObject.toString(), tel, new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        // The content is parsed as an integer: 1 means saved, -1 shows the
                        // number-exists message and any other value shows a generic failure; a
                        // call that did not succeed shows the content as text.
                        int result = Integer.parseInt(tcpResult.getContent());
                        if (result == 1) {
                            toastModifySuccess();
                            Intent intent = new Intent();
                            intent.putExtra("tel", tcpResult.getExtend().toString());
                            setResult(RESULT_OK, intent);
                            // Broadcast so that an open device list reloads from the server.
                            DeviceListActivity.updatedevicelist(DeviceTelSetActivity.this);
                            finish();
                        } else {
                            if (result == -1) {
                                showMessage(R.string.tips_tel_exist_and_reset);
                            } else {
                                toastModifyFail();
                            }
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.modify_device_tel);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // Invalid numbers stop here, and an unchanged number reports success and closes without
        // any request.
        String newTel = modifyEdit.getText().toString().trim();
        if (unValidPhoneNumber(newTel)) {
            return;
        }
        if (newTel.equals(deviceData.tel)) {
            toastSaveSuccess();
            finish();
        } else {
            modifyTel(newTel);
        }
    }
}
