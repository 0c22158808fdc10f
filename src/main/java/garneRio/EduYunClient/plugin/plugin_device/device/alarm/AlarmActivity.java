/*
 * Shows one device's alarm schedules, passed in the intent as "device", in a pull-to-refresh list
 * where each entry can be switched on or off or opened for editing. Loading is a TCP request whose
 * reply fills the shared alarmDatas list that the adapter reads. Toggling a row sends the whole
 * entry back with the new on/off state, then either stores the state locally or rebinds the row to
 * undo the switch. Adding and editing both open AlarmEditActivity with request code 11; its result
 * either removes one entry by id or triggers a full reload. An empty list swaps the list header
 * for a placeholder with its own add button and hides the title bar's add icon.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class AlarmActivity extends BaseTitleActivity {
    /**
     * Backing store for the adapter. Holder positions and AlarmUpdate.position index into it, so
     * it must only change alongside the matching notify call.
     */
    final List<AlarmData> alarmDatas = new ArrayList<>();
    AlarmAdapter alarmAdapter;
    DeviceData deviceData;
    RecyclerView alarmRecyclerView;
    XRefreshView swipeRefreshLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        deviceData = getIntent().getParcelableExtra("device");
        // Without a device there is no imei to query, so the screen closes straight away.
        if(deviceData==null){
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    LinearLayout nodataLayout;
    RelativeLayout textLayout;
    private void init() {
        swipeRefreshLayout = findViewById(R.id.alarm_swipe_layout);
        // Auto refresh starts the first load: it fires onRefresh, which calls getAlarm, so
        // onCreate makes no explicit load.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.alarm_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getAlarm();
            }
        });

        alarmRecyclerView= findViewById(R.id.alarm_recyclerview);
        alarmRecyclerView.setHasFixedSize(true);
        alarmRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        alarmAdapter=new AlarmAdapter();
        alarmRecyclerView.setAdapter(alarmAdapter);
        DefaultItemAnimator itemAnimator =new DefaultItemAnimator();
        // Change animations are off so rebinding a row to revert its switch redraws it in place
        // rather than cross-fading.
        itemAnimator.setSupportsChangeAnimations(false);
        alarmRecyclerView.setItemAnimator(itemAnimator);
        // Keeps up to 10 spare holders of view type 0, the only type this adapter creates.
        alarmRecyclerView.getRecycledViewPool().setMaxRecycledViews(0,10);

        nodataLayout=findViewById(R.id.alarm_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
        textLayout=findViewById(R.id.alarm_text_layout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the editor returns an "id", the row with that detach_id is removed locally without
        // a reload. An OK result without one triggers a full refresh, and other results are
        // ignored.
        if(resultCode==RESULT_OK&&requestCode==11){
            String id=null;
            if(data!=null){
                id=data.getStringExtra("id");
            }
            if(TextUtils.isEmpty(id)){
                swipeRefreshLayout.startRefresh();
            }else{
                alarmAdapter.remove(id);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_shedding_alarm);
        setDefaultBack();
        setRightView();
    }
    @Override
    public void onClickRight() {
        add();
    }

    private void add(){
        Intent intent=new Intent(AlarmActivity.this,AlarmEditActivity.class);
        intent.putExtra("device",deviceData);
        startActivityForResult(intent,11);
    }
    ImageView rightView;
    private void setRightView() {
        if(rightView ==null){
            rightView =new ImageView(this);
            rightView.setImageResource(R.drawable.add_black);
        }
        setTitleRight(rightView);
    }
    /**
     * Visibility is flipped only when it differs from the wanted state, so repeated calls don't
     * redo the swap. With no entries, the add action moves from the title bar to the placeholder.
     */
    private void updateNodata(){
        if(alarmAdapter.getItemCount()==0){
            if(nodataLayout.getVisibility()!=View.VISIBLE){
                textLayout.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        }else{
            if(nodataLayout.getVisibility()!=View.GONE){
                textLayout.setVisibility(View.VISIBLE);
                nodataLayout.setVisibility(View.GONE);
                setRightView();
            }
        }
    }

    final class AlarmAdapter extends RecyclerView.Adapter<AlarmHollder>{
        @Override
        public int getItemCount() {
            return alarmDatas.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmHollder holder, int position) {
            AlarmData alarmData=alarmDatas.get(position);
            // Shows the range as "<begin>-<end>", each part formatted by DeviceDataFormat.
            holder.time.setText(String.format("%s-%s", DeviceDataFormat.getTimeString(alarmData.begin_time),DeviceDataFormat.getTimeString(alarmData.end_time)));
            holder.week.setText(DeviceDataFormat.getWeekString(AlarmActivity.this,alarmData.week));
            // The listener is detached before setChecked so binding or rebinding a row does not
            // count as a user toggle and send an update request. It is reattached afterwards.
            holder.switchbutton.setOnCheckedChangeListener(null);
            holder.switchbutton.setChecked(alarmData.is_open!=0);
            holder.switchbutton.setOnCheckedChangeListener(holder);
        }

        @NonNull
        @Override
        public AlarmHollder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlarmHollder(LayoutInflater.from(AlarmActivity.this).inflate(R.layout.item_silence,parent,false));
        }
        /**
         * The row is notified as removed and taken from the list, then the rows after it are
         * rebound so their positions match. An empty id or list does nothing, and only the first
         * match is removed.
         */
        void remove(String id) {
            if(TextUtils.isEmpty(id)||alarmDatas.isEmpty()){
                return;
            }
            for(int i=0;i<alarmDatas.size();i++){
                if(id.equals(alarmDatas.get(i).detach_id)){
                    notifyItemRemoved(i);
                    alarmDatas.remove(i);
                    notifyItemRangeChanged(i,getItemCount()-i);
                    updateNodata();
                    return;
                }
            }
        }
    }
    final class AlarmHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView time,week;
        Switch switchbutton;
        AlarmHollder(@NonNull View itemView) {
            super(itemView);
            time=itemView.findViewById(R.id.time_time);
            week=itemView.findViewById(R.id.time_week);
            switchbutton=itemView.findViewById(R.id.time_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent=new Intent(AlarmActivity.this, AlarmEditActivity.class);
                    // The edit screen gets the entry at the row's current layout position together
                    // with the device.
                    intent.putExtra("alarm",alarmDatas.get(getLayoutPosition()));
                    intent.putExtra("device",deviceData);
                    startActivityForResult(intent,11);
                }
            });
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            UpdateAlarm(new AlarmUpdate(getLayoutPosition(),isChecked));
        }
    }

    /**
     * Carries the row and requested state through the TCP call as its extend object, so the reply
     * handler knows which row to update or revert.
     */
    static final class AlarmUpdate{
        int position;
        boolean check;

        AlarmUpdate(int position, boolean check) {
            this.position = position;
            this.check = check;
        }
    }
    //获取防拆报警列表
    private void getAlarm() {
        try {
            JSONObject request = new JSONObject();
            request.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7,
                    52, request.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The refresh indicator is stopped before anything else, so it ends on failure
                    // as well as success.
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            // The list is rebuilt from scratch. A reply without "detachs" leaves
                            // it empty, which shows the placeholder.
                            alarmDatas.clear();
                            JSONObject json=new JSONObject(result.getContent());
                            JSONArray jsonArray = json.optJSONArray("detachs");
                            if (jsonArray!=null){
                                int length=jsonArray.length();
                                for (int i=0;i<length;i++){
                                    alarmDatas.add(new AlarmData(jsonArray.optJSONObject(i)));
                                }
                            }
                            alarmAdapter.notifyDataSetChanged();
                            updateNodata();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure, the reply content is shown as the message and the current
                        // rows are kept.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //修改防拆状态
    private void UpdateAlarm(final AlarmUpdate update) {
        try {
            AlarmData alarmData=alarmDatas.get(update.position);
            JSONObject request=new JSONObject();
            request.put("imei",alarmData.imei);
            request.put("detach_id",alarmData.detach_id);
            // The full entry is sent with only is_open taken from the switch, 1 for on and 0 for
            // off. The times are sent as strings.
            request.put("is_open",update.check?1:0);
            request.put("week",alarmData.week);
            request.put("begin_time",""+alarmData.begin_time);
            request.put("end_time",""+alarmData.end_time);
            showLoad();
            mHostInterface.startTcp(this, 7,
                    53, request.toString(), update, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    AlarmUpdate extend = (AlarmUpdate) result.getExtend();
                    if (result.isSuccessed()) {
                        // A reply content of 0 means the change was accepted, and it is copied
                        // into the stored entry so later binds keep it. Any other value, or a
                        // failed request, rebinds the row so the switch shows the stored state
                        // again; for example, turning on an entry that is rejected springs back to
                        // off.
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage(R.string.tips_operate_success);
                            AlarmData alarmData=alarmDatas.get(extend.position);
                            alarmData.is_open =extend.check?1:0;
                        } else {
                            showMessage(R.string.tips_operate_fail);
                            alarmAdapter.notifyItemChanged(extend.position);
                        }
                    } else {
                        showMessage(result.getContent());
                        alarmAdapter.notifyItemChanged(extend.position);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
