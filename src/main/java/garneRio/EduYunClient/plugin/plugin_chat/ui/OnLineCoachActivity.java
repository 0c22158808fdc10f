/*
 * Lists application entries (MyApplyEntity) for the teacher id stored in shared preferences,
 * fetched over TCP and reloadable by pulling down. onCreate wires the list, adapter and refresh
 * view, reads teacher_id, then issues the first request. Each successful response refills
 * entityList in place and switches between the list and an empty-state view. onResume marks
 * messages under the fixed id "9999" as read through MessageUtil.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.adapter.OnLineCoachAdapter;
import garneRio.EduYunClient.plugin.plugin_chat.data.MyApplyEntity;
import garneRio.EduYunClient.support.db.dbdata.chat.utils.MessageUtil;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class OnLineCoachActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_coach_msg);
        setDefaultBack();
    }

    private OnLineCoachAdapter coachAdapter;
    private View noCoachView;
    /**
     * Stays 0 until initData reads it; it is sent in every request, so initData must run before
     * getMyApplyResult.
     */
    private int teacher_id = 0;
    /**
     * Final because the adapter holds this same list; responses clear and refill it instead of
     * replacing it.
     */
    private final List<MyApplyEntity> entityList = new ArrayList<>();
    private XRefreshView xRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_coach);
        initUI();
        // Called after initUI because the response callback touches xRefreshView, coachAdapter and
        // noCoachView.
        initData();
        getMyApplyResult();//获取我的申请
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on creation.
        MessageUtil.updateSingleMsgRead(this, String.valueOf(9999L));
    }
    private void initUI() {
        ListView coachList = (ListView) findViewById(R.id.coach_list);
        coachList.setAdapter(coachAdapter = new OnLineCoachAdapter(this, entityList));
        noCoachView = findViewById(R.id.not_coachList);
        xRefreshView = (XRefreshView) findViewById(R.id.coach_rfView);
        xRefreshView.setPullRefreshEnable(true);
        // Only pull-down refresh is enabled; there is no load-more, and no auto refresh since
        // onCreate already requests.
        xRefreshView.setPullLoadEnable(false);
        xRefreshView.setAutoRefresh(false);
        xRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getMyApplyResult();
            }
        });
    }

    private void initData() {
        teacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
    }

    public void getMyApplyResult() {
        try {
            JSONObject object = new JSONObject();
            object.put("teacher_id", teacher_id);
            // Sends teacher_id as JSON; both the first load and each pull-down refresh go through
            // here.
            mHostInterface.startTcp(this, 25, 53, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult data) {
                    // Ends the refresh animation on every response, whether or not it succeeded.
                    xRefreshView.stopRefresh();//关闭下拉刷新
                    if (data.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(data.getContent());
                            // If "list" is missing, getJSONArray throws before the clear, so the
                            // previous entries stay shown.
                            JSONArray array = json.getJSONArray("list");
                            entityList.clear();
                            for (int i = 0; i < array.length(); i++) {
                                // Each array element is expected to be a JSON object.
                                JSONObject obj = (JSONObject) array.opt(i);
                                MyApplyEntity entity = new MyApplyEntity(obj);
                                entityList.add(entity);
                            }
                            coachAdapter.notifyDataSetChanged();
                            // The empty-state view is shown only when the response held no
                            // entries.
                            if (entityList.size() > 0) {
                                noCoachView.setVisibility(View.GONE);
                            } else {
                                noCoachView.setVisibility(View.VISIBLE);//首先判断有多少数据，有数据无数据的布局
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the response content is shown as the message.
                        showMessage(data.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
