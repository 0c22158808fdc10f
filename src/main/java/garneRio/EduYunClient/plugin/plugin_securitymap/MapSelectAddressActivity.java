/*
 * Lets the user pick a place on a Baidu map and hands its coordinates and address text back to the
 * calling screen. The start point comes from the intent data, or else from the device location.
 * After that, map moves, long presses and search-list taps set the choice. Map callbacks arrive
 * through NbEduMapManager.OnMapListerner, and reverse-geocode requests are tagged in a FIFO list
 * so each result can be routed to its cause. Two flags, edit and moveMap, let code change the text
 * field or the map without starting a search or a reverse geocode of its own. The current choice
 * lives in location plus the text field, and onClickRight packs both into the result.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu.NbEduMapManager;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class MapSelectAddressActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {
    private static final int R_GEO_CODE_LONGCLICK = 1;//反向编码 点击
    private static final int R_GEO_CODE_CITY = 2;//反向编码 城市位置
    private static final int R_GEO_CODE_ADDRESS = 3;//反向编码 搜索地址

    private NbEduMapManager mMapManager;
    private String address;
    private LatLng location;

    /**
     * FIFO of request tags, one added per ReverseGeoCoderSearch call and one removed per result.
     * Routing assumes results come back in request order.
     */
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();
    private MapView mMapview;
    private EditText searchEdit;
    RecyclerView mListView;
    AddressAdapter addressAdapter;
    /**
     * City used to scope keyword searches. It stays empty until a successful R_GEO_CODE_CITY
     * result fills it.
     */
    String city = "";
    List<PoiInfo> poiInfos = new ArrayList<>();
    /**
     * When false, the next non-empty text change skips the search and turns this back on. That
     * lets code fill the field with an address without opening the result list.
     */
    boolean edit = false;
    /**
     * When false, the next onMapStatusChangeFinish skips its reverse geocode and turns this back
     * on. Code sets it false before moving the map itself so the chosen point is not replaced by a
     * geocode of the screen centre.
     */
    boolean moveMap = false;
    private MapSelectAddressData mAddressData;
    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_neighboredu_map_addr);
        initView();
        initMap();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Request code 1 matches the request made in initMap. On a grant, the map is centred
            // on the device location.
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                mMapManager.locationCenter();
            } else {
                showMessage(R.string.tips_open_power_to_location);
            }
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        mAddressData = (MapSelectAddressData) intent.getSerializableExtra("IntentData");
        if (mAddressData!=null){
            // Both coordinates must be non-zero to count as a stored location. For example, lat 0
            // with lng 116.4 leaves location null, and the screen falls back to locating the
            // device.
            if (mAddressData.lat != 0 && mAddressData.lng != 0) {
                location = new LatLng(mAddressData.lat, mAddressData.lng);
            }
            address = mAddressData.address;
        }
    }

    private void initView() {
        mMapview = findViewById(R.id.neiboredu_mapview_addr_edit);
        searchEdit = findViewById(R.id.neighboredu_map_addr_editext);
        mListView = findViewById(R.id.neiboredu_mapview_addr_listview);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new AddressAdapter();
        mListView.setAdapter(addressAdapter);
        mListView.setItemAnimator(new DefaultItemAnimator());
        findViewById(R.id.neighboredu_map_addr_clear).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_addr_mylocation).setOnClickListener(mUnDoubleClickListener);
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Any text change, including one made by code, drops the chosen location. Code
                // that sets text must therefore assign location after setText, as initMap and the
                // geocode handlers do.
                location = null;
                if (editable.length() <= 0) {
                    //删除搜索场地内容
                } else {
                    if (edit) {
                        mListView.setVisibility(View.VISIBLE);
                        mMapManager.searchInCity(city, editable.toString());
                    } else {
                        edit = true;
                    }
                }
            }
        });
    }

    private void initMap() {
        mMapManager = new NbEduMapManager(mMapview, this);
        mMapManager.SetMapListerner(this);
        // Without both a stored point and an address, the device location is used. moveMap is set
        // true so that the resulting map move is reverse geocoded into an address and city.
        if (location == null || TextUtils.isEmpty(address)) {
            moveMap = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    mMapManager.locationCenter();
                }
            } else {
                mMapManager.locationCenter();
            }
        } else {
            // location is copied because the setText below clears it through the text watcher, and
            // the last line restores it. edit=false keeps this address from starting a search.
            LatLng latLng = location;
            edit=false;
            moveMap=false;
            mMapManager.setMapCenter(latLng);
            searchEdit.setText(address);
            location=latLng;
        }
    }

    /**
     * poiInfos is the same list object the adapter holds, so clearing it empties the adapter's
     * data too. No notify is sent because the list is hidden straight away.
     */
    private void CloseSearchList() {
        if (mListView.getVisibility() != View.GONE) {
            if (poiInfos.size() != 0) {
                poiInfos.clear();
            }
            mListView.setVisibility(View.GONE);
        }
    }

    private void Vibrate() {
        Vibrator v = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (v != null) {
            // 100 ms buzz to confirm a long press was handled.
            v.vibrate(100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapview.onResume();
    }

    @Override
    public void onPause() {
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The manager is reset before the map view is destroyed, while the view still exists.
        mMapManager.reset();
        //在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_nearby);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {

        // A missing location only warns the user, unless the caller set returnNull to accept it.
        // The result is still returned, with 0/0 coordinates.
        if (location == null) {
            if (mAddressData==null || !mAddressData.returnNull)
                showMessage(R.string.tips_map_can_not_find_location);
        }

        Intent intent = new Intent();
        MapSelectAddressData data = new MapSelectAddressData();
        data.lat = location == null ? 0 : location.latitude;
        data.lng = location == null ? 0 : location.longitude;
        data.address = searchEdit.getText().toString().trim();
        // The result is sent both as a MapSelectAddressData extra and as separate latitude,
        // longitude and address extras.
        intent.putExtra("IntentData", data);
        intent.putExtra("latitude", data.lat);
        intent.putExtra("longitude", data.lng);
        intent.putExtra("address", data.address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.neighboredu_map_addr_clear:
                        // edit is set true before the field is cleared, so the next typed
                        // character searches straight away.
                        edit = true;
                        searchEdit.setText("");
                        CloseSearchList();
                        break;
                    case R.id.neighboredu_map_addr_mylocation:
                        // Allows the move to the device location to be reverse geocoded in
                        // onMapStatusChangeFinish.
                        moveMap = true;
                        mMapManager.setMapCenterToMyLocation();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onReceiveLocation(LatLng latLng, BDLocation location) {
        // A located point leads to a city reverse geocode. Its result sets the address text, the
        // city and location.
        if (latLng == null) {
            showMessage(R.string.tips_map_can_not_find_location);
        } else {
            ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
            mMapManager.ReverseGeoCoderSearch(latLng);
        }
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Tagged so that its result vibrates and recentres the map on the pressed point.
        ReverseGeoCodeTask.add(R_GEO_CODE_LONGCLICK);
        mMapManager.ReverseGeoCoderSearch(latLng);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        //获取地理编码结果
        if (geoCodeResult == null) {
            showMessage(R.string.tips_map_can_not_find_location);
        } else {
            // Skips the reverse geocode of the map move that setMapCenter may cause, so the
            // geocoded point is kept.
            moveMap = false;
            location = geoCodeResult.getLocation();
            mMapManager.setMapCenter(location);

        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        //获取反向地理编码结果
        if (!ReverseGeoCodeTask.isEmpty()) {
            int type = ReverseGeoCodeTask.get(0);
            ReverseGeoCodeTask.remove(0);
            switch (type) {
                case R_GEO_CODE_CITY://定位位置
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR && !TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
                        // edit=false keeps this address from starting a search. location is set
                        // after setText because the text watcher clears it.
                        edit = false;
                        city = reverseGeoCodeResult.getAddressDetail().city;
                        searchEdit.setText(reverseGeoCodeResult.getAddress());
                        location = reverseGeoCodeResult.getLocation();
                    } else {
                        showMessage(R.string.tips_map_can_not_find_location);
                    }
                    break;
                case R_GEO_CODE_LONGCLICK://长按屏幕 定位
                    // Vibrates whether or not the lookup succeeded.
                    Vibrate();
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR && !TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
                        // Both flags are cleared: the text set here must not search, and the
                        // recentre must not be geocoded again.
                        edit = false;
                        moveMap = false;
                        searchEdit.setText(reverseGeoCodeResult.getAddress());
                        location = reverseGeoCodeResult.getLocation();
                        mMapManager.setMapCenter(location);
                    } else {
                        showMessage(R.string.tips_map_can_not_find_location);
                    }
                    break;
                case R_GEO_CODE_ADDRESS://搜索地址
                    if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        location = reverseGeoCodeResult.getLocation();
                        mMapManager.setMapCenter(location);
                        moveMap = false;
                    }
                    break;
            }
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        //获取在线建议查询结果
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {
        //地图双击事件监听
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        //地图状态改变结束
        if (moveMap) {
            ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
            mMapManager.ReverseGeoCoderSearch(mMapManager.getCenterScreenLL());
        } else {
            moveMap = true;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions extraInfo) {
        return false;
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        //地点搜索
        if (poiResult != null && poiResult.getAllPoi() != null) {
            // The list is rebuilt in place, dropping null entries, and bound to the adapter, which
            // keeps the same list object.
            poiInfos.clear();
            for (PoiInfo info : poiResult.getAllPoi()) {
                if (info != null) {
                    poiInfos.add(info);
                }
            }
            addressAdapter.setInfoList(poiInfos);
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        //获取地点详情结果
    }

    /**
     * Shows the keyword search results. Its list is set by reference to the activity's poiInfos.
     */
    final class AddressAdapter extends RecyclerView.Adapter<AddressHollder> {
        List<PoiInfo> addresslist;

        public void setInfoList(List<PoiInfo> infoList) {
            this.addresslist = infoList;
        }

        @Override
        public int getItemCount() {
            // Null-safe, so the list shows nothing before the first search result.
            return addresslist == null ? 0 : addresslist.size();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(AddressHollder holder, int position) {
            // For example, with 5 results only position 4 gets isLast.
            boolean isLast = position + 1 == getItemCount();
            holder.initHolder(addresslist.get(position), isLast);
        }

        @Override
        public AddressHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AddressHollder(LayoutInflater.from(MapSelectAddressActivity.this).inflate(R.layout.item_class_address_list,parent,false));
        }
    }

    /**
     * Row for one search result. The click listener reads addr and _location, which initHolder
     * replaces each time a recycled row is bound.
     */
    final class AddressHollder extends RecyclerView.ViewHolder {

        private View divider, padding;
        private TextView address;
        private String addr;
        private LatLng _location;

        AddressHollder(View view) {
            super(view);
            divider = view.findViewById(R.id.class_setting_address_divider);
            padding = view.findViewById(R.id.class_setting_address_padding);
            address = view.findViewById(R.id.class_setting_address_item_text);
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // Like the long-press path, both flags are cleared before the text and map are
                    // set. location is assigned after setText because the watcher clears it.
                    edit = false;
                    moveMap = false;
                    searchEdit.setText(addr);
                    location = _location;
                    mMapManager.setMapCenter(location);
                    CloseSearchList();
                }
            });
        }

        void initHolder(PoiInfo info, boolean isLast) {
            addr = info.name;
            _location = info.location;
            // Only the last row shows the divider, and every other row shows the padding view
            // instead.
            if (isLast) {
                divider.setVisibility(View.VISIBLE);
                padding.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                padding.setVisibility(View.VISIBLE);
            }
            address.setText(addr);
        }

    }

}
