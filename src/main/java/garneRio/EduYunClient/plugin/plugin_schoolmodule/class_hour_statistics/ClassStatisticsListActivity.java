/*
 * Lists class-hour statistics records page by page and opens the detail screen for a tapped
 * record. getList sends the identity, a page size of 20 and the last order id over the host TCP
 * interface. Creation, onResume, pull-to-refresh and a local update broadcast reload from id 0,
 * and load-more continues from the last shown order_id. Each response is parsed into templist,
 * which then replaces statisticsBeans (first page) or is appended to it before being emptied.
 * bupdate marks a request in flight so onResume does not start another.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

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
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ClassStatisticsListActivity extends BaseTitleActivity {
    private View listNull;
    private ClassHourAdapter mAdapter;
    private final List<ClassStatisticsBean> statisticsBeans = new ArrayList<>();
    /**
     * Staging list for one response: filled in the callback, then cleared after merging or on a
     * parse error, so it is empty between requests.
     */
    private final List<ClassStatisticsBean> templist = new ArrayList<>();
    private static final int LIST_PAGE_SIZE = 20;
    private XRefreshView mRefresh;
    private BroadcastReceiver updateBroad;
    private static final String BROAD_UPDATE_LIST = "action:broad_update_list";
    /**
     * True from sending a list request until its callback runs.
     */
    private boolean bupdate = false;

    /**
     * Any component can call this to make a live list screen reload from the first page;
     * LocalBroadcastManager keeps the broadcast inside the app process.
     */
    public static void updateList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BROAD_UPDATE_LIST));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_statistics_list);
        initView();
        showLoad();
        getList(0);
        updateBroad = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BROAD_UPDATE_LIST.equals(intent.getAction())) {
                    getList(0);
                }
            }
        };
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(BROAD_UPDATE_LIST);
        LocalBroadcastManager.getInstance(this).registerReceiver(updateBroad, actionFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already sent a request and set bupdate, so the first onResume after
        // creation skips a duplicate fetch; later resumes reload unless a request is pending.
        if (!bupdate) {
            getList(0);
        }
    }

    @Override
    public void onDestroy() {
        if (updateBroad != null) {
            // Unregistering keeps the receiver from calling getList after the screen is destroyed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(updateBroad);
        }
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_class_hour_statistics);
    }

    private void initView() {
        mRefresh = (XRefreshView) findViewById(R.id.class_statistics_refresh);
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setPullLoadEnable(true);
        mRefresh.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        mRefresh.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        mRefresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getList(0);
            }

            @Override
            public void onLoadMore() {
                // Continues after the last shown record's order_id; with an empty list this is 0,
                // so load-more acts as a refresh.
                getList(getLastBeanId());
            }
        });
        RecyclerView listRecycler = (RecyclerView) findViewById(R.id.class_statistics_list);
        // Keeps up to 15 spare rows of view type 0, the only type this adapter creates.
        listRecycler.getRecycledViewPool().setMaxRecycledViews(0, 15);
        listRecycler.setAdapter(mAdapter = new ClassHourAdapter());
        listRecycler.setLayoutManager(new LinearLayoutManager(this));
        listRecycler.setItemAnimator(new MDefaultItemAnimator());
        listNull = findViewById(R.id.class_statistics_list_null);
    }

    private class ClassHourAdapter extends RecyclerView.Adapter<ClassHourHolder> {
        private int grey = getResources().getColor(R.color.app_text_color_hint);
        private static final int white = 0XFFFFFFFF;

        @Override
        public ClassHourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassHourHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_class_statistics_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ClassHourHolder holder, int position) {
            ClassStatisticsBean mBean = statisticsBeans.get(position);
            holder.mBean = mBean;
            holder.name.setText(mBean.name);
            // The status also selects the background drawable's level, e.g. status 2 sets level 2.
            holder.status.getBackground().setLevel(mBean.status);
            // Each known status sets VISIBLE because a recycled row may have been made INVISIBLE;
            // unknown statuses hide the badge but keep its space.
            switch (mBean.status) {
                case 1:
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText(R.string.str_has_submit);
                    break;
                case 2:
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText(R.string.str_to_be_confirm);
                    break;
                case 3:
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, grey);
                    holder.status.setText(R.string.str_has_complete);
                    break;
                case 0:
                    holder.status.setVisibility(View.VISIBLE);
                    setTextColor(holder.status, white);
                    holder.status.setText(R.string.str_to_be_submit);
                    break;
                default:
                    holder.status.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // The tag caches the last applied color to skip redundant setTextColor calls
        private void setTextColor(TextView textView, int color) {
            Object tag = textView.getTag();
            if (tag == null || (int) tag != color) {
                textView.setTag(color);
                textView.setTextColor(color);
            }
        }

        @Override
        public int getItemCount() {
            return statisticsBeans.size();
        }
    }

    private class ClassHourHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind so a click opens the record this row currently shows; null before the
         * first bind.
         */
        private ClassStatisticsBean mBean;
        private TextView name;
        private TextView status;

        ClassHourHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.class_hour_item_name);
            status = (TextView) itemView.findViewById(R.id.class_hour_item_status);
            itemView.findViewById(R.id.class_hour_item_layout).setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (mBean != null) {
                        Intent intent = new Intent(ClassStatisticsListActivity.this, ClassStatisticsDetailActivity.class);
                        // The detail screen reads this extra as "IntentData" and closes if it is
                        // missing.
                        intent.putExtra("IntentData", (Serializable) mBean);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Returns the paging cursor for load-more, or 0 when nothing is loaded.
     */
    private int getLastBeanId() {
        final int size = statisticsBeans.size();
        if (size > 0) {
            return statisticsBeans.get(size - 1).order_id;
        } else {
            return 0;
        }
    }

    /**
     * lastid 0 means first page: the refresh header is stopped and the list replaced, while any
     * other value appends. The callback always dismisses the loader and clears bupdate, even on
     * failure.
     */
    private void getList(final int lastid) {
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("page_size", LIST_PAGE_SIZE);
            object.put("last_order_id", lastid);
            bupdate = true;
            mHostInterface.startTcp(this, 4, 61, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    bupdate = false;
                    if (lastid == 0) {
                        mRefresh.stopRefresh();
                    }
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            if (jsonObject.optInt("res") > 0) {
                                JSONArray array = jsonObject.optJSONArray("list");
                                int addsize = 0;
                                if (array != null) {
                                    addsize = array.length();
                                    for (int i = 0; i < addsize; i++) {
                                        templist.add(new ClassStatisticsBean(array.optJSONObject(i)));
                                    }
                                }
                                // Passes true when the page came back short: 7 of 20 ends paging,
                                // while exactly 20 leaves load-more enabled.
                                mRefresh.loadCompleted(addsize < LIST_PAGE_SIZE);
                                if (lastid == 0) {
                                    // A first-page result replaces the whole list through
                                    // RecyclerUtil, which is also given the empty-list view.
                                    RecyclerUtil.updateRecycler(mAdapter, statisticsBeans, templist, listNull);
                                } else if (addsize > 0) {
                                    int oldsize = mAdapter.getItemCount();
                                    statisticsBeans.addAll(templist);
                                    mAdapter.notifyItemRangeInserted(oldsize, addsize);
                                }
                                templist.clear();
                            } else {
                                // Failure branches stop the load-more footer; for lastid 0 the
                                // refresh header was already stopped above.
                                mRefresh.stopLoadMore();
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (Exception e) {
                            // A parse error partway can leave some beans in templist, and clearing
                            // it keeps them out of the next merge.
                            templist.clear();
                            mRefresh.stopLoadMore();
                            e.printStackTrace();
                        }
                    } else {
                        mRefresh.stopLoadMore();
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
