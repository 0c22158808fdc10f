/*
 * Shows and changes a device's remind pattern and volume. onCreate finds the two radio groups,
 * getParam fetches the stored values into the nullable volume and pattern fields, and setData
 * checks the matching radio buttons once both are known. Saving reads the groups back through
 * getType and getVolume. If they equal the loaded values, the screen closes without a request;
 * otherwise set sends them.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioGroup;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class RemindTypeActivity extends BaseTitleActivity {
    DeviceData deviceData;
    RadioGroup typeGroup;
    RadioGroup volumeGroup;

    /**
     * Boxed so that null means not loaded yet. They stay null if the load fails, which makes every
     * save send a request.
     */
    Integer volume = null, pattern = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_type);

        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }

        init();
        getParam();
    }

    private void init() {
        typeGroup = findViewById(R.id.type_group);
        volumeGroup = findViewById(R.id.volume_group);
    }

    private void setData() {
        // Does nothing until both values are present.
        if (pattern == null || volume == null)
            return;
        // An unknown pattern displays as voice plus vibrate, matching the fallback of 3 in
        // getParam.
        switch (pattern) {
            case 2:
                typeGroup.check(R.id.type_vibrate);
                break;
            case 1:
                typeGroup.check(R.id.type_voice);
                break;
            case 3:
            default:
                typeGroup.check(R.id.type_voice_vibrate);
                break;
        }

        // An unknown volume displays as level 2. A loaded 1 therefore reads back as 2, counts as
        // changed and is sent on save.
        switch (volume) {
            case 6:
                volumeGroup.check(R.id.volume_max);
                break;
            case 5:
                volumeGroup.check(R.id.volume_5);
                break;
            case 4:
                volumeGroup.check(R.id.volume_4);
                break;
            case 3:
                volumeGroup.check(R.id.volume_3);
                break;
            case 2:
            default:
                volumeGroup.check(R.id.volume_2);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_remind_type);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        int p_type = getType(); // 1声音，2震动，3声音+震动
        int p_volume = getVolume();
        // The null checks come first because comparing a null Integer with an int would unbox it
        // and throw.
        if (volume != null && volume == p_volume && pattern != null && pattern == p_type) {  //没有变化
            toastSaveSuccess();
            finish();
            return;
        }
        set(p_type, p_volume);
    }

    private void getParam() {
        try {
            JSONObject send = new JSONObject();
            send.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(RemindTypeActivity.this, 7, 81, send.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jb = new JSONObject(result.getContent());
                            // A missing or non-numeric volume loads as 6.
                            volume = jb.optInt("volume", 6);
                            // The pattern arrives as a string; null or non-numeric text becomes 3.
                            if (jb.isNull("pattern"))
                                pattern = 3;
                            else {
                                String type = jb.getString("pattern");
                                try {
                                    pattern = Integer.parseInt(type);
                                } catch (Exception e) {
                                    pattern = 3;
                                }
                            }
                            setData();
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

    /**
     * The volume parameter shadows the field of the same name, so the picked value is sent, not
     * the loaded one. The loaded fields are not updated here.
     */
    private void set(int type, int volume) {
        // imei、tel、volume、pattern
        try {
            JSONObject send = new JSONObject();
            send.put("imei", deviceData.imei);
            send.put("tel", BaseData.getInstance(this).tel);
            send.put("volume", volume);
            // Sent as a string, the same form getParam reads back.
            send.put("pattern", String.valueOf(type));

            showLoad();
            mHostInterface.startTcp(RemindTypeActivity.this, 7, 80, send.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jb = new JSONObject(result.getContent());
                            // Success is retcode 1, and then the screen closes. Otherwise retmsg,
                            // or a generic failure text when it is null, is shown.
                            if (jb.optInt("retcode") == 1) {
                                toastSaveSuccess();
                                finish();
                            } else {
                                String error = jb.isNull("retmsg") ? getString(R.string.str_save_fail) : jb.getString("retmsg");
                                showMessage(error);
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

    /**
     * 1-声音，2-震动，3-声音+震动
     *
     * @return int
     */
    private int getType() {
        // With no button checked the id is -1, which falls to the default and gives 3.
        switch (typeGroup.getCheckedRadioButtonId()) {
            case R.id.type_voice:
                return 1;
            case R.id.type_vibrate:
                return 2;
            case R.id.type_voice_vibrate:
            default:
                return 3;
        }
    }

    /**
     * Volume levels 2–6 map one-to-one to the buttons. With no button checked, the result is 6.
     */
    private int getVolume() {
        switch (volumeGroup.getCheckedRadioButtonId()) {
            case R.id.volume_5:
                return 5;
            case R.id.volume_4:
                return 4;
            case R.id.volume_3:
                return 3;
            case R.id.volume_2:
                return 2;
            case R.id.volume_max:
            default:
                return 6;
        }
    }
}
