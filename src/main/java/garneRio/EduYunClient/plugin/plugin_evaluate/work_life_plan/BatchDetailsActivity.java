/*
 * Takes the BatchDetailsIntentData sent under "IntentData" and requests batch lines for its
 * province_id and type_id along with the user's identity. Each returned row's year, level and
 * average point fill a vertical list. The response also gives the province and category names
 * shown above the list, and each name view is hidden when its name is empty. When the response has
 * no rows, the list area is hidden and the no-data view is shown.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.BatchLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData.BatchDetailsIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class BatchDetailsActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_batch_line);
        setDefaultBack();
    }

    private TextView tv_address_name;
    private TextView tv_subject_name;
    private List<BatchLineResult.BatchLine> entityList = new ArrayList();
    BatchLineAdapter mAdapter;
    /**
     * Set at the start of getData, before the request is built from its ids.
     */
    BatchDetailsIntentData intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_details);
        initView();
        getData();
    }

    private void initView() {
        tv_address_name = findViewById(R.id.tv_address_name);
        tv_subject_name = findViewById(R.id.tv_subject_name);
        RecyclerView recyclerView = findViewById(R.id.recycler_att);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new BatchLineAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        // Must run before the JSON is built, because the province and category ids come from this
        // object.
        intentData = (BatchDetailsIntentData) getIntent().getSerializableExtra("IntentData");
        showLoad();
        JSONObject object = new JSONObject();
        try {
            IdentityBean mIdentityBean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", mIdentityBean.school_id);
            object.put("user_type", mIdentityBean.user_type);
            object.put("class_id", mIdentityBean.class_id);
            object.put("province_id", intentData.province_id);
            object.put("type_id", intentData.type_id);
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent.
            e.printStackTrace();
        }
        BatchLineResult.getBatchLine(this, object, new BatchLineResult.onBatchLineListener() {
            @Override
            public void onBatchLine(BatchLineResult result, long code, String msg) {
                dismissLoad();
                // On failure only msg is shown; the views keep their layout defaults.
                if (result == null) {
                    showMessage(msg);
                    return;
                }
                // Clearing first makes each response replace the rows instead of adding to them.
                if (!ListUtil.isEmpty(entityList)) {
                    entityList.clear();
                }
                // These two views switch together: exactly one of the no-data view and the list
                // layout is visible.
                findViewById(R.id.no_data).setVisibility(ListUtil.isEmpty(result.list) ? View.VISIBLE : View.GONE);
                findViewById(R.id.layout_attList).setVisibility(ListUtil.isEmpty(result.list) ? View.GONE : View.VISIBLE);
                // A name view is hidden when its name is null or empty, so no blank line shows.
                tv_address_name.setVisibility(TextUtils.isEmpty(result.province_name) ? View.GONE : View.VISIBLE);
                tv_subject_name.setVisibility(TextUtils.isEmpty(result.type_name) ? View.GONE : View.VISIBLE);
                tv_address_name.setText(result.province_name);
                tv_subject_name.setText(result.type_name);
                entityList.addAll(result.list);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    class BatchLineAdapter extends RecyclerView.Adapter<BatchLineHolder> {
        @Override
        public int getItemCount() {
            return entityList.size();
        }

        /**
         * The payload overload hands off to the plain bind, so partial updates still redraw the
         * whole row.
         */
        @Override
        public void onBindViewHolder(BatchLineHolder holder, int position, List<Object> payloads) {
            this.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(BatchLineHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public BatchLineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(BatchDetailsActivity.this).inflate(R.layout.activity_batch_details_list_item, parent, false);
            return new BatchLineHolder(v);
        }
    }

    class BatchLineHolder extends RecyclerView.ViewHolder {
        private TextView tv_year;               // 年份
        private TextView tv_avg_position;            // 录取位次
        private TextView tv_avg_point;            // 录取分数

        BatchLineHolder(View itemView) {
            super(itemView);
            tv_year = itemView.findViewById(R.id.tv_year);
            tv_avg_position = itemView.findViewById(R.id.tv_avg_position);
            tv_avg_point = itemView.findViewById(R.id.tv_avg_point);
        }

        /**
         * A null or empty field shows "/". The position column shows item.level; for example, an
         * empty year with level "1200" shows "/" and "1200".
         */
        private void setContent(BatchLineResult.BatchLine item) {
            tv_year.setText(TextUtils.isEmpty(item.year) ? "/" : item.year);
            tv_avg_position.setText(TextUtils.isEmpty(item.level) ? "/" : item.level);
            tv_avg_point.setText(TextUtils.isEmpty(item.avg_point) ? "/" : item.avg_point);
        }
    }
}
