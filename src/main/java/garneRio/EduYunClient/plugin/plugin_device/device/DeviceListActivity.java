/*
 * Shows the user's devices in a RecyclerView. DeviceDBUtil fills it first from the local database
 * and then from the server, and both its list and result callbacks merge the data into deviceDatas
 * through RecyclerUtil. A pull-to-refresh, or a local broadcast sent by updatedevicelist, triggers
 * another server request. Tapping a row either opens the map directly (wear mode) or expands that
 * row to show its map and settings actions or its bind action, and the adapter's openindex is the
 * one shared marker of which row is open. A child picked for binding comes back through
 * onActivityResult, which patches the expanded row in place, and the title's add button is hidden
 * while the list is empty.
 */
package garneRio.EduYunClient.plugin.plugin_device.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.schoolbadge.SchoolBadgeSetActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.watch_n.SetActivity_w_n;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class DeviceListActivity extends BaseTitleActivity implements DeviceDBUtil.OnGetDevicesListenerEx {
    private XRefreshView swipeRefreshLayout;
    private final List<DeviceData> deviceDatas = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private LinearLayout nodataLayout;
    private View rightView;

    private boolean isWear = false;//是否是打开的智能穿戴
    /**
     * When true, the map action hands the chosen device back to the caller through setResult and
     * finishes, instead of opening a new MapActivity.
     */
    private boolean from_map = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras are read before init: isWear picks the title and what a row tap does, and
        // from_map picks what the map button does.
        isWear = intent.getBooleanExtra("wear", false);
        from_map = intent.getBooleanExtra("from_map", false);
        setContentView(R.layout.activity_my_device);
        init();
        // Created after init because onReceive uses deviceAdapter; openindex is reset to -1 before
        // the reload so no stale row stays expanded after the list is replaced.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_LIST.equals(intent.getAction())) {
                    deviceAdapter.openindex = -1;
                    DeviceDBUtil.requestDeviceList(DeviceListActivity.this, DeviceListActivity.this);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_LIST);
        // Registered through LocalBroadcastManager, so only broadcasts from inside this app reach
        // it; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        DeviceDBUtil.getDeviceList(this, this);//先从数据库中拿，然后再去后台拿数据
        // list dismisses this indicator only when the database returns a non-null list, while
        // result dismisses it every time.
        showLoad();
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 is the one the bind action uses to start ChildrenActivity; the child
        // returned under "love" is written into the row that is currently expanded.
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            ChildBean childBean = data.getParcelableExtra("love");
            if (childBean != null) {
                deviceAdapter.updateOpen(childBean);
            }
        }
    }

    private void init() {
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.device_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.device_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // A pull asks only the server, skipping the database, and result stops the refresh
        // animation when the answer arrives.
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                DeviceDBUtil.requestDeviceList(DeviceListActivity.this, DeviceListActivity.this);
            }

        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.device_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is stored here because the receiver, the database callbacks and the row
        // click handlers all reach it through this field.
        recyclerView.setAdapter(deviceAdapter = new DeviceAdapter());
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        // The adapter never overrides the view type, so every row is type 0, and this lets the
        // pool keep up to 10 spare row holders.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout = (LinearLayout) findViewById(R.id.device_nodata);
        // The ids of both empty-state buttons are matched in the switch of
        // getUnDoubleClickListener.
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nodata_add_two).setOnClickListener(this.mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        if (isWear) {
            setTitleMiddle(R.string.str_smart_wearer);
        } else {
            setTitleMiddle(R.string.str_my_device);
        }
        setTitleRightImage(R.drawable.add_black);
        // The right view is saved so that updateRight can put it back after removeRight has hidden
        // it for an empty list.
        rightView = getTitleBar().getRightView();
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        if (isWear) {
            addnew();
        } else {
            addnew();
        }
    }

    @Override
    public void list(List<DeviceData> datas) {//从数据库中拿
        if (datas != null) {
            dismissLoad();
            RecyclerUtil.updateRecycler(deviceAdapter, deviceDatas, datas, nodataLayout);
            updateRight();
        }
    }

    @Override
    public void result(List<DeviceData> datas, String error_message) {//从后台拿
        dismissLoad();
        swipeRefreshLayout.stopRefresh();
        if (datas != null) {
            RecyclerUtil.updateRecycler(deviceAdapter, deviceDatas, datas, nodataLayout);
            updateRight();
        } else {
            showMessage(error_message);
        }
    }

    /**
     * The add button is hidden while no devices are listed, because the empty layout has its own
     * add buttons; otherwise the saved right view is attached again.
     */
    private void updateRight() {
        if (deviceAdapter.getItemCount() == 0) {
            removeRight();
        } else {
            setTitleRight(rightView);
        }
    }

    private static final String ACTION_UPDATE_LIST = "action:update_device_list";

    /**
     * Other screens call this after they change a device, as DeviceTelSetActivity does after
     * saving a phone number; the receiver then collapses any open row and reloads from the server.
     */
    public static void updatedevicelist(Context context) {//更新
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_LIST));
    }

    /**
     * openindex is -1 when no row is expanded, and otherwise holds the position that shows its
     * action strip.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceHollder> {
        private int openindex = -1;

        @Override
        public int getItemCount() {
            return deviceDatas.size();
        }

        @Override
        public void onBindViewHolder(DeviceHollder holder, int position) {
            // Visibility is reset first because holders are recycled and would otherwise keep the
            // previous row's state. Only the first row shows top; the last row shows bottom unless
            // it is expanded; the divider is hidden on the last row and on the expanded row.
            // Example: with 3 rows and openindex 2, row 2 shows neither bottom nor divider.
            holder.top.setVisibility(View.GONE);
            holder.bottom.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.top.setVisibility(View.VISIBLE);
            }
            if (position == getItemCount() - 1 && position != openindex) {
                holder.bottom.setVisibility(View.VISIBLE);
            }
            if (position == getItemCount() - 1 || position == openindex) {
                holder.divider.setVisibility(View.GONE);
            }
            DeviceData deviceData = deviceDatas.get(position);
            Integer tag = (Integer) holder.image.getTag();
            // the tag holds the current drawable, so the background is only reset when it changes
            switch (deviceData.type) {
                case 1:
                case 6:
                    if (tag == null || tag != R.drawable.device_smartstudent) {
                        holder.image.setBackgroundResource(R.drawable.device_smartstudent);
                        holder.image.setTag(R.drawable.device_smartstudent);
                    }
                    break;
                case 2:
                case 3:
                case 8:
                    if (tag == null || tag != R.drawable.device_watch) {
                        holder.image.setBackgroundResource(R.drawable.device_watch);
                        holder.image.setTag(R.drawable.device_watch);
                    }
                    break;
                case 99999:
                case 5:
                    if (tag == null || tag != R.drawable.device_shoes) {
                        holder.image.setBackgroundResource(R.drawable.device_shoes);
                        holder.image.setTag(R.drawable.device_shoes);
                    }
                    break;
                case 4://校牌
                    if (tag == null || tag != R.drawable.device_schoolbadge) {
                        holder.image.setBackgroundResource(R.drawable.device_schoolbadge);
                        holder.image.setTag(R.drawable.device_schoolbadge);
                    }
                    break;
                default:
                    break;
            }
            // A bind_child_uid of 0 means no child is bound, so the name shows the not-bound text
            // and the expanded row offers bind; otherwise the child's name shows and the expanded
            // row offers map and settings.
            if (deviceData.bind_child_uid == 0) {
                holder.name.setText(R.string.str_not_bind);
                holder.oLayout.setVisibility(View.GONE);
                if (position == openindex) {
                    holder.bindLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.bindLayout.setVisibility(View.GONE);
                }
            } else {
                holder.name.setText(deviceData.bind_child_name);
                holder.bindLayout.setVisibility(View.GONE);
                if (position == openindex) {
                    holder.oLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.oLayout.setVisibility(View.GONE);
                }
            }
            // bat is used both as the percent text and as the image level, so 80 gives "80%" and
            // level 80.
            holder.imei.setText(String.format(Locale.getDefault(), "ID:%s", deviceData.imei));
            holder.percent.setText(String.format(Locale.getDefault(), "%d%%", deviceData.bat));
            holder.percentImage.setImageLevel(deviceData.bat);
        }

        @Override
        public DeviceHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceHollder(LayoutInflater.from(DeviceListActivity.this).inflate(R.layout.item_my_device, parent, false));
        }

        /**
         * Toggles expansion. Tapping the open row closes it; tapping another row closes the old
         * one and opens the new one, refreshing only those two rows. Out-of-range positions, such
         * as the -1 that getLayoutPosition gives for a detached holder, are ignored.
         */
        void open(int position) {
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            if (openindex == position) {
                openindex = -1;
                notifyItemChanged(position);
            } else {
                int old = openindex;
                openindex = position;
                if (old != -1)
                    notifyItemChanged(old);
                notifyItemChanged(openindex);
            }
        }

        /**
         * Copies the chosen child's uid, name and images into the expanded row's DeviceData in
         * place; openindex stays the same, so once the row is bound again it shows the map and
         * settings strip instead of bind.
         */
        void updateOpen(ChildBean childBean) {
            if (childBean == null || openindex < 0 || openindex >= getItemCount()) {
                return;
            }
            DeviceData data = deviceDatas.get(openindex);
            data.bind_child_uid = childBean.uid_child;
            data.bind_child_name = childBean.real_name;
            data.img = childBean.img;
            data.img_thumbnail = childBean.img_thumbnail;
            notifyItemChanged(openindex);
        }
    }

    /**
     * Each holder puts one shared click listener on its main row and its three action buttons, and
     * it finds its row with getLayoutPosition at click time, so the lookup follows later list
     * changes.
     */
    final class DeviceHollder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        View image;
        TextView name;
        TextView imei;
        TextView percent;
        ImageView percentImage;

        LinearLayout oLayout;
        TextView map;
        TextView set;

        LinearLayout bindLayout;
        TextView bind;

        View top;
        View bottom;
        View divider;

        DeviceHollder(View itemView) {
            super(itemView);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.device_main_layout);
            image = itemView.findViewById(R.id.device_image);
            name = (TextView) itemView.findViewById(R.id.device_name);
            imei = (TextView) itemView.findViewById(R.id.device_imei);
            percent = (TextView) itemView.findViewById(R.id.device_percent);
            percentImage = (ImageView) itemView.findViewById(R.id.device_percent_image);

            oLayout = (LinearLayout) itemView.findViewById(R.id.device_operation_layout);
            bindLayout = (LinearLayout) itemView.findViewById(R.id.device_bind_layout);
            map = (TextView) itemView.findViewById(R.id.device_map);
            set = (TextView) itemView.findViewById(R.id.device_set);
            bind = (TextView) itemView.findViewById(R.id.device_bind);
            top = itemView.findViewById(R.id.device_top);
            bottom = itemView.findViewById(R.id.device_bottom);
            divider = itemView.findViewById(R.id.device_divider);

            UnDoubleClickListenerEx unDoubleClickListener = new UnDoubleClickListenerEx() {
                @Override
                public void onUnDoubleClick(View v) {
                    switch (v.getId()) {
                        case R.id.device_main_layout:
                            if (isWear) {//智能穿戴直接跳到地图去
                                // A locked device only shows the lock dialog from devicelocked,
                                // and nothing else happens.
                                DeviceData deviceData = getOuterActivity().deviceDatas.get(getLayoutPosition());
                                if (devicelocked(deviceData)) {
                                    return;
                                }
                                Intent intent = new Intent(DeviceListActivity.this, MapActivity.class);
                                intent.putExtra("device", getOuterActivity().deviceDatas.get(getLayoutPosition()));
                                startActivity(intent);
                            } else {
                                deviceAdapter.open(getLayoutPosition());
                            }
                            break;
                        case R.id.device_map://进入地图
                            DeviceData deviceData = getOuterActivity().deviceDatas.get(getLayoutPosition());
                            if (devicelocked(deviceData)) {
                                return;
                            }
                            // Callers that opened this list from the map get the picked device
                            // back through setResult instead of a new map screen.
                            if (from_map) {
                                Intent intent = new Intent();
                                intent.putExtra("device", deviceDatas.get(getLayoutPosition()));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(DeviceListActivity.this, MapActivity.class);
                                intent.putExtra("device", deviceDatas.get(getLayoutPosition()));
                                startActivity(intent);
                            }
                            break;
                        case R.id.device_set://设置
                            DeviceData data = deviceDatas.get(getLayoutPosition());
                            // A main_user of 0 is treated as lacking the rights to change
                            // settings, so a message is shown and no screen opens.
                            if (data.main_user == 0) {
                                showMessage(R.string.tips_device_set_no_power);
                                break;
                            }
                            Intent intent;
                            // Types 2 and 4 have their own settings screens, and every other type
                            // uses DeviceSetActivity.
                            switch (data.type) {
                                case 2:
                                    intent = new Intent(DeviceListActivity.this, SetActivity_w_n.class);
                                    break;
                                case 4://校牌
                                    intent = new Intent(DeviceListActivity.this, SchoolBadgeSetActivity.class);
                                    break;
                                default:
                                    intent = new Intent(DeviceListActivity.this, DeviceSetActivity.class);
                            }
                            intent.putExtra("device", data);
                            startActivity(intent);
                            break;
                        case R.id.device_bind://绑定孩子
                            DeviceData devicedata = deviceDatas.get(getLayoutPosition());
                            if (devicelocked(devicedata)) {
                                return;
                            }
                            if (devicedata.main_user == 0) {
                                showMessage(R.string.tips_device_set_no_power);
                                break;
                            }
                            Intent intent2 = new Intent(DeviceListActivity.this, ChildrenActivity.class);
                            intent2.putExtra("device", devicedata);
                            intent2.putExtra("tab", true);
                            // Request code 11 is matched in onActivityResult, which writes the
                            // returned child into the expanded row.
                            startActivityForResult(intent2, 11);
                            break;
                        default:
                            break;
                    }
                }
            };
            mainLayout.setOnClickListener(unDoubleClickListener);
            map.setOnClickListener(unDoubleClickListener);
            set.setOnClickListener(unDoubleClickListener);
            bind.setOnClickListener(unDoubleClickListener);
        }

        /**
         * A status of 4 marks a locked device: a dialog shows lock_reason and the method returns
         * true so the caller stops; a null device counts as unlocked.
         */
        private boolean devicelocked(DeviceData devicedata) {
            if (devicedata == null) {
                return false;
            }
            if (devicedata.status == 4) {
                CommonDialog.Build(DeviceListActivity.this).setTitle(getString(R.string.device_has_lock)).setMessage(devicedata.lock_reason).showclose();
                return true;
            }
            return false;
        }

        final DeviceListActivity getOuterActivity() {
            return DeviceListActivity.this;
        }
    }

    /**
     * Handles the two empty-state buttons: one starts a device scan, the other opens a local
     * introduction page whose title bar carries a mall link.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.nodata_add:
                        addnew();
                        break;
                    case R.id.nodata_add_two:
                        ActivityWebIntentData webIntentData = new ActivityWebIntentData();
                        webIntentData.url = "file:///android_asset/customer/introduction.html";
                        webIntentData.title = getString(R.string.str_smart_wearer);
                        RightOper rightOper = new RightOper();
                        rightOper.rightTitle = getString(R.string.app_module_mall);
                        rightOper.nextTitle = rightOper.rightTitle;
                        // The mall link carries the signed-in uid from BaseData plus fixed query
                        // parameters.
                        rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(DeviceListActivity.this).uid + "&defaultsel=1&type=0";
                        rightOper.rightOperType = 1;
                        webIntentData.rights.add(rightOper);
                        WebViewActivity.webActivity(DeviceListActivity.this, webIntentData);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    /**
     * The title's add button and the empty-state add button both start a scan through ScanUtil.
     */
    private void addnew() {
        ScanUtil.scanDevice(DeviceListActivity.this);
    }


}
