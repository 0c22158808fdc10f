/*
 * Edits four ordered phone numbers for the device from the "device" intent extra. onCreate loads
 * the stored list over the host TCP interface and puts each entry into the edit field chosen by
 * its sort value 1 to 4. Saving validates each non-empty field in order, then sends all four
 * entries, including blank ones, under mt_family. When the reply's res is 2, the count of
 * non-empty numbers goes back to the caller in the "number" extra and the screen closes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 家庭号码设置
 */

public class FamilyTelActivity extends BaseTitleActivity {
    /**
     * Required: without it onCreate finishes before init or any request, and each request sends
     * its imei.
     */
    DeviceData deviceData;//设备信息
    EditText telEdit1;
    EditText telEdit2;
    EditText telEdit3;
    EditText telEdit4;
    /**
     * Recounted from 0 on every save and read by the save callback; it ranges from 0 to 4.
     */
    int number = 0;//保存的有效电话个数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_family_tel);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
        // init has to bind the four fields first, since the load callback writes into them.
        getFamilyTel();
    }

    private void init() {
        telEdit1 = findViewById(R.id.family_tel_edit1);
        telEdit2 = findViewById(R.id.family_tel_edit2);
        telEdit3 = findViewById(R.id.family_tel_edit3);
        telEdit4 = findViewById(R.id.family_tel_edit4);
    }

    @Override
    public void initTitle() {

        setTitleMiddle(getResources().getString(R.string.family_tel));
        setDefaultBack();
        setTitleRight(R.string.str_save);

    }

    @Override
    public void onClickRight() {
        // Holds the index-specific message; the check stops at the first non-empty field that
        // fails isValidNumber. With fields 2 and 4 invalid, only index 2 is reported. Empty fields
        // are accepted.
        String checkMsg = null;
        //校验号码1
        String text1 = telEdit1.getText().toString().trim();
        if (!text1.equals("")) {//号码1
            //校验手机号码
            if (!StringFormatUtil.isValidNumber(text1)) {
                checkMsg = getString(R.string.tips_index_key_input_correct, 1);
                showMessage(checkMsg);
                return;
            }
        }

        //校验号码2
        String text2 = telEdit2.getText().toString().trim();
        if (!text2.equals("")) {//号码2
            //校验手机号码
            if (!StringFormatUtil.isValidNumber(text2)) {
                checkMsg = getString(R.string.tips_index_key_input_correct, 2);
                showMessage(checkMsg);
                return;
            }
        }

        //校验号码3
        String text3 = telEdit3.getText().toString().trim();
        if (!text3.equals("")) {//号码3
            //校验手机号码
            if (!StringFormatUtil.isValidNumber(text3)) {
                checkMsg = getString(R.string.tips_index_key_input_correct, 3);
                showMessage(checkMsg);
                return;
            }
        }

        //校验号码4
        String text4 = telEdit4.getText().toString().trim();
        if (!text4.equals("")) {//号码4
            //校验手机号码
            if (!StringFormatUtil.isValidNumber(text4)) {
                checkMsg = getString(R.string.tips_index_key_input_correct, 4);
                showMessage(checkMsg);
                return;
            }
        }

        // Reached only when all non-empty fields are valid.
        saveFamilyTel();
    }

    /**
     * 获取家庭号码
     */
    private void getFamilyTel() {
        try {
            //组装请求数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            //开始请求
            showLoad();
            mHostInterface.startTcp(this, 7, 5, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The reply is an array of entries, each placed by its sort value, not
                            // its array position.
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject info = jsonArray.getJSONObject(i);
                                // Stays null when tel is null or absent, which clears the chosen
                                // field.
                                String tel_num = null;
                                if (!info.isNull("tel")) {
                                    tel_num = info.optString("tel");
                                }
                                // getInt throws when sort is missing or not numeric; the catch
                                // below then skips the remaining entries, unlike a sort outside 1
                                // to 4, which is just ignored.
                                int sort = info.getInt("sort");
                                if (sort == 1) {
                                    telEdit1.setText(tel_num);
                                } else if (sort == 2) {
                                    telEdit2.setText(tel_num);
                                } else if (sort == 3) {
                                    telEdit3.setText(tel_num);
                                } else if (sort == 4) {
                                    telEdit4.setText(tel_num);
                                }
                            }

                        } catch (Exception e) {
                            // Only logged; fields already filled before the failure keep their
                            // text.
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
     * 保存家庭号码
     */
    private void saveFamilyTel() {
        try {
            // Cleared first so saving again does not add onto the last count.
            number = 0;
            //组装请求数据
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray telArray = new JSONArray();

            {//号码1
                // Each block adds one entry with id 0 and a fixed sort from 1 to 4. Blank text is
                // sent as an empty tel and is only left out of the count. For example, with fields
                // 1, 2 and 4 filled, four entries go out and number is 3.
                String tel1 = telEdit1.getText().toString().trim();
                if (!tel1.equals("")) {
                    number++;
                }
                JSONObject info = new JSONObject();
                info.put("id", 0);
                info.put("imei", deviceData.imei);
                info.put("tel", tel1);
                info.put("sort", 1);
                telArray.put(info);
            }

            {//号码2
                String tel2 = telEdit2.getText().toString().trim();
                if (!tel2.equals("")) {
                    number++;
                }
                JSONObject info = new JSONObject();
                info.put("id", 0);
                info.put("imei", deviceData.imei);
                info.put("tel", tel2);
                info.put("sort", 2);
                telArray.put(info);
            }

            {//号码3
                String tel3 = telEdit3.getText().toString().trim();
                if (!tel3.equals("")) {
                    number++;
                }
                JSONObject info = new JSONObject();
                info.put("id", 0);
                info.put("imei", deviceData.imei);
                info.put("tel", tel3);
                info.put("sort", 3);
                telArray.put(info);
            }

            {//号码4
                String tel4 = telEdit4.getText().toString().trim();
                if (!tel4.equals("")) {
                    number++;
                }
                JSONObject info = new JSONObject();
                info.put("id", 0);
                info.put("imei", deviceData.imei);
                info.put("tel", tel4);
                info.put("sort", 4);
                telArray.put(info);
            }

            //add sort array
            jsonObject.put("mt_family", telArray);

            //开始请求
            showLoad();
            // One request carries the imei and all four entries; number is read when the reply
            // arrives.
            mHostInterface.startTcp(this, 7, 14, jsonObject.toString(), new onTcpListener() {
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
                                // -1 equals Activity.RESULT_OK; the caller reads the count under
                                // "number".
                                setResult(-1, intent);
                                finish();
                            } else {
                                // Any other res keeps the screen open with a failure toast; a
                                // reply lacking an integer res throws and is only logged.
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
