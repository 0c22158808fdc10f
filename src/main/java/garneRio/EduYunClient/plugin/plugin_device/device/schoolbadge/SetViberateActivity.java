/*
 * Lets the user pick one of four vibration levels for the device and sends each new choice to the
 * server at once. The starting level is read from viberate in the PhoneNumberIntentData under
 * "IntentData", and the matching radio button is checked. When the RadioGroup's checked button
 * changes, setOptions maps its id to a level code and stores it in viberate. SaveViberate then
 * sends the imei and that level through startTcp with codes 28 and 4 and shows the server's
 * reason.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetViberateActivity extends BaseTitleActivity {
        PhoneNumberIntentData intentData;
        /**
         * Current level code. It is set from the intent, then updated by setOptions before each
         * save.
         */
        int viberate;
        /**
         * Level codes sent as "viberate": 0 close, 1 high, 2 standard, 3 low.
         */
        static int VIBERATE_CLOSE = 0;
        static int VIBERATE_HIGH = 1;
        static int VIBERATE_STANDARD = 2;
        static int VIBERATE_LOW = 3;
        RadioButton set_viberate_close;
        RadioButton set_viberate_high;
        RadioButton set_viberate_standard;
        RadioButton set_viberate_low;

        RadioGroup rgOption;

        @Override
        public void initTitle() {
            setTitleMiddle(R.string.set_vibration_sensitivity);
            setDefaultBack();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_set_viberate);
            // getIntentData must run first, because initView reads viberate to choose the starting
            // button.
            getIntentData();
            initView();
        }

        //获取传递数据
        private void getIntentData() {
            intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
            viberate = intentData.viberate;
        }

        private void initView() {
            rgOption = (RadioGroup) findViewById(R.id.rgOption);
            set_viberate_close = (RadioButton) findViewById(R.id.set_viberate_close);
            set_viberate_high = (RadioButton) findViewById(R.id.set_viberate_high);
            set_viberate_standard = (RadioButton) findViewById(R.id.set_viberate_standard);
            set_viberate_low = (RadioButton) findViewById(R.id.set_viberate_low);

            // Any value other than 0, 1 or 2 checks the low button; for example, an incoming 5
            // shows as low.
            if (viberate == VIBERATE_CLOSE) {
                set_viberate_close.setChecked(true);
            } else if (viberate == VIBERATE_HIGH) {
                set_viberate_high.setChecked(true);
            } else if (viberate == VIBERATE_STANDARD) {
                set_viberate_standard.setChecked(true);
            } else {
                set_viberate_low.setChecked(true);
            }
            //设置选择监听
            rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    setOptions(checkedId);
                    // This passes the field that setOptions has just updated, so the two calls
                    // must stay in this order.
                    SaveViberate(viberate);
                }
            });
        }


        /**
         * 设置选项
         */
        private void setOptions(int checkedId) {
            //先全部设为未选中
            set_viberate_close.setChecked(false);
            set_viberate_high.setChecked(false);
            set_viberate_standard.setChecked(false);
            set_viberate_low.setChecked(false);
            // Ids matching none of the first three buttons fall through to low, as in initView.
            if (checkedId == set_viberate_close.getId()) {
                viberate = VIBERATE_CLOSE;
                set_viberate_close.setChecked(true);
            } else if (checkedId == set_viberate_high.getId()) {
                viberate = VIBERATE_HIGH;
                set_viberate_high.setChecked(true);
            } else if (checkedId == set_viberate_standard.getId()) {
                viberate = VIBERATE_STANDARD;
                set_viberate_standard.setChecked(true);
            } else {
                viberate = VIBERATE_LOW;
                set_viberate_low.setChecked(true);
            }

        }

        /**
         * The parameter shadows the field. When called from the listener, both hold the same
         * value.
         */
        private void SaveViberate(int viberate) {
            try {
                JSONObject ob = new JSONObject();
                ob.put("imei",intentData.imei);
                ob.put("viberate",viberate);
                // 28 and 4 are the codes passed to startTcp for this save. Unlike the SOS save, no
                // loading indicator is shown, and a failed result produces no message.
                HostImpl.getHostInterface(this).startTcp(this, 28, 4, ob.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        if(result.isSuccessed()){
                            try {
                                JSONObject json = new JSONObject(result.getContent());
                                // The server's reason is shown whatever res holds. The screen
                                // stays open, so further changes can be sent.
                                showMessage(json.optString("reason"));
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
