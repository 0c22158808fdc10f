/*
 * Shows one class-hour statistics record, received as the serializable "IntentData" extra, as a
 * list of tables and lets the user act on it from the title's right button. onCreate loads the
 * detail over the host TCP interface, and each successful result replaces mCSDetail. Its status
 * sets the right button and decides whether the table adapter is editable. The right button calls
 * csOperate with operate type 1 or 2: a positive "res" closes the screen, otherwise the detail is
 * reloaded. Leaving or acting while an EditText has focus first moves focus to the root layout and
 * defers the next step.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter.CSTableAdapter;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ClassStatisticsDetailActivity extends BaseTitleActivity {
    private ClassStatisticsBean mStatistics;
    private RecyclerView mDetailRecycler;
    private final List<CSDetailTable> mTables = new ArrayList<>();
    private CSTableAdapter mAdapters;
    /**
     * True when the current adapter was built in edit mode (status 0); each loaded status is
     * compared against it.
     */
    private boolean mDetailEdit;
    private View fView;
    /**
     * Null until the first successful detail load, and onClickRight ignores taps while it is null.
     */
    private CSDetailResult mCSDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatistics = (ClassStatisticsBean) getIntent().getSerializableExtra("IntentData");
        // Without the record there is no id to query, so the screen closes, and return skips
        // setting up the layout and request.
        if (mStatistics == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_class_statistics_detail);
        // The button first reflects the status passed in from the list; it is set again from the
        // server's status once the detail arrives.
        updateRight(mStatistics.status);
        initView();
        showLoad();
        getStatisticsDetail();
    }

    /**
     * Status 0 and 2 get a label, matching the only two cases onClickRight acts on; any other
     * value removes the button.
     */
    private void updateRight(int status) {
        switch (status) {
            case 0:
                setTitleRight(R.string.str_submit_to);
                break;
            case 2:
                setTitleRight(R.string.str_confirm_1);
                break;
            default:
                removeRight();
                break;
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_class_hour_statistics_list);
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    @Override
    public void onClickLeft() {
        // Moving focus to the root layout takes it off the EditText, and finish is posted so it
        // runs after that focus change has been handled.
        if (getCurrentFocus() instanceof EditText) {
            fView.requestFocus();
            fView.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClickRight() {
        if (mCSDetail == null) {
            return;
        }
        // Status 0 sends operate type 1 and status 2 sends type 2; the loader shown here is
        // dismissed in csOperate's callback.
        switch (mCSDetail.status) {
            case 0:
                showLoad();
                // With an EditText focused, focus moves to the root layout and the request goes
                // out 100 ms later, after the focus change is handled.
                if (getCurrentFocus() instanceof EditText) {
                    fView.requestFocus();
                    fView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            csOperate(1);
                        }
                    }, 100);
                } else {
                    csOperate(1);
                }
                break;
            case 2:
                showLoad();
                csOperate(2);
                break;
        }
    }

    private void initView() {
        fView = findViewById(R.id.main_layout);
        mDetailRecycler = (RecyclerView) findViewById(R.id.detail_recycler);
        // The first adapter's edit mode comes from the list item's status; getStatisticsDetail
        // rebuilds it if the server status differs.
        mDetailEdit = mStatistics.status == 0;
        mAdapters = new CSTableAdapter(mTables, mDetailEdit);
        mDetailRecycler.setAdapter(mAdapters);
        mDetailRecycler.setLayoutManager(new LinearLayoutManager(this));
        mDetailRecycler.setItemAnimator(new MDefaultItemAnimator());
    }

    /**
     * Sends the user's identity and the record id; the callback always dismisses the loader and,
     * on a positive "res", lets updateTableList rewrite mTables.
     */
    private void getStatisticsDetail() {
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("id", mStatistics.id);
            mHostInterface.startTcp(this, 4, 62, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            if (object.optInt("res") > 0) {
                                mCSDetail = new CSDetailResult(object, (int) mStatistics.id);
                                updateRight(mCSDetail.status);
                                boolean edit = mCSDetail.status == 0;
                                // Captured before updateTableList changes mTables so the row
                                // notification gets old and new sizes, e.g. 3 tables before and 5
                                // after.
                                int oldCount = mTables.size();
                                mCSDetail.updateTableList(mTables);
                                // The edit flag is given only to the adapter's constructor here,
                                // so a change of edit mode builds and sets a new adapter instead
                                // of notifying rows.
                                if (mDetailEdit == edit) {
                                    RecyclerUtil.notifyItemChanged(mAdapters, oldCount, mTables.size());
                                } else {
                                    mDetailEdit = edit;
                                    mAdapters = new CSTableAdapter(mTables, mDetailEdit);
                                    mDetailRecycler.setAdapter(mAdapters);
                                }
                            } else {
                                showMessage(object.optString("reason"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A positive "res" closes the screen; otherwise the detail is reloaded so the button and
     * tables follow the server. The server's reason is shown in both cases.
     */
    private void csOperate(int operate_type) {
        try {
            IdentityBean identity = BaseData.getInstance(this).getIdentity();
            JSONObject object = new JSONObject();
            object.put("uid", identity.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("id", mStatistics.id);
            object.put("operate_type", operate_type);
            mHostInterface.startTcp(this, 4, 64, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    String content = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(content);
                            if (object.optInt("res") > 0) {
                                finish();
                            } else {
                                getStatisticsDetail();
                            }
                            showMessage(object.optString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(content);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
