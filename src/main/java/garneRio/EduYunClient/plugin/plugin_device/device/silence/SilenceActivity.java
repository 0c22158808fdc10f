/*
 * Shows the device's list of silence entries and lets the user switch each one on or off, or open
 * SilenceEditActivity to add or edit one. The list is loaded over the host's TCP channel when the
 * pull-to-refresh runs, and the refresh also runs on start. getSilence rebuilds the shared
 * silenceDatas list, which SilenceAdapter and SilenceHollder read by position. A switch toggle
 * goes through UpdateSilence, which carries a SilenceUpdate as the request's extend value so the
 * callback can keep or revert that row. When the editor returns, onActivityResult either drops one
 * deleted row by id or reloads the whole list.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.silence;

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

public class SilenceActivity extends BaseTitleActivity {

    XRefreshView swipeRefreshLayout;
    RecyclerView silenceRecyclerView;
    SilenceAdapter silenceAdapter;
    LinearLayout nodataLayout;
    ImageView rightView;
    /**
     * The single backing list for the adapter. getSilence replaces its contents, remove deletes
     * from it, and holders and UpdateSilence index into it by layout position.
     */
    final List<SilenceData> silenceDatas = new ArrayList<SilenceData>();
    /**
     * Its imei keys the list request, and it is forwarded to the editor on both add and edit.
     */
    DeviceData deviceData;//设备数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_silence);
        deviceData = getIntent().getParcelableExtra("device");
        // Without the "device" extra the screen closes before init, so no view, listener or
        // request is ever set up.
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    private void init() {
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.time_swipe_layout);
        // With auto refresh, the first load goes through the same onRefresh → getSilence path as a
        // manual pull.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.time_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getSilence();
            }
        });
        silenceRecyclerView = (RecyclerView) findViewById(R.id.time_recyclerview);
        silenceRecyclerView.setHasFixedSize(true);
        silenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        silenceAdapter = new SilenceAdapter();
        silenceRecyclerView.setAdapter(silenceAdapter);
        final DefaultItemAnimator animator = new DefaultItemAnimator();
        //解决notify导致的刷新
        animator.setSupportsChangeAnimations(false);
        silenceRecyclerView.setItemAnimator(animator);
        // Only view type 0 exists because getItemViewType is not overridden, so this limit covers
        // every row.
        silenceRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        nodataLayout = (LinearLayout) findViewById(R.id.silence_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both add() and a row click use request code 11. A nonzero "id" means the editor deleted
        // that entry, so only that row is dropped; for example, id 37 calls remove(37). A save
        // returns no intent extra, so id stays 0 and the full list is reloaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                int id = 0;
                if (data != null) {
                    id = data.getIntExtra("id", 0);
                }
                if (id == 0) {
                    swipeRefreshLayout.startRefresh();
                } else {
                    silenceAdapter.remove(id);
                }
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_not_disturb_time_setting);
        setDefaultBack();
        setRightView();
    }

    @Override
    public void onClickRight() {
        add();
    }

    /**
     * The same ImageView is reused, so it can be attached again after removeRight without building
     * a new one.
     */
    private void setRightView() {
        if (rightView == null) {
            rightView = new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }

    /**
     * An empty list shows the placeholder, which has its own add button, and hides the title add
     * icon; a non-empty list reverses both. The visibility checks mean the title only changes when
     * the state actually switches.
     */
    private void updateNodata() {
        if (silenceAdapter.getItemCount() == 0) {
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

    private void getSilence() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            // The only parameter is the device imei. The callback stops the refresh indicator
            // first, so it stops on both success and failure.
            mHostInterface.startTcp(SilenceActivity.this, 7, 25, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            // The list is replaced, not merged. Entries keep the order of the
                            // "mt_silence" array, and each element is parsed by SilenceData's JSON
                            // constructor.
                            silenceDatas.clear();
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonObject.optJSONArray("mt_silence");
                            int l = jsonArray.length();
                            for (int i = 0; i < l; i++) {
                                silenceDatas.add(new SilenceData(jsonArray.optJSONObject(i)));
                            }
                            silenceAdapter.notifyDataSetChanged();
                            // This runs after the notify so the placeholder and title icon follow
                            // the new count.
                            updateNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server text is shown and the existing list stays
                        // untouched.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final class SilenceAdapter extends RecyclerView.Adapter<SilenceHollder> {
        @Override
        public int getItemCount() {
            return silenceDatas.size();
        }

        @Override
        public SilenceHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SilenceHollder(LayoutInflater.from(SilenceActivity.this).inflate(R.layout.item_silence, parent, false));
        }

        @Override
        public void onBindViewHolder(SilenceHollder holder, final int position) {
            SilenceData data = silenceDatas.get(position);
            // Begin and end are stored as hour*100+minute, the encoding the editor writes. They
            // are formatted by DeviceDataFormat and joined with '-'.
            holder.time.setText(DeviceDataFormat.getTimeString(data.time_begin) + '-' + DeviceDataFormat.getTimeString(data.time_end));
            holder.week.setText(DeviceDataFormat.getWeekString(SilenceActivity.this, data.days));
            //解决多余设置switch的问题，（倒是了onCheckedChange多余的调用）
            holder.switchbutton.setOnCheckedChangeListener(null);
            // Any nonzero limiter shows as on; 0 shows as off.
            holder.switchbutton.setChecked(data.limiter != 0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        //通过id移出数据
        void remove(int id) {
            // The search is linear and removes only the first entry with a matching id. An unknown
            // id changes nothing.
            if (silenceDatas.isEmpty()) {
                return;
            }
            for (int i = 0; i < silenceDatas.size(); i++) {
                if (id == silenceDatas.get(i).id) {
                    silenceDatas.remove(i);
                    notifyItemRemoved(i);
                    // The rows after the removed one shift up, so they are rebound to keep their
                    // stored positions correct. For example, removing index 1 from 5 rows leaves 4
                    // rows and notifies the range (1, 3).
                    notifyItemRangeChanged(i, getItemCount() - i);
                    updateNodata();
                    break;
                }
            }
        }
    }

    /**
     * The holder is its own switch listener, so each toggle is tied to whatever row the holder
     * currently shows.
     */
    final class SilenceHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView time, week;
        Switch switchbutton;

        SilenceHollder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time_time);
            week = (TextView) itemView.findViewById(R.id.time_week);
            switchbutton = (Switch) itemView.findViewById(R.id.time_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(SilenceActivity.this, SilenceEditActivity.class);
                    // The entry is looked up at click time by current position. Sending it as
                    // "silence" gives the editor a nonzero id, so it opens in edit mode.
                    intent.putExtra("silence", silenceDatas.get(getLayoutPosition()));
                    intent.putExtra("device", deviceData);
                    startActivityForResult(intent, 11);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
            // The new state is only sent here; silenceDatas is not changed until the server
            // confirms.
            UpdateSilence(new SilenceUpdate(getLayoutPosition(), check));
        }
    }

    /**
     * Sends the whole entry back with only limiter taken from the switch, as type 1 on the same
     * command the editor uses for saving.
     */
    private void UpdateSilence(SilenceUpdate update) {
        JSONObject jsonObject;
        try {
            SilenceData data = silenceDatas.get(update.position);
            jsonObject = new JSONObject();
            jsonObject.put("id", data.id);
            jsonObject.put("imei", data.imei);
            jsonObject.put("day", data.days);
            jsonObject.put("time_begin", data.time_begin);
            jsonObject.put("time_end", data.time_end);
            // For example, switching a row on sends limiter 1 with that row's id, day and times
            // unchanged.
            jsonObject.put("limiter", update.check ? 1 : 0);

            JSONObject params = new JSONObject();
            params.put("mt_silence", jsonObject);
            params.put("type", 1);
            showLoad();
            // The SilenceUpdate is passed as extend so the callback gets back the row position and
            // the requested state.
            mHostInterface.startTcp(SilenceActivity.this, 7, 26, params.toString(), update, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    SilenceUpdate extend = (SilenceUpdate) result.getExtend();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            // A res of 2 counts as success, and only then is the local limiter
                            // written. Otherwise notifyItemChanged rebinds the row from the
                            // unchanged limiter, which flips the switch back. Because the listener
                            // is detached during binding, that revert sends no new request.
                            if (jsonObject.optInt("res") == 2) {
                                showMessage(R.string.tips_operate_success);
                                silenceDatas.get(extend.position).limiter = extend.check ? 1 : 0;
                            } else {
                                showMessage(R.string.tips_operate_fail);
                                silenceAdapter.notifyItemChanged(extend.position);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                        silenceAdapter.notifyItemChanged(extend.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a row position with the requested switch state for the round trip through the TCP
     * call.
     */
    final static class SilenceUpdate {
        int position;//修改的位置
        boolean check;

        SilenceUpdate(int position, boolean check) {
            this.position = position;
            this.check = check;
        }
    }

    /**
     * No "silence" extra is sent, so the editor builds a new entry.
     */
    private void add() {
        Intent intent = new Intent(this, SilenceEditActivity.class);
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, 11);
    }
}
