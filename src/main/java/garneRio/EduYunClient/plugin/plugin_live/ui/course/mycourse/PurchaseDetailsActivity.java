/*
 * Shows who bought one course, with a buyer count and total amount, fetched a page at a time over
 * the host's TCP channel. onCreate reads the course ids from the intent, wires the pull-to-refresh
 * view and sends the first request. The listener parses each reply into entityList and the totals,
 * then getListData merges that page into list, which backs the adapter. page_index and
 * loadingMoreOverFlag are shared between the refresh callbacks and getListData: a full page
 * advances page_index, while a short or empty page marks loading as complete.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
import garneRio.EduYunClient.plugin.plugin_live.adapter.PurchaseDetailsAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyDetailResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.BuyStudent;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;
import garneRio.EduYunClient.view.NonautoCompleteScrollView;

public class PurchaseDetailsActivity extends BaseTitleActivity {
    private PurchaseDetailsAdapter buyAdapter;
    private NoScrollListView listBuy;
    /**
     * list holds every row shown so far across pages; entityList holds only the rows of the latest
     * reply and is reused for each response.
     */
    private List<BuyStudent> list, entityList;
    private NonautoCompleteScrollView buyScrollView;
    private XRefreshView xRefreshView;
    private TextView apply_num,apply_sum;
    private boolean loadingMoreOverFlag;
    /**
     * page_index is the next page to request and only moves forward in getListData, after a reply
     * with exactly page_size rows.
     */
    private int page_size = 10, page_index = 1;
    private int course_type, course_id;
    /**
     * Totals from the latest successful reply, read by getListData for the header text.
     */
    BuyDetailResultEntity resultEntity = new BuyDetailResultEntity();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // intentData runs before getBuyDetail so the request carries the course ids, and
        // setContentView must precede initUI so its findViewById calls find the views.
        intentData();
        setContentView(R.layout.activity_purchase_details);
        initUI();
        getBuyDetail();
    }

    private void intentData() {
        // Missing extras fall back to 0, which is then sent in the request unchanged.
        course_type = getIntent().getIntExtra("course_type", 0);
        course_id = getIntent().getIntExtra("course_id", 0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_buy_detailed);
        setDefaultBack();
    }

    private void initUI() {
        apply_num = findViewById(R.id.apply_num);
        apply_sum = findViewById(R.id.apply_sum);
        listBuy = findViewById(R.id.purchase_list);
        // Makes sure list exists before any reply is merged into it.
        if (ListUtil.isEmpty(list)) {
            list = new ArrayList<>();
        }
        buyAdapter = new PurchaseDetailsAdapter(this);
        listBuy.setAdapter(buyAdapter);

        /*设置 滑动条*/
        buyScrollView = findViewById(R.id.purchase_scrollview);
        buyScrollView.setVerticalScrollBarEnabled(false);
        // 下拉刷新
        xRefreshView = findViewById(R.id.purchase_rfView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        //刷新时间设置
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes getListData clear list first, so a refresh replaces
                // the shown rows instead of appending to them.
                page_index = 1;
                getBuyDetail();
            }

            @Override
            public void onLoadMore() {
                // Load more reuses the current page_index, which getListData already advanced
                // after the last full page.
                getBuyDetail();
            }
        });
    }

    private void getBuyDetail() {
        try {
            JSONObject json = new JSONObject();
            json.put("course_type", course_type);
            json.put("course_id", course_id);
            json.put("page_size", page_size);
            json.put("page_index", page_index);
            // The request is asynchronous and its reply arrives in buy_istener; the two numbers
            // are passed through as given.
            HostImpl.getHostInterface(this).startTcp(this, 25, 46, json.toString(), buy_istener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener buy_istener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result.isSuccessed()) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    resultEntity.buy_num = jsonObject.optInt("buy_num");
                    resultEntity.total_money = jsonObject.optDouble("total_money");
                    // getJSONArray throws when buy_list is absent; the catch then stops the
                    // indicators and leaves the shown rows and page_index as they were.
                    JSONArray jsonBuyList = jsonObject.getJSONArray("buy_list");
                    // Clearing the reused list keeps only the current reply's rows, so getListData
                    // sees just this page.
                    if (entityList == null) {
                        entityList = new ArrayList<>();
                    } else {
                        entityList.clear();
                    }
                    for (int i = 0; i < jsonBuyList.length(); i++) {
                        JSONObject jsonRecord = jsonBuyList.getJSONObject(i);
                        BuyStudent buyStudent = new BuyStudent();
                        buyStudent.student_uid = jsonRecord.optLong("student_uid");
                        buyStudent.student_name = jsonRecord.optString("student_name");
                        buyStudent.img = jsonRecord.optString("img");
                        buyStudent.img_thumbnail = jsonRecord.optString("img_thumbnail");
                        buyStudent.change_status = jsonRecord.optInt("change_status");
                        buyStudent.createtime = jsonRecord.optString("createtime");
                        entityList.add(buyStudent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    return;
                }
            } else {
                xRefreshView.stopRefresh();
                showMessage(result.getContent());
                xRefreshView.stopLoadMore();
                return;
            }
            // Reached only after a successful parse, because both failure paths return early.
            getListData();
        }
    };

    private void getListData() {
        // On page 1 the old rows are dropped before the new page is merged.
        if (page_index == 1 && !ListUtil.isEmpty(list))
            list.clear();
        if (!ListUtil.isEmpty(entityList)) {
            // With page_size 10, a reply of 10 rows moves page_index from 1 to 2 and leaves load
            // more open, while a reply of 4 rows sets the flag and leaves page_index unchanged.
            if (entityList.size() == page_size) {
                loadingMoreOverFlag = false;
                ++page_index;
            } else {
                loadingMoreOverFlag = true;
            }
            for (int i = 0; i < entityList.size(); i++) {
                BuyStudent buyStudent = entityList.get(i);
                // Rows that list.contains already reports are skipped; this depends on how
                // BuyStudent defines equals.
                if (!list.contains(buyStudent))
                    list.add(buyStudent);
            }
        } else {
            loadingMoreOverFlag = true;
        }
        // The adapter is given the same list instance on every reply.
        buyAdapter.setInfoList(list);
        xRefreshView.stopLoadMore();
        xRefreshView.stopRefresh();
        if (loadingMoreOverFlag)
            xRefreshView.loadCompleted(loadingMoreOverFlag);
        else
            xRefreshView.loadCompleted(false, false);
        // Totals and list show while any rows are loaded; otherwise the empty view
        // replaces them and load more is disabled.
        if (!ListUtil.isEmpty(list)) {
            findViewById(R.id.not_buyList).setVisibility(View.GONE);
            findViewById(R.id.layout).setVisibility(View.VISIBLE);
            apply_num.setText(getString(R.string.count_person_time, resultEntity.buy_num));
            apply_sum.setText(getString(R.string.str_char_yuan_with_count, MyTextUtil.double2TwoDecimal(resultEntity.total_money)));
            buyScrollView.setVisibility(View.VISIBLE);
            xRefreshView.setPullLoadEnable(true);
        } else {
            findViewById(R.id.not_buyList).setVisibility(View.VISIBLE);
            findViewById(R.id.layout).setVisibility(View.GONE);
            buyScrollView.setVisibility(View.INVISIBLE);
            xRefreshView.setPullLoadEnable(false);
        }
        // buy_list shares the entityList object, which the next reply clears and refills in place.
        resultEntity.buy_list = entityList;
    }
}
