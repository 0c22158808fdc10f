/*
 * Collects the phone number of the device's SIM card. It then forwards that number, together with
 * the DeviceInfo received under "info", to ChildrenActivity with "tab" set.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 输入设备SIM卡手机号
 */

public class DeviceTelActivity extends BaseTitleActivity {
    EditText telEdit;
    DeviceInfo info;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_tel);
        info = getIntent().getParcelableExtra("info");
        init();
    }

    private void init() {
        telEdit = (EditText) findViewById(R.id.tel_edit);
        findViewById(R.id.tel_next_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Surrounding spaces are trimmed before the check, and the trimmed value is what
                // gets passed on as "tel".
                String phone = telEdit.getText().toString().trim();
                // When unValidPhoneNumber returns true, the click stops here and no screen is
                // opened.
                if (unValidPhoneNumber(phone)) {
                    return;
                }
                Intent intent = new Intent(DeviceTelActivity.this,ChildrenActivity.class);
                intent.putExtra("tab",true);
                // info is forwarded exactly as read in onCreate, so a missing extra is passed on
                // as null.
                intent.putExtra("info",info);
                intent.putExtra("tel",phone);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.input_device_tel);
        setDefaultBack();
    }
}
