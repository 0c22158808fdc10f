/*
 * Lists the fences of one device, taken from the "device" intent extra, and lets the user add,
 * edit, delete and switch the alarm of each. A pull-to-refresh fetches the list over TCP into
 * fenceDatas, which backs the adapter. The refresh also runs once at start and whenever an edit
 * screen returns RESULT_OK. updateNodata then shows or hides the empty view and the title's add
 * button. Row views send delete and alarm requests, and the responses update fenceDatas and the
 * adapter. Add and edit both open FenceEditActivity with request code 11.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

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
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class FenceActivity extends BaseTitleActivity {
    RecyclerView fenceRecyclerView;
    FenceAdapter fenceAdapter;
    /**
     * Holds the fences shown by fenceAdapter. It is cleared and refilled by getFenceList, shrunk
     * by the adapter's deleteFence, and has alarm flags updated by SetFenceAlarm.
     */
    final List<FenceData> fenceDatas = new ArrayList<>();
    XRefreshView swipeRefreshLayout;
    LinearLayout nodataLayout;
    DeviceData deviceData;
    /**
     * Caps the list: addFence refuses to open the editor at this count, and updateNodata hides the
     * title add button.
     */
    private static final int MAX_FENCE_COUNT = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        deviceData = this.getIntent().getParcelableExtra("device");
        // Every request needs deviceData.imei, so without it the screen closes. The return skips
        // init, so no views are wired.
        if (deviceData == null) {
            showMessage("data null");
            this.finish();
            return;
        }
        init();
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.fence_swipe_layout);
        // Auto refresh calls onRefresh, so the first load of the list goes through getFenceList
        // without an explicit call.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.fence_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getFenceList();
            }
        });
        fenceRecyclerView = findViewById(R.id.fence_recyclerview);
        fenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        fenceAdapter = new FenceAdapter();
        fenceRecyclerView.setAdapter(fenceAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, the notifyItemChanged calls after an alarm toggle or a
        // deletion rebind the row in place rather than cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        fenceRecyclerView.setItemAnimator(itemAnimator);
        // Every row uses view type 0, so up to 10 unused row views are kept for reuse.
        fenceRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        nodataLayout = findViewById(R.id.fence_nodata_layout);
        findViewById(R.id.nodata_add).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                addFence();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 11 is the one editFence uses. Starting the refresh reloads the
                // whole list through the listener above.
                case 11://需要刷新列表
                    swipeRefreshLayout.startRefresh();
                    break;
            }
        }
    }

    /**
     * 获取围栏列表
     */
    private void getFenceList() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            // Sends {"imei": ...} with the codes 7 and 29. The response content is expected to be
            // a JSON object holding an "mt_fence" array.
            mHostInterface.startTcp(this, 7, 29, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The spinner is stopped before the result is checked, so it also ends on
                    // failure.
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.getJSONArray("mt_fence");
                            final int length = array.length();
                            // The list is replaced as a whole, not merged, so fences removed on
                            // the server disappear here too.
                            fenceDatas.clear();
                            for (int i = 0; i < length; i++) {
                                FenceData fenceData = new FenceData(array.getJSONObject(i));
                                fenceDatas.add(fenceData);
                            }
                            fenceAdapter.notifyDataSetChanged();
                            updateNodata();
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

    final class FenceAdapter extends RecyclerView.Adapter<FenceHollder> {
        @Override
        public FenceHollder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FenceHollder(LayoutInflater.from(FenceActivity.this).inflate(R.layout.item_fence, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FenceHollder fenceHollder, int i) {
            //////////////////////////顶部、底部///////////////////
            fenceHollder.top.setVisibility(View.GONE);
            fenceHollder.bottom.setVisibility(View.GONE);
            fenceHollder.divider.setVisibility(View.VISIBLE);
            if (i == 0) fenceHollder.top.setVisibility(View.VISIBLE);
            if (i == getItemCount() - 1) {
                fenceHollder.bottom.setVisibility(View.VISIBLE);
                fenceHollder.divider.setVisibility(View.GONE);
            }
            FenceData fenceData = fenceDatas.get(i);
            // The tag caches the alarm state last drawn into this TextView. The drawable and
            // colour are only set again when it differs, or when the tag is null on a new holder.
            Boolean alarm = (Boolean) fenceHollder.radiu.getTag();
            if (alarm == null || alarm != fenceData.alarm) {//避免重复设置相同图片
                if (fenceData.alarm) {
                    fenceHollder.radiu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_mapiconshow), null, null, null);
                    fenceHollder.radiu.setTextColor(getResources().getColor(R.color.app_common_color));
                } else {
                    fenceHollder.radiu.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.device_hidden), null, null, null);
                    fenceHollder.radiu.setTextColor(getResources().getColor(R.color.common_text_black_color));
                }
                fenceHollder.radiu.setTag(fenceData.alarm);
            }
            fenceHollder.name.setText(fenceData.name);
            fenceHollder.address.setText(fenceData.addr);
            fenceHollder.radiu.setText(getString(R.string.radius_with_mi_c, fenceData.radius));
            // The listener is removed before setChecked so that binding does not fire
            // onCheckedChanged and send an alarm request. It is then reattached for user taps.
            fenceHollder.switchbutton.setOnCheckedChangeListener(null);
            fenceHollder.switchbutton.setChecked(fenceData.alarm);
            fenceHollder.switchbutton.setOnCheckedChangeListener(fenceHollder);
        }

        @Override
        public int getItemCount() {
            return fenceDatas.size();
        }

        /**
         * Finds the first row whose fence id matches. An id that is not in the list changes
         * nothing.
         */
        void deleteFence(int id) {
            final int count = getItemCount();
            if (count == 0) return;
            for (int i = 0; i < count; i++) {
                if (fenceDatas.get(i).id == id) {
                    notifyItemRemoved(i);
                    fenceDatas.remove(i);
                    // Rebinds from the row before the removed index onward so the new first or
                    // last row gets its top, bottom and divider right.
                    final int start = Math.max(i - 1, 0);
                    notifyItemRangeChanged(start, getItemCount() - start);
                    updateNodata();
                    break;
                }
            }
        }
    }

    /**
     * 删除围栏
     */
    private void deleteFence(final FenceData fenceData) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", fenceData.id);
            json.put("imei", deviceData.imei);
            json.put("name", fenceData.name);
            json.put("addr", fenceData.addr);
            json.put("lat", fenceData.lat);
            json.put("lng", fenceData.lon);
            json.put("radius", fenceData.radius);
            json.put("alarm", fenceData.alarm);
            json.put("day", fenceData.day);
            json.put("alarm_mode", fenceData.alarm_mode);
            JSONObject param = new JSONObject();
            param.put("type", 2);//2：删除
            param.put("mt_fence", json);

            showLoad();
            mHostInterface.startTcp(this, 7, 30, param.toString(), fenceData.id, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            int code = json.optInt("res");
                            // Deletion counts as done only when "res" is positive. Any other value
                            // leaves the list untouched.
                            if (code > 0) {
                                toastDeleteSuccess();
                                fenceAdapter.deleteFence(Integer.parseInt(result.getExtend().toString()));
                            } else
                                toastDeleteFail();
                        } catch (JSONException e) {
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
     * Row view holder. It reads its row through getLayoutPosition at the moment of each event, so
     * clicks act on the row as currently laid out.
     */
    final class FenceHollder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
        ImageView head;
        TextView radiu;
        TextView name;
        TextView address;
        View top;
        View bottom;
        View divider;
        Switch switchbutton;

        FenceHollder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.fence_head_iamge);
            // The device thumbnail is loaded once per holder, not per bind, because every row
            // shows the same device image.
            FileCacheForImage.DisplayImage(deviceData.img_thumbnail, head, FileCacheForImage.Options.getDefaultHeadOptions(FenceActivity.this));
            radiu = itemView.findViewById(R.id.fence_radiu);
            name = itemView.findViewById(R.id.fence_name);
            address = itemView.findViewById(R.id.fence_address);
            top = itemView.findViewById(R.id.fence_top);
            bottom = itemView.findViewById(R.id.fence_bottom);
            divider = itemView.findViewById(R.id.fence_divider);
            switchbutton = itemView.findViewById(R.id.fence_switch_button);
            switchbutton.setOnCheckedChangeListener(this);
            itemView.findViewById(R.id.fence_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    editFence(fenceDatas.get(getLayoutPosition()));
                }
            });
            itemView.findViewById(R.id.fence_layout).setOnLongClickListener(this);

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getLayoutPosition();
            // Carries the fence id, the row position and the new switch state into the request, so
            // the response knows which row to update.
            SetFenceAlarm(new SetAlarm(fenceDatas.get(position).id, position, isChecked));
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press asks for confirmation first. The row is looked up again when Confirm is
            // pressed.
            CommonDialog.Build(FenceActivity.this).setMessage(getString(R.string.tips_sure_del_fence)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFence(fenceDatas.get(getLayoutPosition()));
                }
            }).showconfirm();
            return true;
        }
    }


    /**
     * 设置报警开关
     */
    private void SetFenceAlarm(final SetAlarm setAlarm) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", setAlarm.id);
            json.put("alarm", setAlarm.alarm ? 1 : 0);

            showLoad();
            mHostInterface.startTcp(this, 7, 50, json.toString(), setAlarm, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    SetAlarm setAlarm = (SetAlarm) result.getExtend();
                    if (result.isSuccessed()) {
                        int code = Integer.parseInt(result.getContent());
                        if (code == 0) {
                            toastSetSuccess();
                            // The model changes only on success. notifyItemChanged below runs in
                            // every case, so on failure the rebind sets the switch back to the
                            // stored alarm state.
                            fenceDatas.get(setAlarm.position).alarm = setAlarm.alarm;
                        } else {
                            toastSaveFail();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                    fenceAdapter.notifyItemChanged(setAlarm.position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request context passed as the extend value of the alarm request and read back in its
     * response.
     */
    final class SetAlarm {
        int id;
        boolean alarm;
        int position;

        SetAlarm(int id, int position, boolean alarm) {
            this.id = id;
            this.position = position;
            this.alarm = alarm;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_e_fence);
        setDefaultBack();
        // The add button is always shown at first. updateNodata later removes or re-adds it once
        // the count is known.
        ImageView add = new ImageView(this);
        add.setImageResource(R.drawable.add_black);
        setTitleRight(add);
    }

    @Override
    public void onClickRight() {
        addFence();
    }

    private void addFence() {
        // At the limit the call returns silently, with no message.
        if (fenceAdapter.getItemCount() >= MAX_FENCE_COUNT) {
            return;
        }
        editFence(null);
    }

    /**
     * 设置空数据界面、右上角添加按钮显示
     */
    private void updateNodata() {
        // With 0 fences, the empty layout is shown and the title add button removed, leaving the
        // empty layout's own add button as the way to add. From 1 to 4 fences the button is added,
        // and at 5 or more it is removed.
        final int count = fenceAdapter.getItemCount();
        if (count == 0) {
            if (nodataLayout.getVisibility() != View.VISIBLE) {
                nodataLayout.setVisibility(View.VISIBLE);
                removeRight();
            }
        } else {
            if (nodataLayout.getVisibility() != View.GONE) {
                nodataLayout.setVisibility(View.GONE);
            }
            if (count < MAX_FENCE_COUNT) {
                // A new ImageView is created and set on every call in this range, for example
                // after each refresh with 3 fences.
                ImageView add = new ImageView(this);
                add.setImageResource(R.drawable.add_black);
                setTitleRight(add);
            } else {
                removeRight();
            }
        }
    }

    /**
     * A null fenceData opens the editor for a new fence. Otherwise the fence is passed as "fence".
     * The device is always passed.
     */
    private void editFence(FenceData fenceData) {
        Intent intent = new Intent(this, FenceEditActivity.class);
        if (fenceData != null) {
            intent.putExtra("fence", fenceData);
        }
        intent.putExtra("device", deviceData);
        startActivityForResult(intent, 11);
    }
}
