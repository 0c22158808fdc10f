/*
 * Edits a single phone number for the device passed in the "device" intent extra. On creation it
 * requests the stored number over the host TCP interface and fills the one edit field. The save
 * action validates the input and sends it back. Both requests key on the device's imei. A
 * successful save returns the count of non-empty numbers, 0 or 1, to the caller in the "number"
 * extra and closes the screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 关心号码设置
 */

public class CareTelActivity extends BaseTitleActivity {
    /**
     * Parcelable from the launching intent; onCreate finishes before init or any request when it
     * is missing, so the other methods read its imei without checks.
     */
    DeviceData deviceData;//设备信息
    EditText telEdit;
    /**
     * Set by saveCareTel before the request goes out and read later by its callback, so the result
     * reflects the text at the moment of saving.
     */
    int number = 0;//保存的有效电话个数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_care_tel);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // init must run before getCareTel, because the load callback writes into telEdit.
        init();
        getCareTel();
    }

    private void init() {
        telEdit = findViewById(R.id.care_tel_edit);
    }

    @Override
    public void initTitle() {

        setTitleMiddle(getResources().getString(R.string.str_care_tel));
        setDefaultBack();
        setTitleRight(R.string.str_save);

    }

    @Override
    public void onClickRight() {
        //校验号码
        String text = telEdit.getText().toString().trim();
        // A blank field is allowed and saves an empty number, which the sent entry marks with
        // status 0; only non-empty text must pass isValidNumber.
        if (TextUtils.isEmpty(text)) {
            //没有号码就清空号码
            saveCareTel();
        } else {
            //校验手机号码
            if (StringFormatUtil.isValidNumber(text)) {
                saveCareTel();
            } else {
                showMessage(R.string.tips_tel_num_error);
            }
        }
    }

    /**
     * 获取关心号码
     */
    private void getCareTel() {
        try {
            //组装请求数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            //开始请求
            showLoad();
            mHostInterface.startTcp(this, 7, 8, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // Every array entry writes the same field, so with several entries the
                            // last one's tel is shown; a null or missing tel leaves tel_num null
                            // and clears the field.
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject info = jsonArray.getJSONObject(i);
                                String tel_num = null;
                                if (!info.isNull("tel")) {
                                    tel_num = info.optString("tel");
                                }
                                telEdit.setText(tel_num);
                            }

                        } catch (Exception e) {
                            // A malformed reply is only logged; the loading indicator was already
                            // dismissed above.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存关心号码
     */
    private void saveCareTel() {
        try {
            //组装请求数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray telArray = new JSONArray();

            {//关心号码
                String tel1 = telEdit.getText().toString().trim();

                // number becomes 0 or 1 here, matching the single entry sent below.
                if (tel1.equals("")) {
                    number = 0;
                } else {
                    number = 1;
                }



                // The payload always holds exactly one entry under mt_stmonitor with id 0 and sort
                // 0, even when the number is empty.
                JSONObject info = new JSONObject();
                info.put("id", 0);
                info.put("imei", deviceData.imei);
                info.put("tel", tel1);
                info.put("status", tel1.equals("") ? 0 : 1);
                info.put("sort", 0);
                telArray.put(info);

            }


            //add sort array
            jsonObject.put("mt_stmonitor", telArray);

            //开始请求
            showLoad();
            mHostInterface.startTcp(this, 7, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject info = new JSONObject(result.getContent());
                            int res = info.getInt("res");
                            if (res == 2) {//保存成功
                                toastSaveSuccess();
                                Intent intent = new Intent();
                                intent.putExtra("number", number);
                                // -1 equals Activity.RESULT_OK; the caller receives number, for
                                // example 1 after saving a non-empty number and 0 after clearing
                                // it.
                                setResult(-1, intent);
                                finish();
                            } else {
                                toastSaveFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
