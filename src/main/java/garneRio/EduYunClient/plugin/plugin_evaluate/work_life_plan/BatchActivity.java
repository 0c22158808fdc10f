/*
 * Shows a province label and a three-column grid of subject categories, both filled from
 * BatchLineResult.getBatchLine, which is called with the user's identity plus province_id and
 * type_id. Each response replaces type_list and sets type_id, province_id and the label text.
 * Tapping a grid cell stores that category's id in type_id and redraws the grid so only the
 * matching cell is highlighted. Tapping the label reads provinces from the local city database on
 * CityDataDBImpl.DB_THREAD and opens SelectCityDataActivity for a result; its returned province
 * replaces the current one. The query button sends the current province_id and type_id on to
 * BatchDetailsActivity.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityDataDBImpl;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.BatchLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.intentData.BatchDetailsIntentData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ListUtil;

public class BatchActivity extends BaseTitleActivity {

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_batch_line);
        setDefaultBack();
    }

    /**
     * Only set from the city picker's result; responses write their province name straight into
     * tv_address instead.
     */
    private String province_name = "";
    /**
     * Starts at 0 for the first request; afterwards it comes from the response or from the city
     * picker.
     */
    private int province_id = 0;//省ID
    private RecyclerView rlv_sub;
    private TextView tv_address;
    private SubAdapter subAdapter;
    /**
     * Starts at 0 for the first request; afterwards it comes from the response or from a tapped
     * grid cell, and it decides which cell is highlighted.
     */
    private long type_id = 0;//科类ID
    private List<SDEnum> type_list = new ArrayList();
    /**
     * Reassigned on the database thread each time the address label is tapped.
     */
    List<CityData> cityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        initView();
        getData();
    }

    /**
     * Both clickable views share one debounced listener, so their clicks are told apart by view id
     * in getUnDoubleClickListener.
     */
    private void initView() {
        rlv_sub = findViewById(R.id.rlv_sub);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rlv_sub.setItemAnimator(new MDefaultItemAnimator());
        rlv_sub.setHasFixedSize(true);
        rlv_sub.setLayoutManager(manager);
        subAdapter = new SubAdapter();
        rlv_sub.setAdapter(subAdapter);
        tv_address = findViewById(R.id.tv_address);
        tv_address.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.select_content_button).setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * The province query runs on DB_THREAD rather than the calling thread. The rows are copied
     * into an ArrayList so they can travel as an Intent extra, and the current province_id goes
     * along with them.
     */
    private void getCityList() {
        showLoad();
        CityDataDBImpl.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                dismissLoad();
                cityList = new CityDataDBImpl(BatchActivity.this).getProvince();
                ArrayList<CityData> list = new ArrayList<>();
                list.addAll(cityList);
                startActivityForResult(new Intent(BatchActivity.this, SelectCityDataActivity.class)
                        .putExtra("province_id",province_id).putExtra("IntentData", list), SELECT_CITY);
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_address:
                        getCityList();
                        break;
                    case R.id.select_content_button:
                        // Reads province_id and type_id at the moment of the tap, so a grid cell
                        // picked after the response is the one that is sent.
                        BatchDetailsIntentData data = new BatchDetailsIntentData();
                        data.province_id = province_id;
                        data.type_id = type_id;
                        startActivity(new Intent(BatchActivity.this, BatchDetailsActivity.class)
                                .putExtra("IntentData", data));

                        break;
                }
            }
        };
    }

    /**
     * If a put throws, the exception is only logged and the request still goes out with whatever
     * keys were already added.
     */
    private void getData() {
        showLoad();
        JSONObject object = new JSONObject();
        try {
            IdentityBean mIdentityBean = BaseData.getInstance(this).getIdentity();
            object.put("school_id", mIdentityBean.school_id);
            object.put("user_type", mIdentityBean.user_type);
            object.put("class_id", mIdentityBean.class_id);
            object.put("province_id", province_id);
            object.put("type_id", type_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BatchLineResult.getBatchLine(this, object, new BatchLineResult.onBatchLineListener() {
            @Override
            public void onBatchLine(BatchLineResult result, long code, String msg) {
                dismissLoad();
                // A null result means failure: msg is shown and the grid, label and ids stay as
                // they were.
                if (result == null) {
                    showMessage(msg);
                    return;
                }

                // The grid is hidden when the response has no categories.
                rlv_sub.setVisibility(result.type.size() == 0 ? View.GONE : View.VISIBLE);

                // The old categories are cleared first so repeated loads don't stack duplicates.
                if (!ListUtil.isEmpty(type_list)) {
                    type_list.clear();
                }
                if (!ListUtil.isEmpty(result.type)) {
                    type_list.addAll(result.type);
                    subAdapter.notifyDataSetChanged();
                }
                // The response's ids become the current selection used by the cell highlight and
                // the query button.
                type_id = result.type_id;
                province_id = result.province_id;
                tv_address.setText(result.province_name);
            }
        });
    }

    /**
     * Request code that links getCityList's launch to the check in onActivityResult.
     */
    private static final int SELECT_CITY = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass, so a cancelled picker or an unrelated result leaves the province
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == SELECT_CITY) {
            province_id = data.getIntExtra("province_id", 0);
            province_name = data.getStringExtra("province_name");
            tv_address.setText(province_name);
        }
    }

    /**
     * Inner class, so it can read and write the activity's type_id and subAdapter.
     */
    class SubHolder extends RecyclerView.ViewHolder {
        TextView tv_subject_name;
        SDEnum sdEnum;

        SubHolder(View itemView) {
            super(itemView);
            tv_subject_name = itemView.findViewById(R.id.tv_subject_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole grid is redrawn, not only this cell, so the cell that was
                    // highlighted before turns gray again.
                    type_id = sdEnum.id;
                    subAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Example: with type_id 2 and cells whose ids are 1, 2 and 3, only cell 2 gets the orange
         * background and text; the others get gray.
         */
        public void setContent(SDEnum sdEnum) {
            this.sdEnum = sdEnum;
            tv_subject_name.setText(sdEnum.name);
            if (type_id == sdEnum.id) {
                tv_subject_name.setBackgroundResource(R.drawable.selector_orange_white_button);
                tv_subject_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
            } else {
                tv_subject_name.setBackgroundResource(R.drawable.selector_orange_gray_button);
                tv_subject_name.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    private class SubAdapter extends RecyclerView.Adapter<SubHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 rather than throwing if type_list is null.
            return (type_list == null) ? 0 : type_list.size();
        }

        @Override
        public void onBindViewHolder(SubHolder holder, int position) {
            holder.setContent(type_list.get(position));
        }

        @Override
        public SubHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_batch_sublist_item, parent, false);
            return new SubHolder(v);
        }
    }
}
