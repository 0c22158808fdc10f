/*
 * Shows a paged list of OA applications for the one application type passed in the intent,
 * fetching pages by an order_id cursor in which 0 means reload from the start. The initial load,
 * pull-to-refresh and a broadcast from the detail screen each request order_id 0, while load-more
 * passes the order_id of the last loaded item. Results arrive in onNetRequestList, which replaces
 * or appends to the shared oaList that the inner adapter reads by position. Tapping a row opens
 * SchoolOADatailyActivity with that row's bean.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyListBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOAApplyListActivity extends BaseTitleActivity implements OnNetRequestListListener<OAApplyListBean> {
    @Override
    public void initTitle() {
        setDefaultBack();
    }

    private XRefreshView xRefreshView;
    private View web_nodata;
    private OATypeList type;
    private OAAListAdapter mAdapter;
    /**
     * Backing list for the adapter: a refresh replaces its contents, load-more appends to it, and
     * the adapter and the row click handler index into it by position.
     */
    private final List<OAApplyListBean> oaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_oaa_list);
        // type_id selects which applications are fetched and type_name becomes the title; initView
        // and every request dereference this value, so the caller must supply it.
        type = (OATypeList) getIntent().getSerializableExtra("type");


        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("update_SchoolOAApplyList_data");         //审核通过、驳回
        // Registered here and unregistered in onDestroy; SchoolOADatailyActivity sends this action
        // after a successful submit, so the list reloads from its first page.
        registerReceiver(mRefreshBroadcastReceiver, mFilter);

        initView();
        showLoad();
        // order_id 0 requests the first page, and onNetRequestList treats a 0 response as a
        // refresh.
        getOAAListResultData(0);
    }

    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("update_SchoolOAApplyList_data".equals(intent.getAction())) {
               getOAAListResultData(0);
            }

        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshBroadcastReceiver);
        super.onDestroy();
    }

    private void initView(){
        xRefreshView=findViewById(R.id.xRefreshView);
        web_nodata=findViewById(R.id.web_nodata);
        setTitleMiddle(type.type_name);
        RecyclerView recyclerView=findViewById(R.id.oaa_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        MDefaultItemAnimator animator = new MDefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // View type 0 is the only type this adapter produces, because getItemViewType is not
        // overridden; the pool keeps up to 15 spare rows of it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        recyclerView.setAdapter(mAdapter=new OAAListAdapter());
        xRefreshView=findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                getOAAListResultData(0);
            }

            @Override
            public void onLoadMore() {
                int size = oaList.size();
                // Cursor paging: the next page starts after the last loaded item's order_id. With
                // an empty list it falls back to 0, which reloads like a refresh.
                int order_id = size > 0 ? oaList.get(size - 1).order_id : 0;
                getOAAListResultData(order_id);
            }

        });
    }

    private void getOAAListResultData(int order_id){
        OAApplyListBean.getOAApplyListResult(this,type.type_id, order_id, this);
    }
    @Override
    public void onNetRequestList(List<OAApplyListBean> oaList, int order_id, String message) {
        dismissLoad();
        // Only a first-page response ends the pull-to-refresh animation.
        if (0 == order_id)
            xRefreshView.stopRefresh();
        // A null list signals failure, and message carries the error text to show.
        if (oaList == null) {//失败
            xRefreshView.stopLoadMore();
            showMessage(message);
        } else {//刷新
            int size = oaList.size();
            if (order_id == 0) {
                // Replaces this.oaList with the new page through RecyclerUtil, which also receives
                // the no-data view.
                RecyclerUtil.updateRecycler(mAdapter, this.oaList, oaList, web_nodata);
            } else {
                if (size > 0) {
                    // The insert position is the old item count. With 20 items loaded and 20 more
                    // received, rows 20 to 39 are announced as inserted.
                    int start = mAdapter.getItemCount();
                    this.oaList.addAll(oaList);
                    mAdapter.notifyItemRangeInserted(start, size);
                }
            }
            // A page shorter than 20 items, for example 12, passes true and marks loading as
            // complete. Exactly 20 items leaves load-more open.
            xRefreshView.loadCompleted(size < 20);
        }
    }
    public class OAAListAdapter extends RecyclerView.Adapter<OAAListAdapter.ViewHolder> {
        @Override
        public OAAListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OAAListAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oaa_list, parent, false));
        }
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final OAApplyListBean bean = oaList.get(position);
            holder.tv_num.setText(getString(R.string.item_order_c, bean.form_code));
            holder.tv_type.setText(getString(R.string.item_type_c, bean.form_name));
            holder.tv_time.setText(getString(R.string.launch_time_c, bean.apply_time));
            holder.tv_people.setText(getString(R.string.originator_c, bean.apply_name));
            // Any status outside 0 to 3 sets a transparent badge, so a recycled row does not keep
            // the badge of the item it showed before.
            switch (bean.status){
                case 0://0:审核中;1:已通过:2:未通过：3：已作废
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhezhong));
                    break;
                case 1:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.shenhetongguo));
                    break;
                case 2:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.butongguo));
                    break;
                case 3:
                    holder.tv_status.setBackground(getResources().getDrawable(R.drawable.cancelled));
                    break;
                default:
                    holder.tv_status.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    break;
            }
        }

        @Override
        public long getItemId(int position) {
            return oaList.get(position).form_id;
        }

        @Override
        public int getItemCount() {
            return oaList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView tv_status;
            TextView tv_num;
            TextView tv_type;
            TextView tv_time;
            TextView tv_people;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_status = itemView.findViewById(R.id.tv_status);
                tv_num= itemView.findViewById(R.id.tv_num);
                tv_type= itemView.findViewById(R.id.tv_type);
                tv_time= itemView.findViewById(R.id.tv_time);
                tv_people= itemView.findViewById(R.id.tv_people);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        Intent intent = new Intent(SchoolOAApplyListActivity.this, SchoolOADatailyActivity.class);
                        // getAdapterPosition gives the row's position at click time. The whole
                        // bean is passed under IntentData, which is the key the detail screen
                        // reads.
                        intent.putExtra("IntentData", oaList.get(getAdapterPosition()));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
