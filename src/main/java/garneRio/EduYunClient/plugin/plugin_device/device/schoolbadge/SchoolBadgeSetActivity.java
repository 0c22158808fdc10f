/*
 * Settings screen for one device, received as the parcelable "device" extra; it closes at once if
 * that extra is missing or its type is not 4. update() sets which action rows are enabled and what
 * the bound-child header shows, using only deviceData's status, bind_child_uid and main_user. It
 * runs after init and again whenever binding changes. A separately fetched DeviceEntity supplies
 * the phone, vibration and fence-alert values; it is fetched on create and again on onRestart.
 * Confirmed device commands go out as TCP command 28 with a numeric sub-code, while delete, unbind
 * and the device-info lookup go through helper classes that report back by callback.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceTelSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.DeviceEntity;
import garneRio.EduYunClient.plugin.plugin_device.device.entity.intentdata.PhoneNumberIntentData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceNetUtils;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

public class SchoolBadgeSetActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Device record from the launching intent. Its fields are changed in place after binding,
     * unbinding and editing the watch number, and it is passed on as the "device" extra to the
     * fence, tel-set and children screens.
     */
    DeviceData deviceData;
    MRelativeLayout set_release_bound;//解绑
    RelativeLayout set_device_show;//设备清单
    MRelativeLayout set_delete_device;//删除设备
    TextView bindLabelText;
    ImageView headImage;
    TextView nameText;//设备绑定儿童姓名
    TextView bindText;//绑定或解绑

    MRelativeLayout set_phone;//电话本
    MRelativeLayout set_zhengdong;//震动
    MRelativeLayout set_fence;//电子围栏
    MRelativeLayout set_record;//设备录音
    MRelativeLayout set_restart;//重启设备
    MRelativeLayout set_modify_tel;//修改手表本机号码
    MRelativeLayout set_close;//关机
    MRelativeLayout set_find;//寻找手表

    /**
     * Checked only when the loaded deviceEntity.fencealert equals 1; any other value, including a
     * failed load, leaves or sets it unchecked.
     */
    Switch stateButton;//电子围栏提醒

    /**
     * Request codes for the children picker and the tel-edit screen; onActivityResult switches on
     * them to decide which extra to read back.
     */
    private final int REQUEST_CODE_BING = 100;
    private final int REQUEST_CODE_SET_TEL  = 200;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_badge_set);
        deviceData = getIntent().getParcelableExtra("device");
        // A missing extra or an unsupported type ends the screen before getDeviceInfo and init
        // run, so neither ever sees a null or wrong-type deviceData.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        if(deviceData.type != 4){
            showMessage("no support");
            finish();
            return;
        }
        // Starts loading deviceEntity. Until the callback replaces it, the phone and vibration
        // actions read their numbers and level from the default-constructed entity.
        getDeviceInfo();
        init();
    }

    /**
     * Looks up every view, attaches the shared no-double-click listener and builds each action
     * row's icon and label. It must run before update(), which reads all of these fields, so
     * update() is called as the last step here.
     */
    private void init(){
        set_release_bound = (MRelativeLayout)findViewById(R.id.set_release_bound);
        set_device_show = (RelativeLayout)findViewById(R.id.set_device_show);
        set_delete_device = (MRelativeLayout)findViewById(R.id.set_delete_device);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);
        bindLabelText = (TextView)findViewById(R.id.set_release_bound_);
        headImage = (ImageView)findViewById(R.id.image_head);
        nameText = (TextView)findViewById(R.id.text_name);
        bindText = (TextView)findViewById(R.id.text_bind);

        set_phone = (MRelativeLayout)findViewById(R.id.set_phone);
        InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, R.string.str_tel_number);

        set_zhengdong = (MRelativeLayout)findViewById(R.id.set_zhengdong);
        InitItem(set_zhengdong, R.drawable.vibration, R.drawable.vibration_gray, R.string.str_vibration_sensitivity);

        set_fence = (MRelativeLayout)findViewById(R.id.set_fence);
        InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
        // Hides the set_state row, but stateButton is still looked up and its checked state is
        // still set whenever device info loads.
        findViewById(R.id.set_state).setVisibility(View.GONE);
        stateButton = (Switch)findViewById(R.id.phone_state_switch_button);
        stateButton.setOnCheckedChangeListener(this);

        set_record = (MRelativeLayout)findViewById(R.id.set_record);
        InitItem(set_record, R.drawable.record, R.drawable.record_gray, R.string.str_device_record);

        set_restart = (MRelativeLayout)findViewById(R.id.set_restart);
        InitItem(set_restart, R.drawable.restart, R.drawable.restart_gray, R.string.str_restart_device);

        set_modify_tel = (MRelativeLayout)findViewById(R.id.set_modify_tel);
        InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, R.string.modify_device_tel_num);

        set_close = (MRelativeLayout)findViewById(R.id.set_close);
        InitItem(set_close, R.drawable.device_remoteshutdown, R.drawable.device_remoteshutdowngray, R.string.force_device_shutdown);

        set_find = (MRelativeLayout)findViewById(R.id.set_find);
        InitItem(set_find, R.drawable.find_green, R.drawable.find_gray, R.string.str_find_device);
        update();
    }

    /**
     * Gives a row the shared click listener and a left icon that follows its enabled flag: resId
     * while enabled, grayId while disabled. For example, when update() disables set_phone, its
     * label shows device_callgray. The text view is looked up inside the row as set_item_text, so
     * every row layout must contain that id.
     */
    private void InitItem(MRelativeLayout mRelativeLayout, int resId, int grayId, int strId){
        mRelativeLayout.setOnClickListener(mUnDoubleClickListener);
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(resId));//默认(use light color)
        sd.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(grayId));//灰色
        // StateListDrawable uses the first entry whose state set matches, and an empty set matches
        // anything. This fallback must therefore stay last, or it would hide the gray icon.
        sd.addState(new int[]{}, getResources().getDrawable(resId));//默认
        TextView itemText = (TextView) mRelativeLayout.findViewById(R.id.set_item_text);
        itemText.setCompoundDrawablesWithIntrinsicBounds(sd, null, null, null);
        itemText.setText(strId);
    }

    /**
     * Recomputes enabled flags and the header from deviceData alone. Status 4 disables unbind and
     * delete. Status 4, no bound child (uid 0) or main_user 0 disables all eight device actions.
     * Example: status 1, bind_child_uid 0, main_user 1 keeps unbind and delete enabled, disables
     * every action, and shows the not-bound label.
     */
    private void update() {
        if (deviceData.status == 4) {//拉黑
            //无法解绑
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        }else{
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        //拉黑或者未绑定或者非主用户
        if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user ==0) {
            set_phone.setEnabled(false);
            set_zhengdong.setEnabled(false);
            set_fence.setEnabled(false);
            set_record.setEnabled(false);
            set_restart.setEnabled(false);
            set_modify_tel.setEnabled(false);
            set_close.setEnabled(false);
            set_find.setEnabled(false);
        }else{
            set_phone.setEnabled(true);
            set_zhengdong.setEnabled(true);
            set_fence.setEnabled(true);
            set_record.setEnabled(true);
            set_restart.setEnabled(true);
            set_modify_tel.setEnabled(true);
            set_close.setEnabled(true);
            set_find.setEnabled(true);
        }
        // While unbound, the release-bound row stays enabled and is relabelled, because its click
        // then opens the children picker to bind a child.
        if (deviceData.bind_child_uid == 0){//未绑定
            bindLabelText.setText(R.string.str_not_bind);
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        }else{
            //已绑定
            bindLabelText.setText(R.string.str_release_bind);
            headImage.setVisibility(View.VISIBLE);
            // Loads the head image from img_thumbnail, falling back to the default head options
            // supplied for this activity.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage, FileCacheForImage.Options.getDefaultHeadOptions(SchoolBadgeSetActivity.this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.gsm_badge_setting);
    }

    /**
     * Returns the handler that serves every row registered with mUnDoubleClickListener,
     * dispatching on the clicked view's id.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.set_phone:
                        // Numbers, counts and vibration level come from deviceEntity, so this
                        // screen receives whatever the last successful fetch returned, or the
                        // defaults if none has succeeded yet.
                        PhoneNumberIntentData phoneNumberIntentData = new PhoneNumberIntentData();
                        phoneNumberIntentData.imei = deviceData.imei;
                        phoneNumberIntentData.sos1 = deviceEntity.sos1;
                        phoneNumberIntentData.sos2 = deviceEntity.sos2;
                        phoneNumberIntentData.sos3 = deviceEntity.sos3;
                        phoneNumberIntentData.center = deviceEntity.center;
                        phoneNumberIntentData.sos_count = deviceEntity.sos_count;
                        phoneNumberIntentData.center_count = deviceEntity.center_count;
                        phoneNumberIntentData.viberate = deviceEntity.viberate;
                        Intent intent = new Intent(SchoolBadgeSetActivity.this, SetPhoneNumberActivity.class);
                        intent.putExtra("IntentData", phoneNumberIntentData);
                        startActivity(intent);
                        break;
                    case R.id.set_zhengdong:
                        // Only the vibration level and imei are filled in; the other
                        // PhoneNumberIntentData fields keep their defaults.
                        PhoneNumberIntentData intentData = new PhoneNumberIntentData();
                        intentData.viberate = deviceEntity.viberate;
                        intentData.imei = deviceData.imei;
                        intent = new Intent(SchoolBadgeSetActivity.this, SetViberateActivity.class);
                        intent.putExtra("IntentData", intentData);
                        startActivity(intent);
                        break;
                    case R.id.set_fence:
                        intent = new Intent(SchoolBadgeSetActivity.this, FenceActivity.class);
                        intent.putExtra("device", deviceData);
                        startActivity(intent);
                        break;
                    case R.id.set_record:
                        // Each confirmed command maps to a sub-code of command 28: recording 6,
                        // restart 7, shutdown 8, find 9. All are sent through setSchoolBadge,
                        // which shows the outcome as a toast message.
                        CommonDialog.Build(SchoolBadgeSetActivity.this)
                                .setTitle(getString(R.string.str_device_record))
                                .setMessage(getString(R.string.tips_open_device_record))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSchoolBadge(6);
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.set_restart:
                        CommonDialog.Build(SchoolBadgeSetActivity.this)
                                .setTitle(getString(R.string.str_restart_device))
                                .setMessage(getString(R.string.tips_sure_restart_device))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSchoolBadge(7);
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.set_modify_tel://修改手表本机号码
                        Intent setTelIntent = new Intent(SchoolBadgeSetActivity.this, DeviceTelSetActivity.class);
                        setTelIntent.putExtra("device", deviceData);
                        // The tel-edit screen returns the new number under "tel", which
                        // onActivityResult stores into deviceData.tel.
                        startActivityForResult(setTelIntent, REQUEST_CODE_SET_TEL);
                        break;
                    case R.id.set_close:
                        CommonDialog.Build(SchoolBadgeSetActivity.this)
                                .setTitle(getString(R.string.force_device_shutdown))
                                .setMessage(getString(R.string.tips_force_device_shutdown))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSchoolBadge(8);
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.set_find:
                        CommonDialog.Build(SchoolBadgeSetActivity.this)
                                .setTitle(getString(R.string.str_find_device))
                                .setMessage(getString(R.string.tips_find_device))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setSchoolBadge(9);
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.set_delete_device://删除设备按钮
                        CommonDialog.Build(SchoolBadgeSetActivity.this)
                                .setTitle(getString(R.string.device_delete))
                                .setMessage(getString(R.string.tips_sure_del_device))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DeleteDevice();
                                    }
                                })
                                .showconfirm();
                        break;
                    case R.id.set_release_bound://解绑按钮
                        // With no child bound, this row starts binding: the children list opens
                        // with tab=true and returns the chosen child under "love". With a child
                        // bound, it confirms and then unbinds.
                        if (deviceData.bind_child_uid == 0){
                            Intent intent1 = new Intent(SchoolBadgeSetActivity.this, ChildrenActivity.class);
                            intent1.putExtra("device", deviceData);
                            intent1.putExtra("tab", true);
                            startActivityForResult(intent1, REQUEST_CODE_BING);
                        }else{
                            CommonDialog.Build(SchoolBadgeSetActivity.this)
                                    .setTitle(false)
                                    .setTitle(getString(R.string.str_release_bind))
                                    .setMessage(getString(R.string.tips_sure_release_bind))
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UnbindDevice();
                                        }
                                    })
                                    .showconfirm();
                        }
                        break;
                    case R.id.set_device_show://设备清单
                        // The loading indicator stays up until the DeviceInfo callback. If info is
                        // null, the reason is shown instead of opening the detail screen with
                        // show=true.
                        showLoad();
                        DeviceInfo.getDeviceInfo(SchoolBadgeSetActivity.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo info, String reason) {
                                dismissLoad();
                                if (info == null) {
                                    showMessage(reason);
                                    return;
                                }
                                Intent intent = new Intent(SchoolBadgeSetActivity.this, DeviceInfoActivity.class);
                                intent.putExtra("info", info);
                                intent.putExtra("show", true);
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. A returned child updates deviceData's child
        // uid, name and images, then update() refreshes the header and re-enables the actions. A
        // returned tel only updates deviceData, since no view here shows it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING:
                    if (data != null) {
                        ChildBean child = data.getParcelableExtra("love");
                        if (child != null) {
                            deviceData.bind_child_uid = child.uid_child;
                            deviceData.bind_child_name = child.real_name;
                            deviceData.img = child.img;
                            deviceData.img_thumbnail = child.img_thumbnail;
                            update();
                        }
                    }
                    break;
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {
                        String tel = data.getStringExtra("tel");
                        if (tel != null) {
                            deviceData.tel = tel;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Starts as a default instance and is replaced whole by each successful getDeviceInfo
     * callback; a failed fetch keeps the previous object.
     */
    DeviceEntity deviceEntity = new DeviceEntity();

    /**
     * On success the activity finishes straight away without dismissing the loading indicator. On
     * failure it dismisses the indicator and shows the message from the request.
     */
    private void DeleteDevice() {
        showLoad();
        DeviceNetUtils.requestDelDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean success, String msg) {
                if (success) {
                    finish();
                } else {
                    dismissLoad();
                    showMessage(msg);
                }
            }
        });
    }

    /**
     * A successful unbind resets only bind_child_uid to 0. update() keys both the header and the
     * disabled actions off that field, so the old name and image fields are left in place but not
     * shown.
     */
    private void UnbindDevice() {
        showLoad();
        DeviceNetUtils.requestUnbindDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean success, String msg) {
                dismissLoad();
                if (success) {
                    showMessage(R.string.tips_release_bind_success);
                    deviceData.bind_child_uid = 0;
                    update();
                } else {
                    showMessage(msg);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getDeviceInfo();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Loads the device's settings by imei. On failure only the reason is shown, and deviceEntity
     * and the switch keep their earlier state.
     */
    private void getDeviceInfo() {
        DeviceEntity.getDeviceInfo(this, deviceData.imei, new DeviceEntity.onDeviceInfoListener() {
            @Override
            public void onDeviceInfo(DeviceEntity deviceEntity, String reason) {
                if (deviceEntity == null){
                    showMessage(reason);
                    return;
                }
                SchoolBadgeSetActivity.this.deviceEntity = deviceEntity;
                if (SchoolBadgeSetActivity.this.deviceEntity.fencealert == 1) {
                    stateButton.setChecked(true);
                } else {
                    stateButton.setChecked(false);
                }
            }
        });
    }

    /**
     * Sends one command under 28 with only the imei, taken from deviceData. No loading indicator
     * is shown.
     */
    private void setSchoolBadge(int state) {
        try {
            JSONObject jsonrq = new JSONObject();
            jsonrq.put("imei", deviceData.imei);
            // Fetches the host interface here rather than using a field. The sub-code in state
            // travels alongside command 28, and the JSON body carries only the imei.
            HostImpl.getHostInterface(this).startTcp(SchoolBadgeSetActivity.this, 28, state, jsonrq.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // A transport failure shows its content. Otherwise a non-empty "reason" is
                    // shown instead of checking "res", and only res 1 shows success. Example:
                    // {"res":1} shows the success tip, and {"res":0} shows the fail tip.
                    if (!result.isSuccessed()) {
                        showMessage(result.getContent());
                    } else {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            if (!TextUtils.isEmpty(json.optString("reason"))) {
                                showMessage(json.optString("reason"));
                            } else {
                                if (json.optInt("res") == 1) {
                                    showMessage(R.string.tips_operate_success);
                                } else {
                                    showMessage(R.string.tips_operate_fail);
                                }
                            }
                        } catch (JSONException e) {
                            // An unparsable reply is only logged, so the user sees no message.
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
