/*
 * Lists the buddies of one device, given as a DeviceData under "device", and lets the user open or
 * delete each one. A refresh sends the device imei over TCP, refills the shared buddyDatas list
 * and redraws it through BuddyAdapter. Tapping a row opens BuddyDetailActivity for a result with
 * the row index, and a relation that comes back is written into that entry. A long press asks for
 * confirmation, then sends a delete keyed by friendid and, on success, removes the matching entry.
 * updateNodata switches between the header with its count and the empty view.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.text.SimpleDateFormat;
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
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 伴友
 */

public class BuddyActivity extends BaseTitleActivity {
    XRefreshView swipeRefreshLayout;
    RecyclerView buddyView;
    BuddyAdapter buddyAdapter;
    /**
     * One list is shared by the adapter, the holders and the network callbacks. Its contents
     * change in place through clear, add, remove and relation edits, so the adapter always reads
     * this same instance.
     */
    final List<BuddyData> buddyDatas = new ArrayList<>();
    LinearLayout nodataLayout;
    RelativeLayout textLayout;
    TextView buddyNum;
    DeviceData deviceData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buddy);
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            // Returns so init never runs without a device, since both the refresh and the delete
            // requests read deviceData.imei.
            return;
        }
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the one the row click uses for BuddyDetailActivity. The returned
        // index is that row's position at the moment it was tapped.
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            String relation = data.getStringExtra("relation");
            int position = data.getIntExtra("index",-1);
            int count = buddyAdapter.getItemCount();
            // The index is checked against the current size because the list may have been
            // refreshed or shortened while the detail screen was open. An empty relation leaves
            // the entry unchanged.
            if (!TextUtils.isEmpty(relation) && position >= 0 && position < count) {
                buddyDatas.get(position).relation = relation;
                buddyAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.shake_partners);
        setDefaultBack();
    }

    private void init() {
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.buddy_swipe_layout);
        // getbuddies is called only from onRefresh, so the list is loaded only through refreshes,
        // whether pulled or automatic.
        swipeRefreshLayout.setAutoRefresh(true);
        swipeRefreshLayout.setNestedScrollView(R.id.buddy_recyclerview);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getbuddies();
            }
        });
        buddyView = (RecyclerView) findViewById(R.id.buddy_recyclerview);
        buddyView.setHasFixedSize(true);
        buddyView.setLayoutManager(new LinearLayoutManager(this));
        buddyAdapter = new BuddyAdapter();
        buddyView.setAdapter(buddyAdapter);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged after a relation edit or a delete rebinds
        // rows without an animated swap of the old and new views.
        animator.setSupportsChangeAnimations(false);//不使用change动画
        buddyView.setItemAnimator(animator);
        // The adapter has a single view type, 0, because it does not override getItemViewType, so
        // this keeps up to 10 spare rows for reuse.
        buddyView.getRecycledViewPool().setMaxRecycledViews(0, 10);//设置可回收的数量

        nodataLayout = (LinearLayout) findViewById(R.id.buddy_nodata);
        textLayout = (RelativeLayout) findViewById(R.id.buddy_text_layout);
        buddyNum = (TextView) findViewById(R.id.buddy_num);
        // The count starts at 0 until the first refresh fills the list.
        buddyNum.setText(getString(R.string.add_count_buddy_c,0));
    }

    /**
     * Reads the count from the adapter, which is the size of buddyDatas, so it must run after the
     * list changes. A count of zero hides the header and shows the empty layout.
     */
    private void updateNodata() {
        int count = buddyAdapter.getItemCount();
        if (count == 0) {
            textLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        }else {
            textLayout.setVisibility(View.VISIBLE);
            buddyNum.setText(getString(R.string.add_count_buddy_c,count));
            nodataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the device imei as a JSON body with the values 7 and 55 and rebuilds buddyDatas from
     * the reply.
     */
    private void getbuddies() {
        try {
            JSONObject object = new JSONObject();
            object.put("imei",deviceData.imei);
            mHostInterface.startTcp(this, 7, 55, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The refresh indicator is stopped first so it ends on every outcome,
                    // including failed requests and parse errors.
                    swipeRefreshLayout.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // res 0 means success. Any other value shows the server's reason and
                            // keeps the current list.
                            int res = object.getInt("res");
                            if (res == 0) {
                                JSONArray array = object.optJSONArray("friends");
                                // The list is cleared only when a friends array is present. A
                                // success reply without one keeps the old entries but still
                                // redraws and recounts.
                                if (array != null) {
                                    int count = array.length();
                                    JSONObject jsonObject;
                                    BuddyData buddyData;
                                    buddyDatas.clear();
                                    SimpleDateFormat format = MyDateUtils.format_date_3();
                                    for (int i = 0;i < count;i++) {
                                        jsonObject = array.getJSONObject(i);
                                        buddyData = new BuddyData();
                                        // The isNull checks leave missing or JSON-null fields at
                                        // their default values. Without them, optString would
                                        // store the text "null" for a JSON null.
                                        if (!jsonObject.isNull("friendid")) {
                                            buddyData.friendid = jsonObject.optString("friendid");
                                        }
                                        if (!jsonObject.isNull("phone")) {
                                            buddyData.phone = jsonObject.optString("phone");
                                        }
                                        if (!jsonObject.isNull("relation")) {
                                            buddyData.relation = jsonObject.optString("relation");
                                        }
                                        buddyData.uid = jsonObject.optLong("uid");
                                        if (!jsonObject.isNull("img")) {
                                            buddyData.img = jsonObject.optString("img");
                                        }
                                        if (!jsonObject.isNull("nick_name")) {
                                            buddyData.nick_name = jsonObject.optString("nick_name");
                                        }
                                        if (!jsonObject.isNull("real_name")) {
                                            buddyData.real_name = jsonObject.optString("real_name");
                                        }
                                        // A missing or zero birth leaves the field unset.
                                        // Otherwise the number is turned into its decimal text and
                                        // parsed with the MyDateUtils format, and a parse failure
                                        // stores null.
                                        int birth = jsonObject.optInt("birth");
                                        if (birth != 0) {
                                            try {
                                                buddyData.birth = format.parse("" + birth);
                                            } catch (Exception e) {
                                                buddyData.birth = null;
                                            }
                                        }
                                        buddyData.gender = jsonObject.optInt("gender");
                                        buddyDatas.add(buddyData);
                                    }
                                }
                                // Redraws the whole list first, then updates the count and empty
                                // view, which read the new size.
                                buddyAdapter.notifyDataSetChanged();
                                updateNodata();
                            }else {
                                showMessage(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the friendid and the device imei with the values 7 and 56. The friendid is also passed
     * as the request's extend value, so the reply can say which entry to remove.
     */
    private void deletebuddy(BuddyData buddyData) {
        try {
            JSONObject object = new JSONObject();
            object.put("friendid",buddyData.friendid);
            object.put("imei",deviceData.imei);
            // The loading view is shown just before the request and dismissed first in the
            // callback.
            showLoad();
            mHostInterface.startTcp(this, 7, 56, object.toString(), buddyData.friendid, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply content is read as a number: 0 means the delete succeeded, and
                        // any other value counts as a failure.
                        if (Integer.parseInt(result.getContent()) == 0) {
                            // The id comes from the extend value set when the request was sent,
                            // and delete matches it against each entry's friendid.
                            String index = result.getExtend().toString();
                            buddyAdapter.delete(index);
                            toastDeleteSuccess();
                        }else {
                            toastDeleteFail();
                        }
                    }else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads straight from buddyDatas, so every change to that list must be followed by a notify
     * call here to keep the rows in step.
     */
    final class BuddyAdapter extends RecyclerView.Adapter<BuddyHolder> {
        /**
         * Loaded once and used as the fallback head picture for every row.
         */
        Drawable headD;
        BuddyAdapter() {
            headD = getResources().getDrawable(R.drawable.default_head);
        }

        @Override
        public int getItemCount() {
            return buddyDatas.size();
        }

        @Override
        public void onBindViewHolder(BuddyHolder holder, int position) {
            // Only the last row shows the bottom line instead of a divider. That is why removing a
            // row also rebinds the row before it and the rows after it.
            if (position == getItemCount() - 1) {
                holder.bottom.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            }else {
                holder.bottom.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            }
            BuddyData data = buddyDatas.get(position);
            // The name falls back from relation to nick_name to real_name and then to the generic
            // buddy label, so a relation set in the detail screen takes priority.
            if (!TextUtils.isEmpty(data.relation)) {
                holder.name.setText(data.relation);
            }else if (!TextUtils.isEmpty(data.nick_name)) {
                holder.name.setText(data.nick_name);
            }else if (!TextUtils.isEmpty(data.real_name)) {
                holder.name.setText(data.real_name);
            }else {
                holder.name.setText(R.string.str_buddy);
            }
            holder.tel.setText(StringFormatUtil.getSeparateMobileNumber(data.phone));
            FileCacheForImage.setImageUrl(holder.head,data.img,headD);
        }

        @Override
        public BuddyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BuddyHolder(LayoutInflater.from(BuddyActivity.this).inflate(R.layout.item_buddy,parent,false));
        }

        /**
         * Removes the first entry whose friendid equals id. An empty id, an empty list or no match
         * changes nothing.
         */
        void delete(String id) {
            if (TextUtils.isEmpty(id) || buddyDatas.isEmpty()) {
                return;
            }
            for (int i = 0;i < buddyDatas.size();i++) {
                if (id.equals(buddyDatas.get(i).friendid)) {
                    notifyItemRemoved(i);
                    buddyDatas.remove(i);
                    //刷新后续条目的位置与分割线
                    int start = Math.max(i - 1, 0);
                    // With four rows, deleting index 2 gives start 1 and rebinds positions 1 and 2
                    // of the three left, so the new last row gets the bottom line. Deleting index
                    // 0 gives start 0 and rebinds all three.
                    notifyItemRangeChanged(start,getItemCount() - start);
                    updateNodata();
                    return;
                }
            }
        }
    }

    /**
     * Each row opens the detail screen on a tap and offers deletion on a long press. Both find
     * their entry by the row's current layout position in buddyDatas.
     */
    final class BuddyHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        RelativeLayout mainLayout;
        ImageView head;
        TextView name,tel;
        View bottom,divider;
        BuddyHolder(View itemView) {
            super(itemView);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.main_layout);
            head = (ImageView) itemView.findViewById(R.id.buddy_head);
            tel = (TextView) itemView.findViewById(R.id.buddy_phone);
            name = (TextView) itemView.findViewById(R.id.buddy_name);
            bottom = itemView.findViewById(R.id.line_bottom);
            divider = itemView.findViewById(R.id.line_divider);
            mainLayout.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(BuddyActivity.this,BuddyDetailActivity.class);
                    // The layout position is used both to pick the entry and as the "index" that
                    // comes back to onActivityResult.
                    int index = getLayoutPosition();
                    intent.putExtra("buddy",buddyDatas.get(index));
                    intent.putExtra("device",deviceData);
                    intent.putExtra("index",index);
                    startActivityForResult(intent,11);
                }
            });
            mainLayout.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            final BuddyData buddyData = buddyDatas.get(getLayoutPosition());
            CommonDialog.Build(BuddyActivity.this)
                    .setMessage(getString(R.string.tips_sure_del_buddy))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The buddy is taken when the dialog opens, so the pressed row's buddy
                            // is deleted even if the list changes before the user confirms.
                            deletebuddy(buddyData);
                        }
                    })
                    .showconfirm();
            // Returning true consumes the long press so the tap listener does not fire as well.
            return true;
        }
    }

}
