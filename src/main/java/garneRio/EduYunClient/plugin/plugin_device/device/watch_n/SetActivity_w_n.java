/*
 * Shows the settings screen for a watch-type device record passed in through the intent, and
 * drives the watch through remote requests. onCreate checks the record, then init builds the rows,
 * calls update to enable or disable them and calls getParam to load the switch state and today's
 * step count. Taps on rows either open other screens with the shared deviceData or, after a
 * confirm dialog, send shutdown, delete or unbind requests. Results from the bind and phone-number
 * screens, and a successful unbind, change deviceData in place and redraw through update.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceTelSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceNetUtils;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

/*
 * 手表设备设置
 */
public class SetActivity_w_n extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Record taken from the "device" extra. It is changed in place by onActivityResult and
     * UnbindDevice, and every child screen is handed this same object when it opens.
     */
    DeviceData deviceData;
    MRelativeLayout set_phone, set_remind, set_time, set_fence, set_wifi, set_health, set_model, set_modify_tel, set_close, set_delete_device;
    TextView healthText;
    RelativeLayout set_device_show;
    MRelativeLayout set_enable_close, set_release_bound;
    /**
     * Its change listener is removed around each setChecked done from code, so loading or
     * reverting the state does not call enableClose again.
     */
    Switch enableButton;
    /**
     * These codes tell the two screen results apart in onActivityResult.
     */
    private final int REQUEST_CODE_BING = 100, REQUEST_CODE_SET_TEL = 200;
    /**
     * Boxed so that null can mean "not loaded yet". It stays null until getParam succeeds, and
     * updateHealthStep draws nothing while it is null.
     */
    private Integer step_number;
    ImageView headImage;
    TextView nameText;
    TextView bindText;
    TextView bindLabelText;
    /**
     * Span colours for the step text, read in onCreate before getParam's callback can call
     * setHealthText.
     */
    int colorgray, colorOrange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_set_w_n);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a record nothing below can work, so the screen closes before any view is
        // touched.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // Only type 2 records are handled here. Any other type closes the screen.
        if (deviceData.type != 2) {
            showMessage("type error");
            finish();
            return;
        }
        Resources resources = getResources();
        colorgray = resources.getColor(R.color.app_text_color_hint);
        colorOrange = resources.getColor(R.color.app_common_color);
        init();
    }

    /**
     * Every view must be found before update runs, because update touches all of them. getParam
     * runs last and fills in remote state asynchronously.
     */
    private void init() {
        set_phone = (MRelativeLayout) findViewById(R.id.set_phone);
        InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, R.string.str_tel_number);
        set_remind = (MRelativeLayout) findViewById(R.id.set_remind);
        InitItem(set_remind, R.drawable.device_remind_n, R.drawable.device_remind_ngray, R.string.str_timed_remind);
        set_time = (MRelativeLayout) findViewById(R.id.set_time);
        InitItem(set_time, R.drawable.device_nodisturb_n, R.drawable.device_nodisturb_ngray, R.string.str_not_disturb_time);
        set_fence = (MRelativeLayout) findViewById(R.id.set_fence);
        InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
        set_health = (MRelativeLayout) findViewById(R.id.set_health);
        InitItem(set_health, R.drawable.device_health, R.drawable.device_healthgray, R.string.str_health_step);
        // Kept so that setHealthText can rewrite this row's label with the coloured step count.
        healthText = (TextView) set_health.findViewById(R.id.set_item_text);
        // No case in the click switch handles set_health, so the row only shows data and gets no
        // arrow.
        set_health.findViewById(R.id.set_item_arrow).setVisibility(View.GONE);
        set_wifi = (MRelativeLayout) findViewById(R.id.set_wifi);
        InitItem(set_wifi, R.drawable.device_wifi, R.drawable.device_wifigray, R.string.str_wifi_setting);
        set_model = (MRelativeLayout) findViewById(R.id.set_model);
        InitItem(set_model, R.drawable.device_remindtype, R.drawable.device_remindtypegray, R.string.str_remind_type);
        set_modify_tel = (MRelativeLayout) findViewById(R.id.set_modify_tel);
        InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, R.string.modify_device_tel_num);
        set_enable_close = (MRelativeLayout) findViewById(R.id.set_enable_close);
        enableButton = (Switch) findViewById(R.id.phone_enable_close_switch_button);
        // From here on, every user toggle sends a request through onCheckedChanged.
        enableButton.setOnCheckedChangeListener(this);
        set_close = (MRelativeLayout) findViewById(R.id.set_close);
        InitItem(set_close, R.drawable.device_falloffalarm, R.drawable.device_falloffalarmgray, R.string.force_watch_shutdown);
        // Tapping this row opens a confirm dialog, not a screen, so its arrow is hidden.
        set_close.findViewById(R.id.set_item_arrow).setVisibility(View.GONE);
        set_release_bound = (MRelativeLayout) findViewById(R.id.set_release_bound);
        // This row does not go through InitItem because update sets its label from the binding
        // state.
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        headImage = findViewById(R.id.image_head);
        nameText = findViewById(R.id.text_name);
        bindLabelText = findViewById(R.id.set_release_bound_);
        bindText = findViewById(R.id.text_bind);
        set_device_show = findViewById(R.id.set_device_show);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device = (MRelativeLayout) findViewById(R.id.set_delete_device);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);
        update();
        getParam();
    }

    /**
     * Wires the shared click listener and gives the row's text a left icon that switches to the
     * gray drawable in the not-enabled state. The first state spec that matches wins, so the order
     * of addState calls matters.
     */
    private void InitItem(MRelativeLayout item, int src, int grayscr, int text) {
        item.setOnClickListener(mUnDoubleClickListener);
        StateListDrawable statedr = new StateListDrawable();
        statedr.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(src));
        statedr.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(grayscr));
        // The empty spec matches any state, so it must stay last or it would hide the two specs
        // above it.
        statedr.addState(new int[]{}, getResources().getDrawable(src));
        TextView textView = (TextView) item.findViewById(R.id.set_item_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(statedr, null, null, null);
        textView.setText(text);
    }

    /**
     * Applies two separate rules. Unbind and delete depend only on status, while the other
     * settings also need a bound child and a nonzero main_user. It then redraws the step text and
     * the binding header. It is called from init, after a bind result and after an unbind.
     */
    private void update() {
        if (deviceData.status == 4) {//设备关机时，不允许取消绑定，删除
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        } else {
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        // Example: status 1, bind_child_uid 5, main_user 0 disables every setting row below, while
        // unbind and delete stay enabled through the block above.
        if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {//设备已绑定才可以
            set_phone.setEnabled(false);
            set_remind.setEnabled(false);
            set_time.setEnabled(false);
            set_fence.setEnabled(false);
            set_health.setEnabled(false);
            set_wifi.setEnabled(false);
            set_model.setEnabled(false);
            set_modify_tel.setEnabled(false);
            set_enable_close.setEnabled(false);
            set_close.setEnabled(false);
        } else {
            set_phone.setEnabled(true);
            set_remind.setEnabled(true);
            set_time.setEnabled(true);
            set_fence.setEnabled(true);
            set_health.setEnabled(true);
            set_wifi.setEnabled(true);
            set_model.setEnabled(true);
            set_modify_tel.setEnabled(true);
            set_enable_close.setEnabled(true);
            set_close.setEnabled(true);
        }
        // The step colours depend on the same enabled condition, so they are redrawn each time it
        // may have changed.
        updateHealthStep();
        // When unbound, the header shows only the not-bound text and the row's tap opens
        // ChildrenActivity. When bound, it shows the child's thumbnail and name.
        if (deviceData.bind_child_uid == 0) {
            bindLabelText.setText(R.string.str_not_bind);
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        } else {
            bindLabelText.setText(R.string.str_release_bind);
            headImage.setVisibility(View.VISIBLE);
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage, FileCacheForImage.Options.getDefaultHeadOptions(this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    /**
     * The disabled test must match the condition in update, or the step colours would disagree
     * with the row's enabled state.
     */
    private void updateHealthStep() {
        if (step_number == null) {
            return;
        }
        setHealthText(deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0);
    }

    /**
     * Formats the label with the step count and finds the number with indexOf. It then colours
     * from one character before the number to the end: all gray when disabled, otherwise gray,
     * then orange up to the last character, then gray. Example: a 16-character label with "1234"
     * at index 10 gives gray 9–10, orange 10–15 and gray 15–16.
     */
    private void setHealthText(boolean isDisable) {
        String number = String.valueOf(step_number);
        String label = getString(R.string.health_step_with_count, step_number);
        int start = label.indexOf(number);
        int end = label.length();
        SpannableString spannableString = new SpannableString(label);
        if (isDisable) {
            spannableString.setSpan(new ForegroundColorSpan(colorgray), start - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(new ForegroundColorSpan(colorgray), start - 1, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(colorOrange), start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(colorgray), end - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        healthText.setText(spannableString);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_watch_setting);
    }

    /**
     * Sends row taps by view id. Every child screen receives the current deviceData under the key
     * "device".
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.set_phone://号码设置
                        startActivity(new Intent(SetActivity_w_n.this, TelSetNActivity.class).putExtra("device", deviceData));
                        break;
                    case R.id.set_remind://定时提醒设置
                        startActivity(new Intent(SetActivity_w_n.this, ScheduleActivity.class).putExtra("device", deviceData));
                        break;
                    case R.id.set_time://免打扰时间
                        startActivity(new Intent(SetActivity_w_n.this, NoDisturbActivity.class).putExtra("device", deviceData));
                        break;
                    case R.id.set_fence://电子围栏
                        Intent fence = new Intent(SetActivity_w_n.this, FenceActivity.class);
                        fence.putExtra("device", deviceData);
                        startActivity(fence);
                        break;
                    case R.id.set_wifi://wifi配置
                        startActivity(new Intent(SetActivity_w_n.this, WatchWifiActivity.class).putExtra("device", deviceData));
                        break;
                    case R.id.set_model://提醒模式
                        Intent model = new Intent(SetActivity_w_n.this, RemindTypeActivity.class);
                        model.putExtra("device", deviceData);
                        startActivity(model);
                        break;
                    case R.id.set_modify_tel://修改设备手机号
                        Intent tel = new Intent(SetActivity_w_n.this, DeviceTelSetActivity.class);
                        tel.putExtra("device", deviceData);
                        // Only this launch and the bind launch wait for a result. onActivityResult
                        // copies their outcome into deviceData.
                        startActivityForResult(tel, REQUEST_CODE_SET_TEL);
                        break;
                    case R.id.set_close://强制关机
                        // closeDevice runs only when the user confirms.
                        CommonDialog.Build(SetActivity_w_n.this).setTitle(false).setMessage(getString(R.string.tips_force_watch_shutdown)).setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeDevice();
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_delete_device://删除设备
                        CommonDialog.Build(SetActivity_w_n.this).setTitle(getString(R.string.device_delete)).setMessage(getString(R.string.tips_sure_del_device)).setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DeleteDevice();
                            }
                        }).showconfirm();
                        break;
                    case R.id.set_release_bound: {//绑定或解除绑定
                        // The same row binds when no child is bound and unbinds otherwise, which
                        // matches the label set in update.
                        if (deviceData.bind_child_uid == 0) {
                            Intent bind = new Intent(SetActivity_w_n.this, ChildrenActivity.class);
                            bind.putExtra("device", deviceData);
                            bind.putExtra("tab", true);
                            startActivityForResult(bind, REQUEST_CODE_BING);
                        } else {
                            CommonDialog.Build(SetActivity_w_n.this).setTitle(false).setTitle(getString(R.string.str_release_bind)).setMessage(getString(R.string.tips_sure_release_bind)).setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UnbindDevice();
                                }
                            }).showconfirm();
                        }
                    }
                    break;
                    case R.id.set_device_show: {//查看手表详情
                        // The callback dismisses the loader on both paths before it either shows
                        // the message or opens the detail screen.
                        showLoad();
                        DeviceInfo.getDeviceInfo(SetActivity_w_n.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo info, String message) {
                                dismissLoad();
                                // A null info means the lookup failed, and message carries the
                                // reason.
                                if (info == null) {
                                    showMessage(message);
                                    return;
                                }
                                startActivity(new Intent(SetActivity_w_n.this, DeviceInfoActivity.class).putExtra("info", info).putExtra("show", true));
                            }
                        });
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves deviceData untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_SET_TEL: {
                if (data == null) break;
                String tel = data.getStringExtra("tel");
                if (tel != null) {
                    // Only the field changes, with no redraw, because no view on this screen shows
                    // the device number.
                    deviceData.tel = tel;
                }
                break;
            }
            case REQUEST_CODE_BING: {
                if (data == null) break;
                // The bind screen returns the chosen child under the key "love". Without it
                // nothing is copied.
                ChildBean item = data.getParcelableExtra("love");
                if (item == null) break;
                deviceData.bind_child_uid = item.uid_child;
                deviceData.bind_child_name = item.real_name;
                deviceData.img = item.img;
                deviceData.img_thumbnail = item.img_thumbnail;
                // bind_child_uid is now nonzero, so update enables the settings, if status and
                // main_user allow, and shows the child in the header.
                update();
                break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This runs only for user toggles, because every setChecked from code detaches this
        // listener first.
        enableClose(isChecked);
    }

    /**
     * 手表禁用和开启
     */
    private void enableClose(final boolean isChecked) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei", deviceData.imei);
            obj.put("tel", BaseData.getInstance(this).tel);
            obj.put("status", isChecked ? 1 : 0);
            showLoad();
            mHostInterface.startTcp(this, 7, 85, obj.toString(), isChecked, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultObj = new JSONObject(result.getContent());
                            if (resultObj.optInt("retcode") == 1) {
                                toastSetSuccess();
                            } else {
                                // The listener is detached so that reverting does not fire another
                                // request.
                                enableButton.setOnCheckedChangeListener(null);
                                // Sets the opposite of the requested value. Example: the user
                                // turned the switch on (true), the server refused, so the switch
                                // goes back to false.
                                enableButton.setChecked((boolean) result.getExtend() ? false : true);
                                enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);
                                // A missing or null retmsg falls back to the generic failure
                                // toast.
                                if (resultObj.isNull("retmsg")) {
                                    toastSaveFail();
                                } else {
                                    showMessage(resultObj.getString("retmsg"));
                                }
                            }
                        } catch (Exception e) {
                            // If parsing fails, the switch keeps the user's value and no message
                            // is shown.
                            e.printStackTrace();
                        }
                    } else {
                        enableButton.setOnCheckedChangeListener(null);
                        enableButton.setChecked(!(boolean) result.getExtend());
                        enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手表参数状态
     */
    private void getParam() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 86, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultObj = new JSONObject(result.getContent());
                            // The listener is detached so that loading the state does not echo it
                            // back to the watch.
                            enableButton.setOnCheckedChangeListener(null);
                            enableButton.setChecked(resultObj.optInt("status") == 1);
                            enableButton.setOnCheckedChangeListener(SetActivity_w_n.this);

                            // Once step_number is set, updateHealthStep stops returning early and
                            // draws the count.
                            step_number = resultObj.optInt("today_step");
                            updateHealthStep();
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
     * 手表强制关机
     */
    private void closeDevice() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("imei", deviceData.imei);
            obj.put("tel", BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 84, obj.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject resultObj = new JSONObject(result.getContent());
                            // getString throws when retmsg is missing. The catch below then leaves
                            // the user with no message.
                            showMessage(resultObj.getString("retmsg"));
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
     * 删除设备
     */
    private void DeleteDevice() {
        showLoad();
        DeviceNetUtils.requestDelDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                if (isSuccess) {
                    finish();
                } else {
                    dismissLoad();
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * 解绑
     */
    private void UnbindDevice() {
        showLoad();
        DeviceNetUtils.requestUnbindDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean isSuccess, String msg) {
                dismissLoad();
                if (isSuccess) {
                    showMessage(R.string.tips_release_bind_success);
                    deviceData.bind_child_uid = 0;
                    update();
                } else {
                    showMessage(msg);
                }
            }
        });
    }
}
