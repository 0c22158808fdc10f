/*
 * Shows how many SOS and center phone numbers a device has, and opens the screen that edits each
 * kind. The two labels are first filled from the PhoneNumberIntentData passed under "IntentData".
 * Then DeviceEntity.getDeviceInfo is asked for the device by imei, and its reply overwrites the
 * labels and the cached deviceEntity. onRestart repeats that request, so values changed in the
 * child screens show on return. Each click builds a fresh PhoneNumberIntentData from deviceEntity
 * plus the original imei and hands it to the matching editor.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.DeviceEntity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SetPhoneNumberActivity extends BaseTitleActivity {
    private PhoneNumberIntentData intentData;
    /**
     * Starts as an empty DeviceEntity so that a click made before the device reply arrives still
     * has an object to copy numbers from.
     */
    private DeviceEntity deviceEntity = new DeviceEntity();
    private TextView tv_sosphone_num,tv_centerphone_num;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_phone_setting);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_phonenumber);
        tv_sosphone_num = (TextView) findViewById(R.id.tv_sosphone_num);
        tv_centerphone_num = (TextView) findViewById(R.id.tv_centerphone_num);
        // getIntentData must run before getDeviceInfo, because the request reads intentData.imei.
        getIntentData();
        getDeviceInfo();

        findViewById(R.id.set_sos_layout).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.set_centerphone_layout).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * 获取传递数据
     */
    private void getIntentData() {
        // The caller must put a PhoneNumberIntentData under the key "IntentData". Its counts are
        // shown at once, before any network reply.
        intentData = (PhoneNumberIntentData) getIntent().getSerializableExtra("IntentData");
        tv_sosphone_num.setText(intentData.sos_count);
        tv_centerphone_num.setText(intentData.center_count);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from a child screen, so counts saved there are fetched
        // again.
        getDeviceInfo();
    }

    /**
     * 获取数据
     */
    private void getDeviceInfo() {
        DeviceEntity.getDeviceInfo(this, intentData.imei,
                new DeviceEntity.onDeviceInfoListener() {
                    @Override
                    public void onDeviceInfo(DeviceEntity entity, String content) {
                        // A null entity means the lookup gave no device, and content carries the
                        // text to show. The labels and deviceEntity then keep their earlier
                        // values.
                        if (entity == null) {
                            showMessage(content);
                            return;
                        }
                        // Cached so the click handler can prefill the editors with the latest
                        // numbers from the server.
                        deviceEntity = entity;
                        tv_sosphone_num.setText(entity.sos_count);
                        tv_centerphone_num.setText(entity.center_count);
                    }
                });
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.set_centerphone_layout://设中心号码
                        // Only center and imei are filled. This local shadows the field, so the
                        // imei is read through SetPhoneNumberActivity.this.
                        PhoneNumberIntentData intentData = new PhoneNumberIntentData();
                        intentData.center = deviceEntity.center;
                        intentData.imei = SetPhoneNumberActivity.this.intentData.imei;
                        intent = new Intent(SetPhoneNumberActivity.this, SetCenterPhoneNumberActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    case R.id.set_sos_layout://设置SOS号码
                        // The three SOS numbers come from the last device reply, so the SOS editor
                        // opens prefilled. If no reply has arrived yet, they come from the empty
                        // DeviceEntity.
                        PhoneNumberIntentData phoneNumberIntentData = new PhoneNumberIntentData();
                        phoneNumberIntentData.sos1 = deviceEntity.sos1;
                        phoneNumberIntentData.sos2 = deviceEntity.sos2;
                        phoneNumberIntentData.sos3 = deviceEntity.sos3;
                        phoneNumberIntentData.imei = SetPhoneNumberActivity.this.intentData.imei;
                        intent = new Intent(SetPhoneNumberActivity.this, SetSOSPhoneNumberActivity.class);
                        intent.putExtra("IntentData", phoneNumberIntentData);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
