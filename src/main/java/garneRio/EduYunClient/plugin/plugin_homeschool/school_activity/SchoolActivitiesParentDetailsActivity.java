/*
 * Shows, page by page, which parents of one class have or have not read a sent message, and lets
 * the teacher send a reminder to the whole class. onCreate reads the class and message from the
 * Intent, then requests page one over TCP. Each successful response appends parent rows to
 * personInfoList and rebuilds the list adapter, while pull-to-refresh and load-more move nowPage.
 * The reminder request reloads the list from page one whether it succeeds or fails.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.school_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.IntentData.MessageStatisticsIntentData;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.adapter.StatisticsTeacherListAdapter;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsParentItemsBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolActivitiesParentDetailsActivity extends BaseTitleActivity {

    /**
     * Message being summarised, read from the "msg" extra; its mes_send_id keys both the
     * statistics and the reminder requests.
     */
    private MessageStatisticsIntentData mMsg;
    private TextView staText, className;
    /**
     * One-based page that the newest list request asked for, shared by the refresh listener, the
     * load-more listener and the response handlers.
     */
    private int nowPage = 1;
    private XRefreshView xRefreshView;
    private ListView mList;
    /**
     * Holds every row loaded so far across pages; only a refresh or a failed reminder empties it.
     */
    private ArrayList<StatisticsSingleNameBean> personInfoList = new ArrayList<>();
    private int classId;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_statistical_detail);
        setDefaultBack();
        setTitleRight(R.string.str_all_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_parent_detail);
        // initView must run before getData, because getData writes the class name into a view that
        // initView looks up; both must finish before the request, which reads mMsg and classId.
        initView();
        getData();
        getStatisticsInfoRequest(nowPage);
    }

    private void initView() {
        staText = (TextView) findViewById(R.id.statistics_parent_detail_text);
        className = (TextView) findViewById(R.id.statistics_ParentDetailAct_ClassName);
        mList = (ListView) findViewById(R.id.statistics_ParentDetailAct_List);
        xRefreshView = (XRefreshView) findViewById(R.id.activity_statistics_parent_detail_XRefreshView);
        initXRefreshView();
    }

    private void getData() {
        Intent intent = getIntent();
        StatisticsParentItemsBean item = (StatisticsParentItemsBean) intent.getSerializableExtra("Info");
        classId = item.getClass_id();
        mMsg = (MessageStatisticsIntentData) intent.getSerializableExtra("msg");
        // The header text is the class name and the remark joined by one space.
        className.setText(item.getClass_name() + " " + item.getRemark());
    }

    //得到班级家长统计信息
    private void getStatisticsInfoRequest(final int mIndex) {
        JSONObject json_content = new JSONObject();
        try {
            json_content.put("mes_send_id", mMsg.mes_send_id);
            json_content.put("index", mIndex);
            json_content.put("size", 20);
            json_content.put("class_id", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call asks for one page of 20 rows for this class and message; the response is
        // handled in the listener below.
        mHostInterface.startTcp(this, 21, 9, json_content.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                String message = result.getContent();
                if (result.isSuccessed() == false) {
                    // Undoes the load-more step only while nowPage still holds this request's
                    // page, so a refresh that reset it to 1 in the meantime is kept. Example:
                    // nowPage goes from 2 to 3, page 3 fails, and nowPage returns to 2; a failed
                    // page 1 never changes it.
                    if (mIndex > 1 && nowPage == mIndex) {
                        nowPage--;
                    }
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    showMessage(message);
                    return;
                }
                try {
                    JSONObject object = new JSONObject(message);
                    // optInt gives 0 when a count is missing, so the summary text then shows
                    // zeros.
                    int g_count = object.optInt("g_count");
                    int g_read = object.optInt("g_read");
                    int g_noread = object.optInt("g_noread");
                    // getJSONArray throws when "genearch_list" is absent; the catch below then
                    // stops the spinners without showing a message.
                    JSONArray jsonArray = object.getJSONArray("genearch_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonChild = jsonArray.getJSONObject(i);
                        StatisticsSingleNameBean info = new StatisticsSingleNameBean(jsonChild);
                        personInfoList.add(info);
                    }
                    // The list is rebuilt over all accumulated rows, not just the new page.
                    initList();
                    MyTextUtils.setStatisticeReadText(staText, g_count, g_read, g_noread);
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }
        });
    }

    //初始化 下拉控件
    private void initXRefreshView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                nowPage = 1;
                // Clearing and rebuilding the adapter right away empties the list on screen before
                // page one arrives.
                personInfoList.clear();
                initList();
                getStatisticsInfoRequest(nowPage);
            }

            @Override
            public void onLoadMore() {
                // The page number advances before the response comes back, and is stepped back
                // if the request fails.
                nowPage++;
                getStatisticsInfoRequest(nowPage);
            }
        });
    }

    //列表初始化
    private void initList() {
        // A new adapter is created on every call instead of notifying an existing one, so the list
        // always shows the current contents of personInfoList.
        StatisticsTeacherListAdapter adapter = new StatisticsTeacherListAdapter(SchoolActivitiesParentDetailsActivity.this, personInfoList, true);
        mList.setAdapter(adapter);
        xRefreshView.stopLoadMore();
    }

    @Override
    public void onClickRight() {
        showLoad();
        // Sends the class-wide reminder with fixed user and type values and the school and message
        // ids from mMsg.
        remindRequest(0, 1, 0, classId, mMsg.school_id, mMsg.mes_send_id, 8);
    }

    //提醒
    public void remindRequest(long uid, int user_type, long uid_child, int class_id, int shcool_id, long mes_send_id, int message_type_id) {
        JSONObject json_content = new JSONObject();
        try {
            json_content.put("uid", uid);
            json_content.put("user_type", user_type);
            json_content.put("uid_child", uid_child);
            json_content.put("class_id", class_id);
            json_content.put("school_id", shcool_id);
            json_content.put("mes_send_id", mes_send_id);
            json_content.put("message_type_id", message_type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs in the callback: dismissLoad comes first so the loading indicator closes on every
        // outcome, including a JSON parse failure, which shows no message.
        mHostInterface.startTcp(this, 21, 10, json_content.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                dismissLoad();
                String message = result.getContent();
                if (!result.isSuccessed()) {
                    showMessage(message);
                } else {
                    try {
                        JSONObject object = new JSONObject(message);
                        int res = object.optInt("res");
                        if (res == 1) {
                            showMessage(R.string.tips_remind_success);
                            // startRefresh drives the pull-to-refresh control, whose listener
                            // resets to page one and reloads the read counts.
                            xRefreshView.startRefresh();
                        } else if (res == 2) {//发送过于频繁
                            showMessage(R.string.tips_remind_times_out);
                            xRefreshView.startRefresh();
                        } else {
                            showMessage(R.string.tips_remind_fail);
                            // Resets the page and rows and requests page one directly without
                            // calling initList, so the adapter is not rebuilt until the response
                            // arrives.
                            nowPage = 1;
                            personInfoList.clear();
                            getStatisticsInfoRequest(nowPage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
