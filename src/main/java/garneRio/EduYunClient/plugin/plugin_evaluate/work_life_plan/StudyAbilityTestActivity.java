/*
 * Shows a learning-ability test report as four labelled text rows in a list. onCreate reads the
 * report id from the "IntentData" extra, sets up the list, then requests the report detail over
 * TCP with SUB_RESULT_DETAIL. A reply with a positive "res" is parsed into mDetail and the adapter
 * is told to refresh. The adapter reports no rows until mDetail is set, so the list stays empty
 * while the request is pending or after it fails.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.TestReportLearnDetail;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class StudyAbilityTestActivity extends BaseTitleActivity {


    /**
     * Filled from the intent in onCreate and sent as "id" in the detail request.
     */
    private int mReportId;
    /**
     * Stays null until a successful reply; getItemCount and onBindViewHolder depend on this to
     * stay safe.
     */
    private TestReportLearnDetail mDetail;
    private StudyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_ability_test);
        // getIntExtra returns the default 0 when the extra is absent, so a missing id and an id of
        // 0 are treated the same way below.
        mReportId = getIntent().getIntExtra("IntentData", 0);
        if (mReportId == 0) {
            showMessage("report id 0");
            finish();
            return;
        }
        // initView must run before getReportDetail, because the reply callback reads mAdapter to
        // take the old row count.
        initView();
        getReportDetail();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.study_power_test);
        setDefaultBack();
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.study_ability_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new StudyAdapter());
    }

    private void getReportDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", mReportId);
            showLoad();
            mHostInterface.startTcp(this, 29, Sub_Evaluation.SUB_RESULT_DETAIL, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    // The loading indicator is dismissed before any branch runs, so it is cleared
                    // on success, server refusal and transport failure alike.
                    dismissLoad();
                    if (tcpResult.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(tcpResult.getContent());
                            if (jsonObject.optInt("res") > 0) {
                                // The count is read before mDetail is set so the notify call gets
                                // both sizes, for example 0 before and 4 after on the first load.
                                int oldCount = mAdapter.getItemCount();
                                mDetail = new TestReportLearnDetail(jsonObject);
                                RecyclerUtil.notifyItemChanged(mAdapter, oldCount, mAdapter.getItemCount());
                            } else {
                                // A "res" of 0 or less is a refusal; the server's "reason" text is
                                // shown and mDetail keeps its previous value.
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; no message is shown and the list
                            // is left unchanged.
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(tcpResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class StudyHolder extends RecyclerView.ViewHolder {

        private TextView label;
        private TextView content;

        StudyHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.study_ability_item_label);
            content = (TextView) itemView.findViewById(R.id.study_ability_item_content);
        }
    }

    private class StudyAdapter extends RecyclerView.Adapter<StudyHolder> {

        @Override
        public StudyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StudyHolder(LayoutInflater.from(StudyAbilityTestActivity.this).inflate(R.layout.view_study_ability_item, parent, false));
        }

        @Override
        public void onBindViewHolder(StudyHolder holder, int position) {
            // Each of the four fixed positions maps to one field of mDetail. This only runs when
            // getItemCount has returned 4, so mDetail is not null here.
            switch (position) {
                case 0:
                    holder.label.setText(R.string.str_learning_method);
                    holder.content.setText(mDetail.learn_way);
                    break;
                case 1:
                    holder.label.setText(R.string.str_learning_habit);
                    holder.content.setText(mDetail.learn_habit);
                    break;
                case 2:
                    holder.label.setText(R.string.str_learning_enterprising_spirit);
                    holder.content.setText(mDetail.learn_keep);
                    break;
                case 3:
                    holder.label.setText(R.string.str_memory_analysis);
                    holder.content.setText(mDetail.learn_mem);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count is fixed at 4 to match the four cases in onBindViewHolder; adding a
            // field means changing both.
            return mDetail == null ? 0 : 4;
        }
    }
}
