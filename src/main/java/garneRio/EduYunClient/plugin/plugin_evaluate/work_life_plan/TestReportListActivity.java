/*
 * Shows the current user's past evaluation reports for one evaluation type and opens a chosen
 * report. The type arrives as an int extra and is sent with the uid in a TCP request. Each item of
 * the reply's "list" array becomes a TestReportBean, and the new items go to
 * RecyclerUtil.updateRecycler along with the adapter's backing list and the empty-state view. The
 * same request runs on first load, on pull-to-refresh and whenever the local broadcast from
 * updateReportList arrives, so other screens can make an open list reload.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestReportBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class TestReportListActivity extends BaseTitleActivity {
    /**
     * Both the sender in updateReportList and the receiver filter read this one constant, so the
     * action string cannot drift apart between them.
     */
    private static final String ACTION_BROAD_UPDATE_LIST = "action:broad_update_list";

    /**
     * The type goes in the "IntentData" extra, which onCreate reads back into mTestType.
     */
    public static void testReportList(Activity activity, int evalType) {
        Intent intent = new Intent(activity, TestReportListActivity.class);
        intent.putExtra("IntentData", evalType);
        activity.startActivity(intent);
    }

    /**
     * The broadcast is local to the app, and only an instance registered in onCreate and not yet
     * destroyed reloads. With no such screen open, nothing happens.
     */
    public static void updateReportList(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_BROAD_UPDATE_LIST));
    }

    private int mTestType;
    private View mNodata;
    private ReportAdapter mAdapter;
    /**
     * This is the adapter's backing list, and each reply passes it to RecyclerUtil.updateRecycler.
     * It is final so the adapter and the refresh path always share one instance.
     */
    private final List<TestReportBean> reportBeans = new ArrayList<>();
    private XRefreshView refresh;
    /**
     * This is the gap in pixels that the item decoration adds above every row. initView reads it
     * once from a dimension resource.
     */
    private int mDividerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_report_list);
        Intent data = getIntent();
        // A missing extra defaults to type 1. The row click gives types 1, 2 and 3 their own
        // handling.
        mTestType = data.getIntExtra("IntentData", 1);
        // initView must run before requestReports, because the reply callback uses refresh and
        // mAdapter.
        initView();
        showLoad();
        requestReports();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROAD_UPDATE_LIST);
        // The receiver is registered here and unregistered in onDestroy, so reloads only reach a
        // live screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_see_evaluation);
        setTitleRight(R.string.str_start_evaluation);
    }

    @Override
    public void onClickRight() {
        // The right title button starts a new test of the same type as the listed reports.
        TestProcessPageActivity.startTest(this,mTestType);
    }

    private void initView() {
        mDividerHeight = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        refresh = findViewById(R.id.text_report_refresh);
        refresh.setPullRefreshEnable(true);
        refresh.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestReports();
            }
        });
        RecyclerView mRecycler = findViewById(R.id.text_report_recycler);
        refresh.setNestedScrollView(mRecycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        mRecycler.setHasFixedSize(true);
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the top offset is set, so every row, including the first, gets
                // mDividerHeight above it and nothing below.
                outRect.set(0, mDividerHeight, 0, 0);
            }
        });
        mRecycler.setAdapter(mAdapter = new ReportAdapter());
        mNodata = findViewById(R.id.text_report_nodata);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_BROAD_UPDATE_LIST.equals(intent.getAction())) {
                requestReports();
            }
        }
    };
    /**
     * The request carries uid and eval_type. The callback first clears both the loading indicator
     * and the pull-refresh state, so neither stays up after an error reply.
     */
    private void requestReports() {
        try {
            JSONObject object = new JSONObject();
            BaseData baseData = BaseData.getInstance(this);
            object.put("uid", baseData.uid);
            object.put("eval_type",mTestType);
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_RESULT_LIST, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    refresh.stopRefresh();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // A positive "res" counts as success. Zero, a negative value or a
                            // missing field (optInt gives 0) shows the server's "reason" text
                            // instead.
                            if (object.optInt("res") > 0) {
                                List<TestReportBean> newData = new ArrayList<>();
                                JSONArray tempArray = object.optJSONArray("list");
                                // A missing or empty "list" still reaches updateRecycler, with an
                                // empty newData.
                                if (tempArray!=null) {
                                    int size = tempArray.length();
                                    if (size>0) {
                                        TestReportBean tempBean;
                                        for (int i = 0; i < size; i ++) {
                                            // getJSONObject throws if an element is not an object.
                                            // The catch below then drops the whole reply, so the
                                            // list is not updated and no message is shown.
                                            tempBean = new TestReportBean(tempArray.getJSONObject(i));
                                            newData.add(tempBean);
                                        }
                                    }
                                }
                                RecyclerUtil.updateRecycler(mAdapter,reportBeans,newData,mNodata);
                            } else {
                                showMessage(object.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // On a failed request the result content itself is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ReportAdapter extends  RecyclerView.Adapter<ReportHolder> {

        @Override
        public ReportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReportHolder(LayoutInflater.from(TestReportListActivity.this).inflate(R.layout.view_test_report_list_item,parent,false));
        }

        @Override
        public void onBindViewHolder( ReportHolder holder, int position) {
            // The holder keeps the bound bean because its click listener is created once per
            // holder and must act on whichever row the holder currently shows.
            TestReportBean bean = reportBeans.get(position);
            holder.bean = bean;
            holder.date.setText(bean.time);
        }
        @Override
        public int getItemCount() {
            return reportBeans.size();
        }
    }

    private class ReportHolder extends  RecyclerView.ViewHolder {
        private TestReportBean bean;
        private TextView date;
        private ReportHolder( View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.test_report_item_date);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // bean stays null until the holder is first bound, so an early tap does
                    // nothing.
                    if (bean!=null) {
                        // Type 3 opens a native screen and passes the report id under
                        // "IntentData". Every other type opens the report's request URL in a web
                        // view.
                        if (mTestType == 3) { //学习能力测试
                            Intent intent = new Intent(TestReportListActivity.this,StudyAbilityTestActivity.class);
                            intent.putExtra("IntentData",bean.id);
                            startActivity(intent);
                        } else {
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = bean.request;
                            // Only types 1 and 2 get a title. Any other type reaches the web view
                            // with the title left unset.
                            switch (mTestType) {
                                case 1:
                                    intentData.title = getString(R.string.work_plan_test);
                                    break;
                                case 2:
                                    intentData.title = getString(R.string.more_clever_test);
                                    break;
                            }
                            WebViewActivity.webActivity(TestReportListActivity.this,intentData);
                        }
                    }
                }
            });
        }
    }

}
