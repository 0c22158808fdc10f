/*
 * Lets the user toggle two privacy settings, publishing the phone number and receiving messages
 * from strangers, with values held in BaseData and changed on the server under main command 22.
 * The switches start from the stored values, and each toggle sends a request carrying 1 or 0 (sub
 * command 12 for the phone, 15 for strangers). The shared listener stores the requested value and
 * saves BaseData only when the server answers 1; otherwise it resets the switch from the stored
 * value. BaseData is therefore updated only after the server confirms.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NotDisturbActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener{
    private Switch settingTelPhoneButton;
    private Switch settingReceiverButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_disturb_setting);
        initView();
    }

    private void initView(){
        settingTelPhoneButton = (Switch) findViewById(R.id.setting_open_tel_phone_contact_button);
        settingReceiverButton = (Switch) findViewById(R.id.setting_receiver_message_button);
        BaseData baseData = BaseData.getInstance(this);
        // Stored values are integers where any non-zero counts as on.
        settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
        settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
        // Listeners are attached after the initial setChecked calls, so opening the screen sends
        // no requests.
        settingTelPhoneButton.setOnCheckedChangeListener(this);
        settingReceiverButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_privacy_or_disturb_setting);
        setDefaultBack();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle goes straight to the server; the switch shows the new state at once and is
        // rolled back if the reply is not a success.
        switch (buttonView.getId()){
            case R.id.setting_open_tel_phone_contact_button:
                requestTelPublish(isChecked);
                break;
            case R.id.setting_receiver_message_button:
                requestStrangerMessage(isChecked);
                break;
        }
    }

    private void requestTelPublish(boolean isChecked){
        try {
            JSONObject json = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            json.put("uid", baseData.uid);
            // 1 publishes the phone number, 0 hides it.
            json.put("is_published", isChecked ? 1 : 0);
            TcpClient client = new TcpClient(
                    NotDisturbActivity.this, 22, 12,
                    json.toString(), Integer.valueOf(isChecked ? 1 : 0), onTecplisner);
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestStrangerMessage(boolean isChecked){
        try {
            JSONObject json = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            json.put("uid", baseData.uid);
            // 1 accepts stranger messages, 0 refuses them.
            json.put("is_receive", isChecked ? 1 : 0);
            TcpClient client = new TcpClient(
                    NotDisturbActivity.this, 22, 15,
                    json.toString(), Integer.valueOf(isChecked ? 1 : 0), onTecplisner);
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    onTcpListener onTecplisner = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) {
                return;
            }
            if (result.getMaincommond() == 22) {
                if (result.getSubcommond() == 12) {//更改电话公开状态
                    BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                    if (result.isSuccessed()) {
                        // The content must parse to exactly 1; any other number counts as a
                        // refusal.
                        if (Integer.valueOf(result.getContent()).intValue() == 1) {
                            // Cast the extend Integer set in requestTelPublish and persist it with
                            // SaveData.
                            baseData.is_tel_published = (Integer) result.getExtend();
                            baseData.SaveData();
                            toastSetSuccess();
                        } else {
                            // The listener is detached while restoring the old state, otherwise
                            // setChecked would trigger onCheckedChanged and send a new request.
                            settingTelPhoneButton.setOnCheckedChangeListener(null);
                            settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
                            settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                            toastSetFails();
                        }
                    } else {
                        // A failed request restores the switch the same way and shows the content
                        // returned with the result.
                        settingTelPhoneButton.setOnCheckedChangeListener(null);
                        settingTelPhoneButton.setChecked(baseData.is_tel_published != 0);
                        settingTelPhoneButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        showMessage(result.getContent());
                    }
                } else if (result.getSubcommond() == 15) {//更改是否接受陌生人信息
                    BaseData baseData = BaseData.getInstance(NotDisturbActivity.this);
                    if (result.isSuccessed()) {
                        if (Integer.valueOf(result.getContent()).intValue() == 1) {
                            // Same flow as the phone branch, for the stranger-message flag set in
                            // requestStrangerMessage.
                            baseData.is_receive_stranger = (Integer) result.getExtend();
                            baseData.SaveData();
                            toastSetSuccess();
                        } else {
                            settingReceiverButton.setOnCheckedChangeListener(null);
                            settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
                            settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                            toastSetFails();
                        }
                    } else {
                        settingReceiverButton.setOnCheckedChangeListener(null);
                        settingReceiverButton.setChecked(baseData.is_receive_stranger != 0);
                        settingReceiverButton.setOnCheckedChangeListener(NotDisturbActivity.this);
                        showMessage(result.getContent());
                    }
                }
            }

        }
    };
}
