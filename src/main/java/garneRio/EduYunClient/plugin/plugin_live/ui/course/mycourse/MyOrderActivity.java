/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more.
 * getMyOrderResult sends the uid, page_size and page_index as JSON over the host's TCP call. On a
 * successful reply it parses each array item into a MyOrderResultEntity in entityList, and
 * getListData merges that batch into list, advances page_index and updates the adapter, the footer
 * and the empty view. page_index is shared state: refresh and onRestart reset it to 1, and only a
 * full page moves it forward. Tapping a row opens payment for an unpaid order and the detail
 * screen otherwise.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.MyOrderAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.MyOrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.OrderDetailsIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseTitleActivity {

    private ListView order_list;
    private XRefreshView xRefreshView;
    /**
     * Items requested per page; getListData also compares each batch against it to decide whether
     * another page may exist.
     */
    private int page_size = 10;
    /**
     * One-based page to request next; it advances only after a batch that filled page_size.
     */
    private int page_index = 1;

    /**
     * All orders shown so far across pages; the adapter is given this list and row taps index into
     * it.
     */
    private List<MyOrderResultEntity> list;
    private MyOrderAdapter orderAdapter;
    /**
     * Holds only the last parsed batch and is cleared at the start of every successful reply,
     * while list keeps its own references to the entities.
     */
    private List<MyOrderResultEntity> entityList;
    /**
     * 记录数据加载是否到底了？
     */
    private boolean  loadingMoreOverFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);
        initUI();
        getMyOrderResult();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this screen clears the rows and starts again at page one, so orders whose
        // state changed elsewhere, such as after paying, are reloaded.
        list.clear();
        orderAdapter.setInfoList(list);
        page_index = 1;
        getMyOrderResult();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.str_my_order));
        setDefaultBack();
    }

    /**
     * 初始化UI
     */
    private void initUI()  {
        order_list = (ListView) findViewById(R.id.order_list);
        // The list is created here, before the first request, because the click handler and
        // getListData read it without null checks.
        if (ListUtil.isEmpty(list)){
            list=new ArrayList<>();
        }
        orderAdapter = new MyOrderAdapter(MyOrderActivity.this);
        order_list.setAdapter(orderAdapter);
         xRefreshView = (XRefreshView) findViewById(R.id.order_rfView);
         xRefreshView.setPullRefreshEnable(true);
         xRefreshView.setPullLoadEnable(true);
         xRefreshView.setAutoRefresh(false);
         xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
         xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
         xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
         xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-down refresh only resets the page; the old rows stay until a
                        // successful reply reaches getListData, which clears them because
                        // page_index is 1.
                        page_index = 1;
                        getMyOrderResult();
                    }

                    @Override
                    public void onLoadMore() {
                        // Load-more reuses page_index as the last full batch left it; after a
                        // failed or short reply it was not advanced, so the same page is requested
                        // again.
                        getMyOrderResult();
                    }
                });

        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is past the last order row and is ignored.
                if (position == list.size()) {
                    return;
                }
                // Status 0 sends the order to PayActivity with its id, its number and type 3; any
                // other status opens OrderDetailsActivity, which reads the OrderDetailsIntentData
                // back under the same IntentData key.
                if (list.get(position).order_status==0){
                    Intent intent = new Intent(MyOrderActivity.this, PayActivity.class);
                    intent.putExtra("id",list.get(position).id);
                    intent.putExtra("order_number",list.get(position).order_number);
                    intent.putExtra("type",3);
                    startActivity(intent);
                }else{
                    OrderDetailsIntentData intentData = new OrderDetailsIntentData();
                    Intent intent = new Intent(MyOrderActivity.this,OrderDetailsActivity.class);
                    intentData.order_number=list.get(position).order_number;
                    intentData.uid=list.get(position).uid;
                    intent.putExtra("IntentData",intentData);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 订单查询
     */
    public void getMyOrderResult() {
        try {
            JSONObject params = new JSONObject();
            // The fields are read when the call is made, so the current page_index is the one
            // sent.
            params.put("uid", BaseData.getInstance(MyOrderActivity.this).uid);
            params.put("page_size", page_size);
            params.put("page_index", page_index);
            HostImpl.getHostInterface(this).startTcp(MyOrderActivity.this, 25, 11, params.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()){
                        try {
                            // The reply content is expected to be a JSON array of order objects; a
                            // parse failure lands in the catch below.
                            JSONArray array =new JSONArray(result.getContent());
                            if (entityList ==null){
                                entityList =new ArrayList<>();
                            }else{
                                entityList.clear();
                            }
                            for (int i = 0; i <array.length() ; i++) {
                                // Missing keys fall back to the org.json opt defaults: an empty
                                // string, 0, or NaN for the double fields.
                                JSONObject item= (JSONObject) array.opt(i);
                                MyOrderResultEntity entity = new MyOrderResultEntity();
                                entity.endtime=item.optString("endtime");
                                entity.uid=item.optInt("uid");
                                entity.dis_total=item.optDouble("dis_total");
                                entity.grade_name=item.optString("grade_name");
                                entity.card_number=item.optString("card_number");
                                entity.begintime=item.optString("begintime");
                                entity.img=item.optString("img");
                                entity.order_remark=item.optString("order_remark");
                                entity.is_delete=item.optInt("is_delete");
                                entity.operate_status=item.optInt("operate_status");
                                entity.unit_price=item.optDouble("unit_price");
                                entity.bank_id=item.optString("bank_id");
                                entity.id=item.optInt("id");
                                entity.order_total_score=item.optInt("order_total_score");
                                entity.order_time=item.optString("order_time");
                                entity.teacher_name=item.optString("teacher_name");
                                entity.img_thumbnail=item.optString("img_thumbnail");
                                entity.teacher_uid=item.optLong("teacher_uid");
                                entity.transaction_result=item.optString("transaction_result");
                                entity.order_total=item.optDouble("order_total");
                                entity.order_number=item.optString("order_number");
                                entity.course_name=item.optString("course_name");
                                entity.pay_time=item.optString("pay_time");
                                entity.order_status=item.optInt("order_status");
                                entity.discount_score=item.optInt("discount_score");
                                entity.lessoncount=item.optInt("lessoncount");
                                entity.order_pay_type_id=item.optInt("order_pay_type_id");
                                entity.teacher_id=item.optInt("teacher_id");
                                entity.order_type=item.optInt("order_type");
                                entity.is_score_course=item.optInt("is_score_course");
                                entityList.add(entity);
                            }
                        }catch (JSONException e){
                            // Both indicators are stopped because the same call serves refresh and
                            // load-more; list and page_index are left untouched.
                            xRefreshView.stopRefresh();
                            xRefreshView.stopLoadMore();
                            showMessage(R.string.json_execute_exception_i);
                            return;
                        }
                    }else{
                        // On a failed reply the content is shown as the error text, and neither
                        // list nor page_index changes.
                        xRefreshView.stopRefresh();
                        showMessage(result.getContent());
                        xRefreshView.stopLoadMore();
                        return;
                    }
                    // This runs only after a parsed success, so the refresh header and footer
                    // are stopped and the empty-state view is re-evaluated for the new batch.
                    getListData();
                }
            });
        } catch (JSONException e) {
            // Only building params can throw here, and in that case no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * 组合数据
     */
    private void getListData() {
        // Page one replaces the list, so the earlier rows are dropped before the new batch is
        // added.
        if(page_index==1){
            if (!ListUtil.isEmpty(list)) {
                list.clear();
            }
        }
        if (ListUtil.isEmpty(entityList)) {
            loadingMoreOverFlag = true;
        }else{
            // A full batch means more may follow. With page_size 10, a reply of 10 moves
            // page_index from 1 to 2, while a later reply of 4 sets the end flag and leaves
            // page_index at 2.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                page_index++;
            }else {
                loadingMoreOverFlag = true;
            }
            for (int i = 0; i < entityList.size(); i++) {
                MyOrderResultEntity projectEntity=entityList.get(i);
                // Entities already in list, by their equals, are skipped, so a repeated page does
                // not add rows twice.
                if(!list.contains(projectEntity)){
                    list.add(projectEntity);
                }
            }
        }
        orderAdapter.setInfoList(list);
        xRefreshView.stopRefresh();
        xRefreshView.stopLoadMore();
        // The end flag tells the footer whether loading has finished; the two-argument form is
        // used while more pages may remain.
        if (loadingMoreOverFlag) {
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        } else {
            xRefreshView.loadCompleted(false, false);
        }

        // With no orders, the empty-state view replaces the list and pull-up loading is turned
        // off; it is turned back on as soon as a reply yields rows.
        if(list.size()<=0) {
            findViewById(R.id.not_orderList).setVisibility(View.VISIBLE);
            xRefreshView.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        }else{
            findViewById(R.id.not_orderList).setVisibility(View.GONE);
            xRefreshView.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        }
    }


}
