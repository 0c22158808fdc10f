/*
 * Edits up to three SOS numbers for the device named by the passed imei and sends them to the
 * server. onCreate fills the three fields from the PhoneNumberIntentData under "IntentData". The
 * title's right button calls SaveSOSPhone, which sends the trimmed numbers as JSON through
 * startTcp with codes 28 and 2. It then shows the server's reason and closes the screen only when
 * res is non-zero.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.EditTextWithIcon;

public class SetSOSPhoneNumberActivity extends BaseTitleActivity {
        private PhoneNumberIntentData intentData;
        private EditTextWithIcon phonenumber1,phonenumber2,phonenumber3;

        @Override
        public void initTitle() {
            setTitleMiddle(R.string.str_exigent_tel);
            setDefaultBack();
            // The right title button acts as the save action and is handled in onClickRight.
            setTitleRight(R.string.str_save);
        }

        @Override
        public void onClickRight() {
            super.onClickRight();
            SaveSOSPhone();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_set_sos_phonenumber);
            phonenumber1 = (EditTextWithIcon) findViewById(R.id.phonenumber1);
            phonenumber2 = (EditTextWithIcon) findViewById(R.id.phonenumber2);
            phonenumber3 = (EditTextWithIcon) findViewById(R.id.phonenumber3);
            MyTextUtils.wipe_Emoji(phonenumber1);
            MyTextUtils.wipe_Emoji(phonenumber2);
            MyTextUtils.wipe_Emoji(phonenumber3);
            getIntentData();
        }

        /**
         * 获取传递数据
         */
        private void getIntentData() {
            // The fields are prefilled with the numbers the previous screen copied from its last
            // device reply.
            intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
            phonenumber1.setText(intentData.sos1);
            phonenumber2.setText(intentData.sos2);
            phonenumber3.setText(intentData.sos3);
            // Puts the cursor at the end of the first number so typing appends to it.
            phonenumber1.setSelection(phonenumber1.getText().length());
        }

        /**
         * 保存SOS号码
         */
        private void SaveSOSPhone() {
            String sosphonenumber_1 = phonenumber1.getText().toString().trim();
            String sosphonenumber_2 = phonenumber2.getText().toString().trim();
            String sosphonenumber_3 = phonenumber3.getText().toString().trim();
            // Saving is refused only when all three fields are blank. One or two empty fields are
            // sent as empty strings; for example, sos1 "123", sos2 "", sos3 "" goes through.
            if (TextUtils.isEmpty(sosphonenumber_1)&&TextUtils.isEmpty(sosphonenumber_2)&&TextUtils.isEmpty(sosphonenumber_3)) {
                showMessage(R.string.please_input_phone_num);
                return;
            }
            try {
                JSONObject ob = new JSONObject();
                ob.put("imei",intentData.imei);
                ob.put("sos1",sosphonenumber_1);
                ob.put("sos2",sosphonenumber_2);
                ob.put("sos3",sosphonenumber_3);
                // The loading indicator is dismissed first thing in the callback, which covers
                // both a successful and a failed result.
                showLoad();
                // 28 and 2 are the codes passed to startTcp for this save, and the body is the
                // JSON text built above.
                HostImpl.getHostInterface(this).startTcp(this, 28, 2, ob.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if(result.isSuccessed()){
                            try {
                                JSONObject json = new JSONObject(result.getContent());

                                showMessage(json.optString("reason"));
                                // The reason is shown in every case, but the screen closes only
                                // when res is non-zero. With res 0 the user stays on the screen
                                // with the typed numbers still in place.
                                if(json.optInt("res") != 0){
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            // When the request itself fails, its content is shown as the message
                            // and the screen stays open.
                            showMessage(result.getContent());
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
