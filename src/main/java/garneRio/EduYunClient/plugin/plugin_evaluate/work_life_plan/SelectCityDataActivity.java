/*
 * Shows a list of provinces passed in by the caller and returns the chosen one's code and name
 * with RESULT_OK. The caller's current "province_id" is drawn in a highlight color. The user can
 * tap a row, or tap the current-position view to locate the device with the Baidu LocationClient.
 * The located province name is matched exactly against the list names to find its code, and it is
 * returned with code 0 when no name matches.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.work_life_plan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class SelectCityDataActivity extends BaseTitleActivity {
    /**
     * Created anew on each getLocation call; any previous client is stopped first, and the last
     * one is stopped in onDestroy.
     */
    public LocationClient mLocationClient = null;
    private TextView tv_current_position;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_province_where);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller's current selection; it is read before the layout so that the first bind can
        // highlight it.
        province_id = getIntent().getIntExtra("province_id", 0);
        // Replaces the empty default list with the caller's "IntentData"; initView reads its size
        // straight away.
        cityList = (ArrayList<CityData>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_batch_citydata);
        initView();
    }

    /**
     * Code of the highlighted row; a row is colored orange when its code equals this value.
     */
    private int province_id = 0;
    private void initView() {
        tv_current_position = findViewById(R.id.tv_current_position);
        tv_current_position.setOnClickListener(mUnDoubleClickListener);
        RecyclerView recyclerView = findViewById(R.id.rlv_position);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new CityAdapter());
        // An empty province list shows the no_info view instead.
        if (cityList.size() == 0){
            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
        }else findViewById(R.id.no_info).setVisibility(View.GONE);
    }

    ArrayList<CityData> cityList = new ArrayList<>();

    private CityAdapter mAdapter;
    /**
     * cityData的适配器
     */
    class CityAdapter extends RecyclerView.Adapter<CityHolder> {
        @Override
        public int getItemCount() {
            return cityList.size();
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position, List<Object> payloads) {
            // Payloads are ignored, so every bind sets both color and text.
            onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(CityHolder holder, int position) {
            holder.setContent(cityList.get(position));
        }

        @Override
        public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectCityDataActivity.this).inflate(R.layout.activity_select_citydata_listitem, parent, false);
            return new CityHolder(view);
        }
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView tv_address_name;
        CityData entity;

        CityHolder(View itemView) {
            super(itemView);
            tv_address_name = itemView.findViewById(R.id.tv_address_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the tapped row, then returns its code and name to the caller and
                    // closes.
                    province_id = entity.code;
                    mAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("province_id", entity.code);
                    intent.putExtra("province_name", entity.name);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }

        public void setContent(CityData entity) {
            this.entity = entity;
            if (province_id == entity.code){
                tv_address_name.setTextColor(getResources().getColor(R.color.orange_button_normal));
            }else tv_address_name.setTextColor(getResources().getColor(R.color.blacktext));

            // Concatenating with "" turns a null name into the text "null" rather than failing.
            tv_address_name.setText("" + entity.name);
        }
    }

    /**
     * Shows the loader and starts a fresh client that asks for address details. The listener then
     * fills the position view and returns a result. If no province arrives, it only shows a tip,
     * and the screen stays open.
     */
    public void getLocation() {
        showLoad();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.start();
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                dismissLoad();
                String province = bdLocation.getProvince();//获取省份
                tv_current_position.setText(province);
                int code = 0;
                // Linear scan for the first name equal to the province; code stays 0 when none
                // matches.
                for (int i = 0; i < cityList.size(); i++) {
                    // The null check keeps a location without a province from failing in equals.
                    boolean equals = province != null && province.equals(cityList.get(i).name);
                    if (equals) {
                        code = cityList.get(i).code;
                        break;
                    }
                }
                // Any non-empty province is returned, even when its code is still 0.
                if (!TextUtils.isEmpty(province)) {//不为空就就传省份
                    Intent intent = new Intent();
                    intent.putExtra("province_id", code);
                    intent.putExtra("province_name", province);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showMessage(R.string.tips_no_get_province);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the client here ends location updates once the screen is destroyed.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // Only the current-position view is handled; it starts a new location request.
                switch (view.getId()){
                    case R.id.tv_current_position:
                       getLocation();
                        break;
                }
            }
        };
    }
}
