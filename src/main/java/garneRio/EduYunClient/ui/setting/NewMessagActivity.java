/*
 * Shows and edits new-message push settings: a master push switch kept on the server, and
 * vibration and voice switches kept locally through the app instance. The master state is cached
 * in the static bPush, so the first opening queries the server (main command 3, sub command 14)
 * while later openings reuse the cached value. Toggling the master switch sends sub command 12,
 * and the shared listener either applies the new state to all three switches or restores the
 * cached one. The two local switches are enabled only while the master state is on.
 */
package garneRio.EduYunClient.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NewMessagActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    Switch vibrationSwitch;
    Switch voiceSwitch;
    Switch pushSwitch;
    /**
     * Static, so these values outlive the activity and are shared by every instance; bPush stays
     * null until a query or a successful change fills it, and that null is what makes initView
     * query the server.
     */
    public static Boolean voicePush,vibPush,bPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        initView();
    }

    private void initView() {
        voiceSwitch = (Switch) findViewById(R.id.setting_voice_switch_button);
        // The local values are only read here; the switches receive them later in checkSwitch,
        // once bPush is known.
        voicePush = EduYunClientApp.getInstance(NewMessagActivity.this).getPushVoiceSetting();
        voiceSwitch.setOnCheckedChangeListener(this);
        vibrationSwitch = (Switch) findViewById(R.id.setting_vibration_switch_button);
        vibPush = EduYunClientApp.getInstance(NewMessagActivity.this).getPushVibrationSetting();
        vibrationSwitch.setOnCheckedChangeListener(this);
        pushSwitch = (Switch) findViewById(R.id.setting_new_msg_switch_button);
        pushSwitch.setOnCheckedChangeListener(this);
        // With no cached master state, the switches keep their layout defaults until the query
        // reply arrives and calls SetPushSwitch.
        if(bPush == null) {
            getPushset();
        }else{
            SetPushSwitch();
        }
    }

    private void getPushset(){
        try {
            JSONObject json = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            json.put("uid", baseData.uid);
            // The reply comes back through onTecplisner, whose sub command 14 branch parses the
            // getting field.
            TcpClient client = new TcpClient(
                    this, 3, 14,
                    json.toString(), onTecplisner);
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetPush(boolean checked){
        try {
            JSONObject json = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            json.put("uid", baseData.uid);
            // 1 turns pushing on and 0 turns it off, matching how the query reply's getting field
            // is read.
            json.put("getting", checked ? 1 : 0);
            // The requested state is passed as the extend object, so the reply handler knows which
            // value was asked for without reading the switch.
            TcpClient client = new TcpClient(
                    this, 3, 12,
                    json.toString(), Boolean.valueOf(checked), onTecplisner);
            client.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置推送开关状态
    private void SetPushSwitch(){
        // Does nothing while bPush is null, so in that case the switch keeps whatever state it
        // has.
        if(bPush != null) {
            // The listener is detached while setting the state, otherwise setChecked would fire
            // onCheckedChanged and send another change request to the server.
            pushSwitch.setOnCheckedChangeListener(null);
            pushSwitch.setChecked(bPush);
            pushSwitch.setOnCheckedChangeListener(this);
            checkSwitch();
        }
    }

    /**
     * These setChecked calls keep the listener attached, so a change fires onCheckedChanged, which
     * stores the same value back into the static field and the app settings.
     */
    private void checkSwitch(){
        vibrationSwitch.setChecked(vibPush);
        voiceSwitch.setChecked(voicePush);
        setEnable(bPush);
    }

    /**
     * The local switches can be edited only while the master push state is on.
     */
    private void setEnable(boolean enabled){
        vibrationSwitch.setEnabled(enabled);
        voiceSwitch.setEnabled(enabled);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_new_msg_setting);
        setDefaultBack();
    }

    onTcpListener onTecplisner = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result == null) {
                return;
            }
            // Dispatch on the command pair the request was built with: 14 is the query reply, 12
            // the reply to a change.
            if (result.getMaincommond() == 3) {
                if (result.getSubcommond() == 14) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int getting = json.getInt("getting");
                            // Any non-zero getting counts as on; for example getting 1 gives true
                            // and 0 gives false.
                            bPush = 0!=getting;
                            SetPushSwitch();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else if (result.getSubcommond() == 12) {
                    // Recover the state that SetPush asked for.
                    boolean checked = (Boolean) result.getExtend();
                    if (result.isSuccessed()) {
                        // The content is read as an integer, and zero means the server refused the
                        // change.
                        if (Integer.parseInt(result.getContent()) != 0) {
                            toastSetSuccess();
                            bPush = checked;
                            // A successful change sets both local switches to the master value and
                            // stores them, so turning push off also turns vibration and voice off.
                            vibrationSwitch.setChecked(checked);
                            EduYunClientApp.getInstance(NewMessagActivity.this).savePushVibrationSetting(checked);
                            voiceSwitch.setChecked(checked);
                            EduYunClientApp.getInstance(NewMessagActivity.this).savePushVoiceSetting(checked);
                            setEnable(bPush);
                        } else {
                            // Restore the switch from the cached bPush, undoing the user's toggle.
                            SetPushSwitch();
                            toastSetFails();
                        }
                    } else {
                        SetPushSwitch();
                        showMessage(result.getContent());
                    }
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // The local switches write straight into the static fields and app settings with no
            // server round trip.
            case R.id.setting_vibration_switch_button:
                vibPush = isChecked;
                EduYunClientApp.getInstance(this).savePushVibrationSetting(isChecked);
                break;
            case R.id.setting_voice_switch_button:
                voicePush = isChecked;
                EduYunClientApp.getInstance(this).savePushVoiceSetting(isChecked);
                break;
            // Only this switch contacts the server; its visible state is confirmed or rolled back
            // in the sub command 12 branch of onTecplisner.
            case R.id.setting_new_msg_switch_button://推送到服务器
                SetPush(isChecked);
                break;

        }
    }
}
