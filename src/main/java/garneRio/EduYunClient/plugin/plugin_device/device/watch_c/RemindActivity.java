/*
 * Shows a device's timed reminders in a pull-to-refresh list and lets the user add, edit or delete
 * them. Each refresh, including the automatic one at start, loads the list over TCP into
 * remindDatas, which the adapter reads directly. Other screens ask for a reload through
 * updateremindlist, a local broadcast that this activity turns into a refresh while it is alive.
 * The title add button and the empty-state button both open RemindEditActivity within the
 * MAX_ADD_COUNT limit, a tap on a row opens it for editing, and a long press deletes a row after
 * confirmation.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class RemindActivity extends BaseTitleActivity {

    /**
     * The limit is checked by add and by the adapter's refresh; with a value of 1, the add button
     * is removed once any reminder is listed.
     */
    public static final int MAX_ADD_COUNT = 1;
    /**
     * This action is sent and received only through LocalBroadcastManager, so it stays inside the
     * app.
     */
    private static final String ACTION_UPDATE_LIST = "action:update_remind_list";

    RemindAdapter adapter;
    /**
     * The adapter, the view holders and getData all share this list; it is final and changed in
     * place, so every change needs a following notify call.
     */
    final List<RemindData> remindDatas = new ArrayList<>();
    DeviceData deviceData;
    XRefreshView swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout nodataLayout;

    BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        // The device extra is required, and init runs only after this check because later requests
        // read deviceData.imei.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();

        // A reload request starts the refresh view, whose listener then calls getData.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_UPDATE_LIST.equals(intent.getAction())) {
                    swipeRefreshLayout.startRefresh();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver is null when onCreate returned early for missing data, so it is
        // unregistered only if it was created.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * 刷新日程提醒
     *
     * @param context context
     */
    public static void updateremindlist(Context context) {
        // Has an effect only while a RemindActivity has its receiver registered.
        Intent intent = new Intent(ACTION_UPDATE_LIST);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.remind_swiprefreshlayout);
        // Auto refresh fires onRefresh, so the first load needs no separate call.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.remind_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        //下拉刷新监听
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        recyclerView = findViewById(R.id.remind_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemindAdapter();
        recyclerView.setAdapter(adapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        //屏蔽掉fadein和fadeout动画
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        // Keeps up to 10 spare views of type 0, the adapter's only view type.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout = findViewById(R.id.remind_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    /**
     * Acts only when the visibility actually changes, so repeated calls don't re-add the button:
     * an empty list shows the empty view and removes the add button, and a non-empty list hides
     * the view and restores the button.
     */
    private void updateNodata() {
        if (adapter.getItemCount() == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                nodataLayout.setVisibility(View.GONE);
                setRightView();
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_timed_remind);
        setDefaultBack();
        setRightView();
    }

    ImageView rightView;

    /**
     * The image view is created once and reused each time the button is restored.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    @Override
    public void onClickRight() {
        add();
    }

    /**
     * 添加日程提醒
     */
    private void add() {
        // With MAX_ADD_COUNT reminders already listed, the limit message is shown instead of
        // opening the editor; for example, one reminder with a limit of 1 blocks adding.
        if (adapter.getItemCount() >= MAX_ADD_COUNT) {
            showMessage(getString(R.string.tips_set_max_count_remind, MAX_ADD_COUNT));
        } else {
            Intent intent = new Intent(this, RemindEditActivity.class);
            intent.putExtra("device", deviceData);
            startActivity(intent);
        }
    }

    private void getData() {
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 64, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The refresh indicator stops on every reply, whether it succeeded or not.
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        // The old list is cleared only once the reply parses as a list; a failed
                        // request keeps the current rows.
                        try {
                            JSONArray jsonArray = new JSONArray(result.getContent());
                            remindDatas.clear();
                            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                remindDatas.add(new RemindData(jsonArray.optJSONObject(i)));
                            }
                            adapter.refresh();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error still runs refresh, so the empty view and button
                            // follow the rows that were kept.
                            adapter.refresh();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request carries the whole reminder: its id, its time formatted by
     * MyDateUtils.formatDateTime, its text and its imei.
     */
    private void delete(RemindData data) {
        if (data == null)
            return;
        try {
            JSONObject object = new JSONObject();
            object.put("id", data.id);
            object.put("remind_time", MyDateUtils.formatDateTime(data.date));
            object.put("context", data.context);
            object.put("imei", data.imei);
            showLoad();
            // This overload of startTcp also takes data.id as an extra argument.
            mHostInterface.startTcp(this, 7, 67, object.toString(), data.id, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        if (Integer.parseInt(result.getContent()) == 1) {
                            toastDeleteSuccess();
                            // The row to remove is found by the id read from result.getExtend(),
                            // cast to int.
                            int id = (int) result.getExtend();
                            adapter.delete(id);
                        } else {
                            toastDeleteFail();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final class RemindAdapter extends RecyclerView.Adapter<RemindHollder> {

        @Override
        public int getItemCount() {
            return remindDatas.size();
        }

        @Override
        public void onBindViewHolder(RemindHollder holder, int position) {
            RemindData remindData = remindDatas.get(position);
            // Each row shows only the reminder time, formatted by MyDateUtils.formatDateTime5.
            holder.textView.setText(MyDateUtils.formatDateTime5(RemindActivity.this, remindData.date));
        }

        @Override
        public RemindHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RemindHollder(LayoutInflater.from(RemindActivity.this).inflate(R.layout.item_remind, parent, false));
        }

        /**
         * Removes the first row with a matching id, and an unknown id changes nothing.
         * notifyItemRemoved comes before the removal and notifyItemRangeChanged after it, so the
         * later rows rebind at their new positions; the empty view and button are updated
         * afterwards.
         */
        void delete(int id) {
            int count = getItemCount();
            if (count == 0)
                return;
            for (int i = 0; i < count; i++) {
                if (remindDatas.get(i).id == id) {
                    notifyItemRemoved(i);
                    remindDatas.remove(i);
                    notifyItemRangeChanged(i, getItemCount());
                    updateNodata();
                    break;
                }
            }
        }

        void refresh() {
            // At or above the limit, the empty view is hidden here and the add button removed, so
            // updateNodata finds the view already gone and leaves the button off; below the limit,
            // updateNodata alone sets them from the count.
            if (getItemCount() >= MAX_ADD_COUNT) {
                nodataLayout.setVisibility(View.GONE);
                removeRight();
            }
            updateNodata();
            notifyDataSetChanged();
        }
    }

    final class RemindHollder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView textView;

        RemindHollder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.remind_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(RemindActivity.this, RemindEditActivity.class);
                    intent.putExtra("device", deviceData);
                    // Opens the editor for the reminder at the row's current layout position.
                    intent.putExtra("remind", remindDatas.get(getLayoutPosition()));
                    startActivity(intent);
                }
            });
            itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // Asks for confirmation, and the row's position is read again when Confirm is tapped.
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            CommonDialog.Build(RemindActivity.this)
                    .setMessage(getString(R.string.tips_sure_delete))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delete(remindDatas.get(getLayoutPosition()));
                        }
                    }).showconfirm();

            return true;
        }

    }

}
