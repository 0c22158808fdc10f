/*
 * Lets the user type a device id and looks it up through DeviceInfo.getDeviceInfo; when the device
 * is not yet bound, it opens DeviceInfoActivity to continue binding. The activity is itself the
 * lookup listener, so showLoad in searchDevice is paired with dismissLoad in result. The title
 * bar's right icon switches to scanning instead and closes this screen.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ManualInputActivity extends BaseTitleActivity implements DeviceInfo.onDeviceInfoListener{
    EditText edit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        init();
    }

    private void init() {
        edit = (EditText) findViewById(R.id.input_edit);
        findViewById(R.id.button_device).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                String id = edit.getText().toString().trim();
                // An empty id shows the input hint as a message instead of starting a lookup.
                if (TextUtils.isEmpty(id)) {
                    showMessage(getString(R.string.device_manual_input_hint));
                    return;
                }
                searchDevice(id);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_manual_input);
        setDefaultBack();
        ImageView scan = new ImageView(this);
        scan.setImageResource(R.drawable.scan);
        setTitleRight(scan);
    }

    @Override
    public void onClickRight() {
        //扫一扫
        ScanUtil.scanDevice(this);
        // Finishes right after starting the scan, so the manual input screen does not stay open
        // underneath.
        finish();
    }

    private void searchDevice(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        showLoad();
        DeviceInfo.getDeviceInfo(this,id,this);
    }

    @Override
    public void result(DeviceInfo info, String error) {
        dismissLoad();
        // A null info means the lookup failed, and error holds the text to show. The early return
        // keeps the screen open so the id can be corrected.
        if (info == null) {
            showMessage(error);
            return;
        }
        // Any nonzero isbind counts as already bound. Both this branch and the success branch
        // finish the screen, so a failed lookup is the only outcome that keeps it open.
        if (info.isbind != 0) {
            showMessage(R.string.tips_device_has_bind);//设备已被绑定
        }else {
            Intent intent = new Intent(this,DeviceInfoActivity.class);
            intent.putExtra("info",info);
            startActivity(intent);
        }
        finish();
    }
}
