/*
 * Lists a device's alarm clocks in a pull-to-refresh list, lets the user switch each alarm on or
 * off, and opens ClockEditActivity to create or edit one. All alarm rows live in the clockDatas
 * list, which is shared by the adapter, the refresh callback, the toggle callback and remove().
 * getClock rebuilds the list from the server's "mt_alarm" array. UpdataClock sends one row with a
 * new on/off value and writes that value into the row only when the server confirms it. When the
 * editor returns, an id of 0 triggers a full refresh and any other id removes that row.
 * updateNodata swaps between the empty-state layout and the title's add button.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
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
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceDataFormat;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ClockActivity extends BaseTitleActivity {

    /**
     * Required "device" extra; its imei selects which alarms are fetched and it is forwarded to
     * the editor.
     */
    DeviceData deviceData;
    XRefreshView swipeRefreshLayout;
    LinearLayout nodataLayout;

    RecyclerView clockRecyclerView;
    /**
     * Final and changed only in place, so the adapter, which reads it directly, always sees the
     * current rows.
     */
    final List<ClockData> clockDatas = new ArrayList<>();
    ClockAdapter clockAdapter;

    /**
     * Used for both creating and editing, so onActivityResult tells the two apart by the returned
     * id, not by request code.
     */
    static final int REQUEST_CREATE_CLOCK = 11;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.clock_swipe_layout);
        // 是否可以自动刷新
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.clock_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        // onRefresh is the only caller of getClock; it runs for the automatic refresh on entry,
        // for a pull, and for startRefresh() after an alarm is created.
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getClock();
            }
        });
        
        clockRecyclerView = findViewById(R.id.clock_recyclerview);
        clockRecyclerView.setHasFixedSize(true); //使RecyclerView保持固定的大小
        clockRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        clockAdapter = new ClockAdapter();
        clockRecyclerView.setAdapter(clockAdapter);
        //局部刷新动画
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Without change animations, the notifyItemChanged calls that reset a switch after a
        // failed update rebind the row in place instead of crossfading it.
        itemAnimator.setSupportsChangeAnimations(false);
        clockRecyclerView.setItemAnimator(itemAnimator);
        clockRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);//视图类型0最多缓存10个
        nodataLayout = findViewById(R.id.clock_nodata);
        // The empty-state button and the title's add icon both lead to the same add().
        View noadd = findViewById(R.id.nodata_add);
        noadd.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the list untouched.
        if (resultCode == Activity.RESULT_OK) {
            // A missing intent or a missing "id" extra both give 0, which means refresh; e.g. an
            // editor returning id 5 makes only the row with id 5 disappear.
            int currentID = 0;
            if (data != null) {
                currentID = data.getIntExtra("id", 0);
            }
            if (requestCode == REQUEST_CREATE_CLOCK) {
                if (currentID == 0) {
                    swipeRefreshLayout.startRefresh();//新创建刷新
                } else {
                    clockAdapter.remove(currentID);//只能指定ID删除
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_alarm_clock);
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        add();
    }

    /**
     * Created once on first use and reused each time updateNodata shows the add button again.
     */
    ImageView rightView;

    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    private void updateNodata() {
        // The visibility checks make repeated calls cheap: the title button is removed or added
        // again only when the empty state actually changes.
        if (clockAdapter.getItemCount() == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();//隐藏添加按钮
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                nodataLayout.setVisibility(View.GONE);
                setRightView();//显示添加按钮
            }

        }
    }

    private void getClock() {
        try {
            JSONObject child = new JSONObject();
            child.put("imei", deviceData.imei);
            // No loading dialog is shown here; the refresh header is the only progress shown, and
            // it is stopped first in the callback on both success and failure.
            mHostInterface.startTcp(ClockActivity.this, 7, 21, child.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            // The list is rebuilt from scratch on each successful fetch, one
                            // ClockData per element of "mt_alarm".
                            clockDatas.clear();
                            JSONObject mContent = new JSONObject(result.getContent());
                            JSONArray  mtContent =  mContent.optJSONArray("mt_alarm");
                            for (int i = 0, length = mtContent.length(); i < length; i++) {
                                clockDatas.add(new ClockData(mtContent.optJSONObject(i)));
                            }
                            clockAdapter.notifyDataSetChanged();
                            // Runs after the full notify, so the empty layout matches the new item
                            // count.
                            updateNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Sends the whole current row with only limiter replaced by the requested state; the
     * ClockUpdate travels as the extend value so the callback knows which position and state to
     * confirm or undo.
     */
    private void UpdataClock(final ClockUpdate update) {
        if (update == null) {
            return;
        }
        try {
            // The row itself is not changed yet; its limiter still holds the previous state while
            // the request is pending.
            ClockData clockInfo = clockDatas.get(update.position);
            JSONObject child = new JSONObject();
            child.put("id", clockInfo.id);
            child.put("imei", clockInfo.imei);
            child.put("day", clockInfo.days);
            child.put("alarm_time", clockInfo.alarm_time);
            // 1 for on and 0 for off, matching onBindViewHolder, which treats any non-zero limiter
            // as checked.
            child.put("limiter", update.check ? 1 : 0);
            child.put("ring", "CH1");

            JSONObject mMsgData = new JSONObject();
            mMsgData.put("mt_alarm",child);
            // type 1 修改闹钟
            mMsgData.put("type",1);
            showLoad();
            mHostInterface.startTcp(ClockActivity.this, 7, 22, mMsgData.toString(), update, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    ClockUpdate extend = (ClockUpdate) result.getExtend();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject mContent = new JSONObject(result.getContent());
                            int res = mContent.optInt("res");
                            // Only a res of 2 counts as accepted and stores the new state; any
                            // other value rebinds the unchanged row, which resets the switch to
                            // its old position.
                            if(res == 2){
                                toastSetSuccess();
                                clockDatas.get(extend.position).limiter = extend.check ? 1 : 0;
                            }else {
                                toastSaveFail();
                                clockAdapter.notifyItemChanged(extend.position);//恢复之前的状态
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                        // A failed transport also rebinds the row, so the switch shows the stored
                        // state again.
                        clockAdapter.notifyItemChanged(extend.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void add() {
        Intent intent = new Intent(this, ClockEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, REQUEST_CREATE_CLOCK);
    }

    /**
     * Holds the list position and the requested on/off state of one toggle through the
     * asynchronous request.
     */
    static final class ClockUpdate {
        int position;
        boolean check;

        ClockUpdate(int position, boolean check) {
            this.position = position;
            this.check = check;
        }
    }

    /**
     * The holder is also its own switch listener, so a toggle maps to its current row through
     * getLayoutPosition.
     */
    final class ClockHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView time;
        TextView week;
        Switch switchbutton;

        ClockHollder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.clock_time);
            week = itemView.findViewById(R.id.clock_week);
            switchbutton = itemView.findViewById(R.id.clock_switch_button);
            switchbutton.setOnCheckedChangeListener(this);

            /**
             * 点击进入详情
             */
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent mIntent = new Intent(ClockActivity.this, ClockEditActivity.class);
                    // The editor gets the tapped row under "clock"; it returns with the same
                    // request code as creation.
                    mIntent.putExtra("clock",clockDatas.get(getLayoutPosition()));
                    mIntent.putExtra("device", deviceData);
                    startActivityForResult(mIntent,REQUEST_CREATE_CLOCK);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reached only by user toggles, because onBindViewHolder detaches the listener while
            // setting the state in code.
            int position = getLayoutPosition();
            UpdataClock(new ClockUpdate(position, isChecked));
        }
    }

    final class ClockAdapter extends RecyclerView.Adapter<ClockHollder> {
        @Override
        public ClockHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ClockActivity.this).inflate(R.layout.item_clock, parent, false);
            return new ClockHollder(itemView);
        }

        @Override
        public void onBindViewHolder(ClockHollder holder, int position) {
            ClockData clockData = clockDatas.get(position);
            holder.time.setText(DeviceDataFormat.getTimeString(clockData.alarm_time));
            String weekString = DeviceDataFormat.getWeekString(ClockActivity.this, clockData.days);
            holder.week.setText(weekString);
            // Setting the state in code with the listener attached would fire onCheckedChanged and
            // send an update request on every bind or revert.
            holder.switchbutton.setOnCheckedChangeListener(null);
            holder.switchbutton.setChecked(clockData.limiter != 0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        @Override
        public int getItemCount() {
            return clockDatas.size();
        }

        /**
         * Scans for the first row whose id equals deleteId and does nothing if none matches. It
         * sends notifyItemRemoved and then notifyItemRangeChanged so the rows after it are rebound
         * with their new positions. For example, ids [3,5,8] and remove(5) find index 1, leave
         * [3,8], and rebind the single row from index 1.
         */
        void remove(int deleteId) {//只能通过ID删除，要做到准确性
            if (clockDatas.isEmpty()) {
                return;
            }
            int index = 0;
            while (index < clockDatas.size()) {
                if (deleteId == clockDatas.get(index).id) {
                    notifyItemRemoved(index);
                    clockDatas.remove(index);
                    notifyItemRangeChanged(index, getItemCount() - index);
                    // Removing the last alarm here brings up the empty layout and hides the
                    // title's add button.
                    updateNodata();
                    return;
                }
                index = index + 1;
            }
        }
    }
}
