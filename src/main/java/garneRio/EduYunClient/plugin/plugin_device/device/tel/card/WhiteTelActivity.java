/*
 * Edits a device's white list of up to ten phone numbers, shown in ten fixed text fields. On
 * creation the current list is loaded through WhiteTelData and written into the fields in order.
 * The title's save action validates every non-empty field, then packs the non-empty numbers into a
 * JSON request (command 7/15). When the reply's res is 2, it returns the saved count to
 * TelActivity under DATA_NUM and closes. Blank fields are dropped, so saved numbers move up toward
 * the first fields on the next load.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 *白名单
 */
public class WhiteTelActivity extends BaseTitleActivity {

    /**
     * The fields are in display order: field n is slot n both in validation messages and in the
     * load order.
     */
    EditText telEdit1;
    EditText telEdit2;
    EditText telEdit3;
    EditText telEdit4;
    EditText telEdit5;
    EditText telEdit6;
    EditText telEdit7;
    EditText telEdit8;
    EditText telEdit9;
    EditText telEdit10;

    DeviceData deviceData;

    /**
     * Count of non-empty numbers in the last save request. It is reset at the start of each save
     * and read by the reply callback to report back to TelActivity.
     */
    int number = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_white_tel);
        // Same key TelActivity uses when opening this screen. The whole DeviceData goes to the
        // loader, and its imei goes into the save request.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }

        init();

        // The fields stay empty until the loader reports back.
        getWhiteTel();
    }

    private void init() {
        telEdit1 = (EditText) findViewById(R.id.white_tel_edit1);
        telEdit2 = (EditText) findViewById(R.id.white_tel_edit2);
        telEdit3 = (EditText) findViewById(R.id.white_tel_edit3);
        telEdit4 = (EditText) findViewById(R.id.white_tel_edit4);
        telEdit5 = (EditText) findViewById(R.id.white_tel_edit5);
        telEdit6 = (EditText) findViewById(R.id.white_tel_edit6);
        telEdit7 = (EditText) findViewById(R.id.white_tel_edit7);
        telEdit8 = (EditText) findViewById(R.id.white_tel_edit8);
        telEdit9 = (EditText) findViewById(R.id.white_tel_edit9);
        telEdit10 = (EditText) findViewById(R.id.white_tel_edit10);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_white_tel));
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    /**
     * Checks the fields from first to tenth after trimming, and empty fields are allowed. The
     * first non-empty field that StringFormatUtil.isValidNumber rejects stops the save, with an
     * error formatted with its 1-based position. Example: fields 1 and 4 hold numbers and field 4
     * is rejected, so the message carries 4 and nothing is sent.
     */
    @Override
    public void onClickRight() {
        String tel = telEdit1.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,1));
                return;
            }
        }
        tel = telEdit2.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,2));
                return;
            }
        }
        tel = telEdit3.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,3));
                return;
            }
        }
        tel = telEdit4.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,4));
                return;
            }
        }
        tel = telEdit5.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,5));
                return;
            }
        }
        tel = telEdit6.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,6));
                return;
            }
        }
        tel = telEdit7.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,7));
                return;
            }
        }
        tel = telEdit8.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,8));
                return;
            }
        }
        tel = telEdit9.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,9));
                return;
            }
        }
        tel = telEdit10.getText().toString().trim();
        if (!tel.equals("")) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_white_index_tel_error,10));
                return;
            }
        }

        // Reached only when every non-empty field passed the check.
        saveWhiteTel();
    }

    /**
     * 获取手机号
     */
    private void getWhiteTel() {
        // The callback dismisses the loading indicator whether or not the load worked.
        showLoad();
        WhiteTelData.getWhiteTel(this, deviceData, new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> list, String tips) {
                dismissLoad();
                // A null list means the load failed, and tips carries the text to show. An empty
                // list leaves every field blank.
                if (list == null) {
                    showMessage(tips);
                } else {
                    // Entry i goes into field i+1. Entries past the tenth match no case and are
                    // not shown, and fields beyond the list's size keep whatever text they had.
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                telEdit1.setText(list.get(i).tel);
                                break;
                            case 1:
                                telEdit2.setText(list.get(i).tel);
                                break;
                            case 2:
                                telEdit3.setText(list.get(i).tel);
                                break;
                            case 3:
                                telEdit4.setText(list.get(i).tel);
                                break;
                            case 4:
                                telEdit5.setText(list.get(i).tel);
                                break;
                            case 5:
                                telEdit6.setText(list.get(i).tel);
                                break;
                            case 6:
                                telEdit7.setText(list.get(i).tel);
                                break;
                            case 7:
                                telEdit8.setText(list.get(i).tel);
                                break;
                            case 8:
                                telEdit9.setText(list.get(i).tel);
                                break;
                            case 9:
                                telEdit10.setText(list.get(i).tel);
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 保存手机号
     */
    private void saveWhiteTel() {
        try {
            // Reset so that a second save after a failed one counts from zero.
            number = 0;
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            JSONArray whiteTelArray = new JSONArray();
            // Each non-empty trimmed field becomes one entry with a fixed id of 0, the device
            // imei, the number, and blank phoneid and phonename. Blank fields add nothing, so the
            // array follows field order without gaps. Example: with only fields 2 and 7 filled,
            // the array has two entries, number becomes 2, and after a reload those numbers sit in
            // fields 1 and 2.
            String tel = telEdit1.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", tel);
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);

                number++;
            }

            tel = telEdit2.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", tel);
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);

                number++;
            }

            tel = telEdit3.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit3.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);

                number++;
            }

            tel = telEdit4.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit4.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);

                number++;
            }
            tel = telEdit5.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit5.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }

            tel = telEdit6.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit6.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }

            tel = telEdit7.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit7.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }

            tel = telEdit8.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit8.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }
            tel = telEdit9.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit9.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }
            tel = telEdit10.getText().toString().trim();
            if (!tel.equals("")) {
                JSONObject telJson = new JSONObject();
                telJson.put("id", 0);
                telJson.put("imei", deviceData.imei);
                telJson.put("tel", telEdit10.getText().toString().trim());
                telJson.put("phoneid", "");
                telJson.put("phonename", "");
                whiteTelArray.put(telJson);
                number++;
            }
            // If every field is blank, the request carries an empty mt_white array and number
            // stays 0.
            json.put("mt_white", whiteTelArray);

            showLoad();
            // Success needs both a successful transport result and res equal to 2 in the reply.
            // Any other res shows the save-failed toast and keeps the screen open for another try.
            mHostInterface.startTcp(this, 7, 15, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // A reply without res, or not in JSON form, throws here. The exception
                            // is only printed, so no toast appears and the screen stays open.
                            if (json.getInt("res") == 2) {
                                toastSaveSuccess();
                                Intent data = new Intent();
                                // TelActivity reads this under DATA_NUM and shows it as number/10
                                // on the white list row.
                                data.putExtra(TelActivity.DATA_NUM, number);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                toastSaveFail();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // On a transport failure, the result content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });

        } catch (Exception e) {
            // Errors while building the JSON are printed, and no request is sent.
            e.printStackTrace();
        }
    }

}
