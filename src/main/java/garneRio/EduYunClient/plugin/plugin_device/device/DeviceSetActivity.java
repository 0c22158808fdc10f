/*
 * Shows the settings screen for one device, which arrives in the launching intent under "device".
 * The device type picks the title and which setting rows are shown. update() then enables or
 * disables those rows from the device's status, bound child and main-user fields, and fills the
 * bound-child header. Tapping a row opens a per-feature screen with the same DeviceData, or a
 * confirm dialog that sends the unbind, delete or remote shutdown request. Results from the bind,
 * phone-number and bell-mode screens come back through onActivityResult, are written into
 * deviceData or model, and then redrawn. For types 1 and 6, a switch mirrors a hands-free state
 * read over TCP and sends user changes back.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.alarm.AlarmActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.bind.DeviceInfoActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.buddy.BuddyActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.clock.ClockActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.FenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.silence.SilenceActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.card.TelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceNetUtils;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.ModelActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.RemindActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_c.TelSetCActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.MRelativeLayout;

/**
 * 设备设置
 */
public class DeviceSetActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Row that either starts binding a child or asks to release the binding, depending on
     * bind_child_uid; update() disables it only when status is 4.
     */
    MRelativeLayout set_release_bound;
    TextView bindLabelText;//解除绑定、未绑定
    ImageView headImage;//孩子头像
    TextView nameText;//孩子姓名
    TextView bindText;//未绑定
    MRelativeLayout set_phone;//电话号码
    MRelativeLayout set_fence;//电子围栏
    MRelativeLayout set_time;//定时静音
    MRelativeLayout set_clock;//闹钟提醒
    MRelativeLayout set_alarm;//掉落报警
    MRelativeLayout set_buddy;//摇一摇结友
    MRelativeLayout set_modify_tel;//修改号码
    MRelativeLayout set_close;//远程关机
    MRelativeLayout set_delete_device;//删除设备
    /**
     * Hands-free switch, looked up only for types 1 and 6; for every other type it stays null, so
     * each TCP callback checks it before touching it.
     */
    Switch stateButton;

    MRelativeLayout set_remind;//定时提醒
    MRelativeLayout set_model;//铃声振动
    /**
     * Extra text inside the bell-mode row that shows the current mode; it is only assigned for
     * type 8, and otherwise setModel finds it null and does nothing.
     */
    TextView modelText;
    MRelativeLayout set_state;//通话状态

    RelativeLayout set_device_show;//显示设备信息

    /**
     * Device read from the intent and shared by every handler; it is passed on to each child
     * screen and changed in place by onActivityResult and UnbindDevice before update() redraws.
     */
    DeviceData deviceData;

    /**
     * Bell/vibration mode of a type 8 watch; null until getModel_watch_c gets an answer or
     * ModelActivity returns one.
     */
    ModelData_watch_C model;

    /**
     * Reads the device and builds the screen; every other method depends on deviceData being set
     * here.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_device_set);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device there is nothing to configure, so the screen closes and returns before
        // init(), which would dereference deviceData on its first switch.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    private void init() {
        // These three rows and the header views are looked up for every device type because
        // update() touches them in all cases.
        set_release_bound = findViewById(R.id.set_release_bound);
        set_device_show = findViewById(R.id.set_device_show);
        set_delete_device = findViewById(R.id.set_delete_device);
        set_release_bound.setOnClickListener(mUnDoubleClickListener);
        set_device_show.setOnClickListener(mUnDoubleClickListener);
        set_delete_device.setOnClickListener(mUnDoubleClickListener);

        bindLabelText = findViewById(R.id.set_release_bound_);
        headImage = findViewById(R.id.image_head);
        nameText = findViewById(R.id.text_name);
        bindText = findViewById(R.id.text_bind);

        // Each branch finds the rows its type uses, styles and wires them through InitItem, hides
        // the rest, then calls update(); hidden rows never get a click listener.
        switch (deviceData.type) {
            case 1:
            case 6://学生卡
                setTitleMiddle(R.string.student_card_setting);
                set_phone = findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, R.string.str_tel_number);
                set_fence = findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
                set_time = findViewById(R.id.set_time);
                InitItem(set_time, R.drawable.device_nodisturb, R.drawable.device_nodisturbgray, R.string.str_not_disturb_time);
                set_clock = findViewById(R.id.set_clock);
                InitItem(set_clock, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, R.string.str_alarm_clock);
                set_alarm = findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy = findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, R.string.modify_device_tel_num);
                set_close = findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);

                // The state row gets no InitItem; only the switch inside it reacts. The listener
                // is attached before getPhoneCount so user toggles reach onCheckedChanged, and
                // getPhoneCount detaches it while it applies the fetched state.
                set_state = findViewById(R.id.set_state);
                stateButton = findViewById(R.id.phone_state_switch_button);
                stateButton.setOnCheckedChangeListener(this);
                getPhoneCount();
                update();
                break;
            case 3://手表
                setTitleMiddle(R.string.str_watch_setting);
                set_phone = findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, R.string.str_tel_number);
                set_fence = findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
                set_time = findViewById(R.id.set_time);
                InitItem(set_time, R.drawable.device_nodisturb, R.drawable.device_nodisturbgray, R.string.str_not_disturb_time);
                set_clock = findViewById(R.id.set_clock);
                InitItem(set_clock, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, R.string.str_alarm_clock);
                set_alarm = findViewById(R.id.set_alarm);
                InitItem(set_alarm, R.drawable.device_falloffalarm, R.drawable.device_falloffalarmgray, R.string.str_shedding_alarm);
                set_buddy = findViewById(R.id.set_buddy);
                InitItem(set_buddy, R.drawable.device_shake, R.drawable.device_shakegray, R.string.shake_partners);
                set_remind = findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, R.string.modify_device_tel_num);
                set_close = findViewById(R.id.set_close);
                InitItem(set_close, R.drawable.device_remoteshutdown, R.drawable.device_remoteshutdowngray, R.string.remote_shutdown);

                set_state = findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                update();
                break;
            case 8://C 型手表
                setTitleMiddle(R.string.str_watch_setting);
                set_phone = findViewById(R.id.set_phone);
                InitItem(set_phone, R.drawable.device_call, R.drawable.device_callgray, R.string.str_tel_number);
                set_fence = findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
                set_time = findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock = findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm = findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy = findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = findViewById(R.id.set_remind);
                InitItem(set_remind, R.drawable.device_remind, R.drawable.device_remindgray, R.string.str_timed_remind);
                set_model = findViewById(R.id.set_model);
                InitItem(set_model, R.drawable.device_alarmclock, R.drawable.device_alarmclockgray, R.string.watch_bell_type);
                set_modify_tel = findViewById(R.id.set_modify_tel);
                InitItem(set_modify_tel, R.drawable.device_modifyremark, R.drawable.device_modifyremarkgray, R.string.modify_device_tel_num);
                set_close = findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state = findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);

                // The mode row's extend text is made visible so setModel has somewhere to write
                // once getModel_watch_c answers asynchronously.
                modelText = set_model.findViewById(R.id.set_item_extend_text);
                modelText.setVisibility(View.VISIBLE);

                getModel_watch_c();
                update();
                break;
            // Type 99999 takes the same layout as type 5, where the fence row is the only feature
            // row left visible.
            case 99999:
            case 5://云伙伴
                setTitleMiddle(R.string.yun_partner_setting);
                set_phone = findViewById(R.id.set_phone);
                set_phone.setVisibility(View.GONE);
                set_fence = findViewById(R.id.set_fence);
                InitItem(set_fence, R.drawable.device_map, R.drawable.device_mapgray, R.string.str_e_fence);
                set_time = findViewById(R.id.set_time);
                set_time.setVisibility(View.GONE);
                set_clock = findViewById(R.id.set_clock);
                set_clock.setVisibility(View.GONE);
                set_alarm = findViewById(R.id.set_alarm);
                set_alarm.setVisibility(View.GONE);
                set_buddy = findViewById(R.id.set_buddy);
                set_buddy.setVisibility(View.GONE);
                set_remind = findViewById(R.id.set_remind);
                set_remind.setVisibility(View.GONE);
                set_model = findViewById(R.id.set_model);
                set_model.setVisibility(View.GONE);
                set_modify_tel = findViewById(R.id.set_modify_tel);
                set_modify_tel.setVisibility(View.GONE);
                set_close = findViewById(R.id.set_close);
                set_close.setVisibility(View.GONE);
                set_state = findViewById(R.id.set_state);
                set_state.setVisibility(View.GONE);
                update();
                break;
            default:
                // Any other type is rejected with a message and the screen is closed.
                showMessage("error:not support");
                finish();
                update();
        }
    }

    /**
     * Registers the row's click listener, sets its title text and gives its title view a
     * state-dependent icon. StateListDrawable uses the first state set that matches: an enabled
     * view gets enableid, a disabled one gets disableid, and the empty set is a catch-all that
     * also resolves to enableid. The icon therefore switches between colour and gray as the text
     * view's enabled state changes.
     */
    private void InitItem(MRelativeLayout layout, int enableid, int disableid, int titleid) {
        layout.setOnClickListener(mUnDoubleClickListener);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled}, getResources().getDrawable(enableid));
        drawable.addState(new int[]{-android.R.attr.state_enabled}, getResources().getDrawable(disableid));
        drawable.addState(new int[]{}, getResources().getDrawable(enableid));
        TextView nameText = layout.findViewById(R.id.set_item_text);
        nameText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        nameText.setText(titleid);
    }


    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Builds the click handler for the setting rows. It dispatches on the tapped view's id and
     * re-checks the device type for each feature, so a feature the type lacks only produces the
     * not-supported toast.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.set_release_bound:
                        // With no bound child, this row starts binding instead. The children
                        // screen returns the chosen child under REQUEST_CODE_BING, which
                        // onActivityResult handles.
                        if (deviceData.bind_child_uid == 0) {
                            intent = new Intent(DeviceSetActivity.this, ChildrenActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("tab", true);
                            startActivityForResult(intent, REQUEST_CODE_BING);
                            return;
                        }
                        // With a child bound, the release request is only sent after the user
                        // confirms the dialog.
                        CommonDialog.Build(DeviceSetActivity.this).setTitle(false)
                                .setTitle(getString(R.string.str_release_bind))
                                .setMessage(getString(R.string.tips_sure_release_bind))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UnbindDevice();
                                    }

                                }).showconfirm();
                        break;
                    case R.id.set_delete_device:
                        // Deleting also waits for confirmation; DeleteDevice closes this screen if
                        // the request succeeds.
                        CommonDialog.Build(DeviceSetActivity.this)
                                .setTitle(getString(R.string.device_delete))
                                .setMessage(getString(R.string.tips_sure_del_device))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DeleteDevice();
                                    }

                                }).showconfirm();
                        break;
                    case R.id.set_device_show://设备信息
                        // The loading indicator stays up until the device-info lookup answers; a
                        // null info shows the returned message instead of opening the info screen.
                        showLoad();
                        DeviceInfo.getDeviceInfo(DeviceSetActivity.this, deviceData.imei, new DeviceInfo.onDeviceInfoListener() {
                            @Override
                            public void result(DeviceInfo deviceInfo, String msg) {
                                dismissLoad();
                                if (deviceInfo == null) {
                                    showMessage(msg);
                                    return;
                                }
                                Intent intent = new Intent(DeviceSetActivity.this, DeviceInfoActivity.class);
                                intent.putExtra("info", deviceInfo);
                                intent.putExtra("show", true);
                                startActivity(intent);
                            }
                        });
                        break;
                    case R.id.set_phone://电话号码
                        // Phone numbers are edited on a different screen per type: one for types 1
                        // and 6, one for type 3 and one for type 8.
                        switch (deviceData.type) {
                            case 1:
                            case 6:
                                intent = new Intent(DeviceSetActivity.this, TelActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(DeviceSetActivity.this, TelSetGActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            case 8:
                                intent = new Intent(DeviceSetActivity.this, TelSetCActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_fence://设置电子围栏
                        intent = new Intent(DeviceSetActivity.this, FenceActivity.class);
                        intent.putExtra("device", deviceData);
                        startActivity(intent);
                        break;
                    case R.id.set_time://定时静音
                        // Silence and alarm-clock screens exist only for types 1, 6 and 3,
                        // matching the rows that init makes visible.
                        switch (deviceData.type) {
                            case 1:
                            case 6:
                            case 3:
                                intent = new Intent(DeviceSetActivity.this, SilenceActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_clock://设置闹钟
                        switch (deviceData.type) {
                            case 1:
                            case 6:
                            case 3:
                                intent = new Intent(DeviceSetActivity.this, ClockActivity.class);
                                intent.putExtra("device", deviceData);
                                startActivity(intent);
                                break;
                            default:
                                toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_alarm://设置掉落报警
                        // Fall-off alarm and shake-partner screens are reached only for type 3.
                        if (deviceData.type == 3) {
                            intent = new Intent(DeviceSetActivity.this, AlarmActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        } else {
                            toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_buddy://设置摇一摇结友
                        if (deviceData.type == 3) {
                            intent = new Intent(DeviceSetActivity.this, BuddyActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        } else {
                            toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_remind://提醒
                        if (deviceData.type == 8) {
                            intent = new Intent(DeviceSetActivity.this, RemindActivity.class);
                            intent.putExtra("device", deviceData);
                            startActivity(intent);
                        } else {
                            toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_model://模式
                        if (deviceData.type == 8) {
                            intent = new Intent(DeviceSetActivity.this, ModelActivity.class);
                            intent.putExtra("device", deviceData);
                            // The current mode, when known, is handed to ModelActivity; the edited
                            // mode comes back under REQUEST_CODE_SET_MODEL.
                            if (model != null) {
                                intent.putExtra("model", model);
                            }
                            startActivityForResult(intent, REQUEST_CODE_SET_MODEL);
                        } else {
                            toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_modify_tel://修改号码
                        switch (deviceData.type) {
                            case 1:
                            case 6:
                            case 3:
                            case 8:
                                intent = new Intent(DeviceSetActivity.this, DeviceTelSetActivity.class);
                                intent.putExtra("device", deviceData);
                                // Started for a result so that the new number can be copied into
                                // deviceData.tel when the screen returns.
                                startActivityForResult(intent, REQUEST_CODE_SET_TEL);
                                break;
                            default:
                                toastDeviceNotSupportFunction();
                        }
                        break;
                    case R.id.set_close://远程关机
                        // Remote shutdown is offered only for type 3 and runs only after
                        // confirmation.
                        if (deviceData.type == 3) {
                            CommonDialog.Build(DeviceSetActivity.this)
                                    .setTitle(getString(R.string.remote_shutdown))
                                    .setMessage(getString(R.string.tips_sure_remote_shutdown_watch))
                                    .setConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            closeDevice();
                                        }

                                    }).showconfirm();
                        } else {
                            toastDeviceNotSupportFunction();
                        }
                    default:
                }
            }
        };
    }

    /**
     * Recomputes which rows are usable and fills the bound-child header from deviceData; it runs
     * after init and after every change to the binding. Unbind and delete are disabled only when
     * status is 4. A feature row is enabled only if status is not 4, bind_child_uid is non-zero
     * and main_user is non-zero. For example, bind_child_uid 0 disables every feature row of that
     * type even when status is fine. Each case touches only the rows its type made visible in
     * init.
     */
    private void update() {
        if (deviceData.status == 4) {
            set_release_bound.setEnabled(false);
            set_delete_device.setEnabled(false);
        } else {
            set_release_bound.setEnabled(true);
            set_delete_device.setEnabled(true);
        }
        switch (deviceData.type) {
            case 1:
            case 6:
                // For types 1 and 6 the state row is included, so the hands-free switch row is
                // disabled together with the other features.
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_state.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_state.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
            case 3:
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_time.setEnabled(false);
                    set_clock.setEnabled(false);
                    set_alarm.setEnabled(false);
                    set_buddy.setEnabled(false);
                    set_close.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_time.setEnabled(true);
                    set_clock.setEnabled(true);
                    set_alarm.setEnabled(true);
                    set_buddy.setEnabled(true);
                    set_close.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
            case 8:
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_phone.setEnabled(false);
                    set_fence.setEnabled(false);
                    set_remind.setEnabled(false);
                    set_model.setEnabled(false);
                    set_modify_tel.setEnabled(false);
                } else {
                    set_phone.setEnabled(true);
                    set_fence.setEnabled(true);
                    set_remind.setEnabled(true);
                    set_model.setEnabled(true);
                    set_modify_tel.setEnabled(true);
                }
                break;
            case 99999:
            case 5:
                if (deviceData.status == 4 || deviceData.bind_child_uid == 0 || deviceData.main_user == 0) {
                    set_fence.setEnabled(false);
                } else {
                    set_fence.setEnabled(true);
                }
                break;
            default:
        }
        // Without a bound child, the header shows only the not-bound label. With one, it loads the
        // thumbnail and name, and the release row label switches to release-binding.
        if (deviceData.bind_child_uid == 0) {
            bindLabelText.setText(R.string.str_not_bind);
            headImage.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            bindText.setVisibility(View.VISIBLE);
        } else {
            bindLabelText.setText(R.string.str_release_bind);
            headImage.setVisibility(View.VISIBLE);
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, headImage, FileCacheForImage.Options.getDefaultHeadOptions(DeviceSetActivity.this));
            nameText.setVisibility(View.VISIBLE);
            nameText.setText(deviceData.bind_child_name);
            bindText.setVisibility(View.GONE);
        }
    }

    /**
     * Request codes for the three screens started for a result; onActivityResult tells the replies
     * apart by these values.
     */
    private final int REQUEST_CODE_BING = 100;
    private final int REQUEST_CODE_SET_TEL = 200;
    private final int REQUEST_CODE_SET_MODEL = 300;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen, or any result other than RESULT_OK, leaves deviceData and
        // model unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BING:
                    if (data != null) {
                        // The chosen child comes back under "love". Its uid, name and images are
                        // copied into deviceData so update() shows it and enables the feature rows
                        // wherever the other conditions also hold.
                        ChildBean childBean = data.getParcelableExtra("love");
                        if (childBean != null) {
                            deviceData.bind_child_uid = childBean.uid_child;
                            deviceData.bind_child_name = childBean.real_name;
                            deviceData.img = childBean.img;
                            deviceData.img_thumbnail = childBean.img_thumbnail;
                            update();
                        }
                    }
                    break;
                case REQUEST_CODE_SET_TEL:
                    if (data != null) {
                        String phoneNum = data.getStringExtra("tel");
                        if (phoneNum != null) {
                            // Only the field is updated; update() is not called because it does
                            // not use tel.
                            deviceData.tel = phoneNum;
                        }
                    }
                    break;
                case REQUEST_CODE_SET_MODEL://模式修改成功
                    if (data != null) {
                        ModelData_watch_C editModelData = data.getParcelableExtra("model");
                        if (editModelData != null) {
                            // If no mode was known yet, the returned object is taken whole;
                            // otherwise only its model field is copied, so the rest of the
                            // existing object is kept.
                            if (model == null) {
                                model = editModelData;
                            } else {
                                model.model = editModelData.model;
                            }
                            setModel();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each user toggle sends the new hands-free state to the device. Code that sets the switch
     * removes this listener first, so those changes are not sent.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateHandsfree(isChecked);
    }

    //远程关机
    private void closeDevice() {
        // Sends the shutdown request with the device IMEI. If the transport succeeds and the
        // content parses to 0, success is shown and any other number shows failure; if the
        // transport fails, its content is shown as the message.
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            showLoad();
            mHostInterface.startTcp(this, 7, 59, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage(R.string.tips_remote_shutdown_success);
                        } else {
                            showMessage(R.string.tips_remote_shutdown_fail);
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

    //查询免提状态
    private void getPhoneCount() {
        // Queries the hands-free state without a loading dialog. The reply is a JSON object whose
        // "status" sets the switch: any non-zero value means on, and a missing key, which optInt
        // reads as 0, means off.
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 49, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            if (stateButton != null) {
                                // The listener is removed around setChecked; otherwise setChecked
                                // would call onCheckedChanged and send the fetched state straight
                                // back as a change.
                                stateButton.setOnCheckedChangeListener(null);
                                stateButton.setChecked(object.optInt("status") != 0);
                                stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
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
     * Fetches the current mode for a type 8 watch. A null result is ignored, so the row text stays
     * empty and model stays null until ModelActivity returns one.
     */
    private void getModel_watch_c() {
        ModelData_watch_C.getModel(DeviceSetActivity.this, deviceData.imei, new ModelData_watch_C.ModelListener() {
            @Override
            public void result(ModelData_watch_C model, String msg) {
                if (model != null) {
                    DeviceSetActivity.this.model = model;
                    setModel();
                }
            }
        });
    }

    /**
     * Maps the mode code to the row text: 0 is no prompt, 1 is bell, 2 is vibration, and any other
     * value, for example 3, shows both joined as bell+vibration. It does nothing until both
     * modelText and model exist, which only happens for type 8.
     */
    private void setModel() {
        if (modelText != null && model != null)
            switch (model.model) {
                case 0:
                    modelText.setText(R.string.str_no_prompt);
                    break;
                case 1:
                    modelText.setText(R.string.str_bell);
                    break;
                case 2:
                    modelText.setText(R.string.str_vibration);
                    break;
                default:
                    modelText.setText(String.format("%s+%s", getString(R.string.str_bell), getString(R.string.str_vibration)));
            }
    }

    /**
     * Sends the wanted hands-free state and shows loading until the reply. The same boolean is
     * also handed to startTcp as an extra value, and the callback reads a boolean back through
     * result.getExtend(). A reply content of 2 counts as success. Any other number, or a failed
     * transport, shows a message and sets the switch to the negation of that value, so a refused
     * switch-on turns it back off.
     */
    private void updateHandsfree(final boolean hf) {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            object.put("hf", hf);
            showLoad();
            mHostInterface.startTcp(this, 7, 19, object.toString(), hf, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 2) {
                            showMessage(R.string.tips_hf_setting_success);
                        } else {
                            showMessage(R.string.tips_hf_setting_fail);
                            // As in getPhoneCount, the listener is detached while the switch is
                            // put back so the reset does not trigger another request.
                            if (stateButton != null) {
                                stateButton.setOnCheckedChangeListener(null);
                                stateButton.setChecked(!(boolean) result.getExtend());
                                stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                            }
                        }
                    } else {
                        if (stateButton != null) {
                            stateButton.setOnCheckedChangeListener(null);
                            stateButton.setChecked(!(boolean) result.getExtend());
                            stateButton.setOnCheckedChangeListener(DeviceSetActivity.this);
                        }
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success the screen simply finishes, and the loading indicator goes with it. On failure
     * the indicator is dismissed, the error is shown and the user stays on this screen.
     */
    private void DeleteDevice() {
        showLoad();
        DeviceNetUtils.requestDelDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean b, String s) {
                if (b) {
                    finish();
                } else {
                    dismissLoad();
                    showMessage(s);
                }
            }
        });
    }

    /**
     * On success the local binding is cleared by zeroing bind_child_uid, and update() turns that
     * into the not-bound header and disabled feature rows. The child name and image fields are
     * kept but are no longer shown.
     */
    private void UnbindDevice() {
        showLoad();
        DeviceNetUtils.requestUnbindDevice(this, deviceData, new OnRequestListener() {
            @Override
            public void onResult(boolean b, String s) {
                dismissLoad();
                if (b) {
                    showMessage(R.string.tips_release_bind_success);
                    deviceData.bind_child_uid = 0;
                    update();
                } else {
                    showMessage(s);
                }
            }
        });
    }
}
