/*
 * Edits one device geofence on a Baidu map and sends it to the server. The fence comes from the
 * intent, or a new FenceData is made when none is passed. The user sets the center by tapping the
 * map or by searching places, then sets radius, repeat days and, for some device types, alarm mode
 * through pop-ups. SaveFence sends everything over TCP. MapManager reports map, location, geocode
 * and place-search events back through OnMapListerner. Two integer queues tag pending geocode
 * requests so each asynchronous result reaches the step that asked for it, and every handler
 * writes into the shared fenceData.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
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

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.util.DeviceDataFormat;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.view.CircleImageView;

//编辑电子围栏
public class FenceEditActivity extends BaseTitleActivity implements MapManager.OnMapListerner {

    LinearLayout addressLayout, radiuButton, alarmButton, weekButton;
    TextView addressText, radiuText, alarmText, weekText, changeView, cityText;
    EditText nameText, searchEdit;
    Button saveButton;
    LinearLayout searchPanel;    //搜索栏
    ImageView searchView;

    MapView baiduMap;
    MapManager mapManager;
    /**
     * Created on the first setCircle call and afterwards moved and resized in place;
     * mapManager.updateOverlay() redraws it after each change.
     */
    CircleOptions ooCircle;
    /**
     * Marker options built once in setPoint; later calls only change the position, so the avatar
     * icon is rendered a single time unless a download replaces it.
     */
    MarkerOptions ooPoint;
    /**
     * The fence being edited; pickers, map taps and search results all write here and SaveFence
     * serializes it field by field.
     */
    FenceData fenceData;
    FenceRadiuPop fenceRadiuPop;
    FenceWeekPop fenceWeekPop;
    AlarmPop fenceAlarmPop;

    /**
     * Filled by the city reverse geocode or by the city picker; searchCity uses it to scope place
     * searches.
     */
    String currentCity;  //记录当前处于哪个城市
    /**
     * Last map center, updated each time a pan or zoom finishes; it stays null until then, and in
     * that case opening the search panel skips the city lookup.
     */
    LatLng centerLatLng;
    /**
     * FIFO of R_GEO_CODE_* tags, one per pending reverse geocode. Each result takes the head, so
     * matching relies on results returning in the order they were requested.
     */
    List<Integer> ReverseGeoCodeTask = new ArrayList<>();

    private final int R_GEO_CODE_SELECT_CENTER = 1;    //选中当前中心点
    private final int R_GEO_CODE_CITY = 2;             //获取当前城市
    private final int R_GEO_CODE_ADDRESS = 3;          //选择数据后,获取到坐标,获取地址
    List<Integer> GeoCodeTask = new ArrayList<>();      //用于处理任务的类型
    private final int GEO_CODE_CHANGE = 1;            //切换城市中心

    RecyclerView completeView;
    StringAdapter strAdapter;
    /**
     * Backing list for the suggestion adapter; null means an empty list, so getItemCount returns
     * 0.
     */
    List<PoiInfo> poiInfos;

    /**
     * Required: onCreate finishes the activity when it is absent, and its type and image are read
     * throughout.
     */
    DeviceData deviceData;
    /**
     * Set just before the app settings screen opens, so that onResume retries locating once after
     * the user comes back.
     */
    boolean goSet = false; //用于返回时判断是否从设置中返回

    /**
     * A missing fence puts the screen in create mode with a fresh FenceData. A missing device ends
     * the activity before init(), so no views or map manager exist on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_edit);
        Intent intent = getIntent();
        fenceData = intent.getParcelableExtra("fence");
        if (fenceData == null)
            fenceData = new FenceData();
        deviceData = intent.getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
    }

    /**
     * Request code 0 matches the requestPermissions call in onMapLoaded. Location is granted only
     * for a new fence (id 0), and a denial does nothing further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults)) {
                    if (fenceData.id == 0) {
                        mapManager.locationCenter();
                    }
                }
                break;
        }
    }

    /**
     * Map view lifecycle calls are forwarded here. On return from app settings, the permission is
     * checked again and the map centers on the current location only if the permission is now
     * granted.
     */
    @Override
    public void onResume() {
        super.onResume();
        baiduMap.onResume();
        if (goSet) {
            goSet = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mapManager.locationCenter();
            }
        }
    }

    @Override
    public void onPause() {
        baiduMap.onPause();
        super.onPause();
    }

    /**
     * Both fields are null-checked because onCreate can finish the activity before init() creates
     * them.
     */
    @Override
    public void onDestroy() {
        if (baiduMap != null)
            baiduMap.onDestroy();
        if (mapManager != null)
            mapManager.reset();
        super.onDestroy();
    }

    /**
     * Wires views and the map listener. The alarm row appears only for device types 3 and 4;
     * clickSave reads its visibility to decide whether the alarm mode must be validated.
     */
    private void init() {
        baiduMap = findViewById(R.id.fence_map);
        mapManager = new MapManager(baiduMap);
        mapManager.SetMapListerner(this);

        addressLayout = findViewById(R.id.fence_address_layout);
        radiuButton = addressLayout.findViewById(R.id.fence_radiu_button);
        alarmButton = addressLayout.findViewById(R.id.fence_alarm_button);
        weekButton = addressLayout.findViewById(R.id.fence_week_button);

        addressText = addressLayout.findViewById(R.id.fence_address);
        nameText = addressLayout.findViewById(R.id.fence_name);
        radiuText = addressLayout.findViewById(R.id.fence_radiu);
        alarmText = addressLayout.findViewById(R.id.fence_alarm);
        weekText = addressLayout.findViewById(R.id.fence_week);
        saveButton = addressLayout.findViewById(R.id.fence_save);
        radiuButton.setOnClickListener(mUnDoubleClickListener);
        weekButton.setOnClickListener(mUnDoubleClickListener);
        saveButton.setOnClickListener(mUnDoubleClickListener);

        if (deviceData.type == 3 || deviceData.type == 4) {
            alarmButton.setOnClickListener(mUnDoubleClickListener);
            setAlarmMode();
        } else
            alarmButton.setVisibility(View.GONE);

        searchPanel = findViewById(R.id.fence_search_panel);
        searchEdit = findViewById(R.id.fence_search_edit);
        // The keyboard search action runs the same search as the search button.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                    return true;
                }
                return false;
            }
        });
        // Clearing the search text also hides the suggestion list.
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    CloseSearchList();
            }
        });
        completeView = findViewById(R.id.complete_listview);
        completeView.setHasFixedSize(true);
        completeView.setLayoutManager(new LinearLayoutManager(this));
        strAdapter = new StringAdapter();
        completeView.setAdapter(strAdapter);
        completeView.setItemAnimator(new MDefaultItemAnimator());
        // The adapter has one view type (0), so its recycled pool is simply raised to 20 holders.
        completeView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        searchView = findViewById(R.id.fence_search_button);
        searchView.setOnClickListener(mUnDoubleClickListener);
        cityText = findViewById(R.id.fence_current_city);
        changeView = findViewById(R.id.fence_change_city);
        changeView.setOnClickListener(mUnDoubleClickListener);
        setday();
        // A new fence has its radius label filled now. An existing fence gets it from setCircle
        // once the map has loaded.
        if (fenceData.id == 0) {
            radiuText.setText(getString(R.string.count_with_mi_c, fenceData.radius));//如果是新建电子围栏 ,默认显示
        }
    }

    //关闭搜索列表
    private void CloseSearchList() {
        if (completeView.getVisibility() != View.GONE) {
            if (poiInfos != null) {
                poiInfos.clear();
                poiInfos = null;
            }
            strAdapter.notifyDataSetChanged();
            completeView.setVisibility(View.GONE);
        }
    }

    //设置点位
    private void setPoint() {
        addressText.setText(fenceData.addr);
        LatLng latLng = new LatLng(fenceData.lat, fenceData.lon);
        if (ooPoint == null) {
            ooPoint = new MarkerOptions().position(latLng).zIndex(9);
            final View fview = View.inflate(this, R.layout.view_map_marker, null);
            final CircleImageView favatar = fview.findViewById(R.id.map_marker_avatar);
            if (TextUtils.isEmpty(deviceData.img_thumbnail))
                favatar.setImageResource(R.drawable.defaulthead);
            else {
                // On a cache hit the bitmap is set before the view is rendered. On a miss the
                // default head is rendered first and the download callbacks swap in the result, or
                // the default again on failure.
                Bitmap bitmap = FileCacheForImage.getInstance(this).getBitmap(deviceData.img_thumbnail);
                if (bitmap == null) {
                    final Drawable drawable = getResources().getDrawable(R.drawable.defaulthead);
                    favatar.setImageDrawable(drawable);
                    FileCacheForImage.DownloadImage(deviceData.img_thumbnail, favatar, new FileCacheForImage.ImageCacheListener() {
                        @Override
                        public void onStarted(View view, String url) {
                        }

                        @Override
                        public void onCompleted(View view, Bitmap bitmap, String url, String file) {
                            favatar.setImageBitmap(bitmap);
                            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));
                            mapManager.updateOverlay();
                        }

                        @Override
                        public void onFailed(View view, String url) {
                            favatar.setImageDrawable(drawable);
                            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));
                            mapManager.updateOverlay();
                        }
                    });
                } else {
                    favatar.setImageBitmap(bitmap);
                }
            }
            // Renders the view with whatever avatar it holds at this moment.
            ooPoint.icon(BitmapDescriptorFactory.fromView(fview));
            mapManager.addOverlay(ooPoint);
        } else {
            ooPoint.position(latLng);
            mapManager.updateOverlay();
        }
        setCircle();
    }

    //设置圆
    private void setCircle() {
        LatLng latLng = new LatLng(fenceData.lat, fenceData.lon);
        if (ooCircle == null) {
            ooCircle = new CircleOptions().fillColor(0x4DFF0000)
                    .center(latLng).radius(fenceData.radius)
                    .stroke(new Stroke(1, Color.RED));
            mapManager.addOverlay(ooCircle);
        } else {
            ooCircle.center(latLng).radius(fenceData.radius);
            mapManager.updateOverlay();
        }
        radiuText.setText(getString(R.string.count_with_mi_c, fenceData.radius));
    }

    /**
     * Formats fenceData.day through DeviceDataFormat for the repeat-days label.
     */
    private void setday() {
        weekText.setText(DeviceDataFormat.getWeekString(this, fenceData.day));
    }

    //设置报警方式显示
    private void setAlarmMode() {
        switch (fenceData.alarm_mode) {
            case 0:
                alarmText.setText(R.string.str_not_alarm);
                break;
            case 1:
                alarmText.setText(R.string.str_in_alarm);
                break;
            case 2:
                alarmText.setText(R.string.str_out_alarm);
                break;
            case 3:
                alarmText.setText(R.string.str_in_and_out_alarm);
                break;
            default:
                alarmText.setText(null);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_fence_setting);
        setDefaultBack();
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    public void onClickRight() {
        if (searchPanel.getVisibility() == View.VISIBLE) {
            if (searchEdit.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            }
            ImageView view = new ImageView(this);
            view.setImageResource(R.drawable.search_icon);
            setTitleRight(view);
            searchPanel.setVisibility(View.GONE);
        } else {
            setTitleRight(getString(R.string.str_cancel));
            searchPanel.setVisibility(View.VISIBLE);
            searchEdit.setText("");
            cityText.setText(getString(R.string.current_city_c, ""));
            if (centerLatLng != null) {
                ReverseGeoCodeTask.add(R_GEO_CODE_CITY);
                mapManager.ReverseGeoCoderSearch(centerLatLng);
            }
        }
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fence_change_city:
                        CloseSearchList();
                        Intent intent = new Intent(FenceEditActivity.this, ChangeCityActivity.class);
                        intent.putExtra("city", currentCity);
                        // Request code 11 is matched in onActivityResult. The current city is
                        // passed so the picker knows it.
                        startActivityForResult(intent, 11);
                        break;
                    case R.id.fence_search_button:
                        searchCity();
                        break;
                    case R.id.fence_radiu_button:
                        // A latitude or longitude of 1000 blocks the radius picker, the same check
                        // clickSave applies.
                        if (fenceData.lat != 1000 && fenceData.lon != 1000) {
                            if (fenceRadiuPop == null)
                                fenceRadiuPop = new FenceRadiuPop(FenceEditActivity.this, new FenceRadiuPop.radiuListerner() {
                                    @Override
                                    public void radiu(int radiu) {
                                        fenceData.radius = radiu;
                                        setCircle();
                                    }
                                });
                            fenceRadiuPop.show(FenceEditActivity.this, fenceData.radius);
                        } else showMessage(R.string.tips_first_set_fence_center);
                        break;
                    case R.id.fence_week_button:
                        if (fenceWeekPop == null)
                            fenceWeekPop = new FenceWeekPop(FenceEditActivity.this, new FenceWeekPop.weekListerner() {
                                @Override
                                public void day(String day) {
                                    fenceData.day = day;
                                    setday();
                                }
                            });
                        fenceWeekPop.show(FenceEditActivity.this, fenceData.day);
                        break;
                    case R.id.fence_alarm_button: //报警方式
                        if (fenceAlarmPop == null)
                            fenceAlarmPop = new AlarmPop(FenceEditActivity.this, new AlarmPop.alarmListerner() {
                                @Override
                                public void confirm(int alarm_mode) {
                                    fenceData.alarm_mode = alarm_mode;
                                    setAlarmMode();
                                }
                            });
                        // Passes the current mode and whether the device is type 4.
                        fenceAlarmPop.show(FenceEditActivity.this, fenceData.alarm_mode, deviceData.type == 4);
                        break;
                    case R.id.fence_save:
                        clickSave();
                        break;
                }
            }
        };
    }

    //查询城市
    private boolean searchCity() {
        String keyword = searchEdit.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showMessage(R.string.please_input_key_word);
            return false;
        }
        String cityString = currentCity;
        if (TextUtils.isEmpty(cityString))
            cityString = keyword;
        showLoad();
        mapManager.searchInCity(cityString, keyword);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 11) {
            if (data != null) {
                CityData cityData = data.getParcelableExtra("city");
                if (cityData != null) {
                    GeoCodeTask.add(GEO_CODE_CHANGE);
                    mapManager.GeoCoderSearchCity(cityData.name);
                }
            }
        }
    }

    /**
     * Short 100 ms vibration when a map-tap lookup returns, whether it succeeded or not.
     */
    private void Vibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(100);
        }
    }

    /**
     * Checks run in this order: center set (neither coordinate 1000), trimmed name non-empty,
     * alarm mode (only when the alarm row is visible), repeat days non-empty. For the alarm check,
     * a type-3 device with mode 0 passes, a type-4 device with mode 0 is stopped, and any mode
     * outside 0 to 3 is stopped.
     */
    private void clickSave() {
        if (fenceData.lat == 1000 || fenceData.lon == 1000) {
            showMessage(R.string.tips_first_set_fence_center);
            return;
        }
        // The trimmed name is stored even if a later check fails.
        fenceData.name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(fenceData.name)) {
            showMessage(R.string.tips_input_fence_name);
            return;
        }
        if (alarmButton.getVisibility() == View.VISIBLE) {
            if (fenceData.alarm_mode == 0) {
                if (deviceData.type == 4) {
                    showMessage(R.string.please_select_fence_alarm_type);
                    return;
                }
            } else if (fenceData.alarm_mode != 1 && fenceData.alarm_mode != 2 && fenceData.alarm_mode != 3) {
                showMessage(R.string.please_select_fence_alarm_type);
                return;
            }
        }
        if (TextUtils.isEmpty(fenceData.day)) {
            showMessage(R.string.tips_pleas_select_repeat_day);
            return;
        }
        SaveFence();
    }

    /**
     * Builds the mt_fence object, sending lon under the key "lng". The envelope type is 0 when
     * fenceData.id is 0 and 1 otherwise. The reply must echo that type and carry res > 0 for the
     * screen to return RESULT_OK and close. A reply with another type is ignored, and a JSON parse
     * error is only logged. A transport failure shows the result content as the message.
     */
    private void SaveFence() {
        try {
            JSONObject mt_fence = new JSONObject();
            mt_fence.put("id", fenceData.id);
            mt_fence.put("imei", deviceData.imei);
            mt_fence.put("name", fenceData.name);
            mt_fence.put("addr", fenceData.addr);
            mt_fence.put("lat", fenceData.lat);
            mt_fence.put("lng", fenceData.lon);
            mt_fence.put("radius", fenceData.radius);
            // alarm is not edited on this screen; it is sent as it came in the intent, or with the
            // new FenceData's value.
            mt_fence.put("alarm", fenceData.alarm);
            mt_fence.put("day", fenceData.day);
            mt_fence.put("alarm_mode", fenceData.alarm_mode);

            JSONObject object = new JSONObject();
            if (fenceData.id == 0) {
                object.put("type", 0);
            } else {
                object.put("type", 1);
            }
            object.put("mt_fence", mt_fence);
            showLoad();
            mHostInterface.startTcp(this, 7, 30, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            int res = obj.optInt("res");
                            int type = obj.optInt("type");
                            if (type == 0) {
                                if (res > 0) {
                                    showMessage(R.string.tips_add_success);
                                    setResult(RESULT_OK, null);
                                    finish();
                                } else
                                    showMessage(R.string.tips_fence_add_fail);
                            } else if (type == 1) {
                                if (res > 0) {
                                    toastModifySuccess();
                                    setResult(RESULT_OK, null);
                                    finish();
                                } else
                                    showMessage(R.string.tips_fence_modify_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        showMessage(result.getContent());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //地图创建完成回调
    @Override
    public void onMapLoaded() {
        if (fenceData.id == 0) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mapManager.locationCenter();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    CommonDialog.Build(this)
                            .setMessage(getString(R.string.tips_open_power_to_location))
                            .setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goSet = true;
                                    PermissionUtils.startAppSetting(FenceEditActivity.this);
                                }
                            }).showconfirm();
                } else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        } else {
            mapManager.setMapCenter(new LatLng(fenceData.lat, fenceData.lon));
            setPoint();
            nameText.setText(fenceData.name); //标注

        }
    }

    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    //地图单击
    @Override
    public void onMapClick(LatLng latLng) {
        ReverseGeoCodeTask.add(R_GEO_CODE_SELECT_CENTER);
        mapManager.ReverseGeoCoderSearch(latLng);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Stored for the city lookup made when the search panel opens.
        centerLatLng = mapStatus.target;
    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions overlayOptions) {
        return false;
    }

    @Override
    public void onReceiveLocation(LatLng location, BDLocation bdLocation) {
    }

    /**
     * Results that arrive with no pending tag are dropped. The head tag is removed by index, since
     * a primitive int selects remove(int). Only GEO_CODE_CHANGE is handled: on success the map
     * centers at zoom 12 and the geocoded address becomes currentCity.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (GeoCodeTask.isEmpty())
            return;
        int type = GeoCodeTask.get(0);
        GeoCodeTask.remove(0);
        switch (type) {
            case GEO_CODE_CHANGE:
                if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    LatLng location = geoCodeResult.getLocation();
                    mapManager.setMapCenter(location, 12);
                    currentCity = geoCodeResult.getAddress();
                    cityText.setText(getString(R.string.current_city_c, geoCodeResult.getAddress()));
                } else
                    showMessage(R.string.tips_change_area_fail);
                break;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (ReverseGeoCodeTask.isEmpty())
            return;
        int type = ReverseGeoCodeTask.get(0);
        ReverseGeoCodeTask.remove(0);
        switch (type) {
            case R_GEO_CODE_SELECT_CENTER:
                Vibrate();
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    fenceData.addr = reverseGeoCodeResult.getAddress();
                    fenceData.lat = reverseGeoCodeResult.getLocation().latitude;
                    fenceData.lon = reverseGeoCodeResult.getLocation().longitude;
                    setPoint();
                } else {
                    showMessage(R.string.tips_map_can_not_find_location);
                }
                break;
            case R_GEO_CODE_CITY:
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    currentCity = reverseGeoCodeResult.getAddressDetail().city;
                    cityText.setText(getString(R.string.current_city_c, currentCity));
                } else {
                    cityText.setText(getString(R.string.current_city_c, getString(R.string.str_cannot_sure)));
                }
                break;
            case R_GEO_CODE_ADDRESS:
                if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    fenceData.addr = reverseGeoCodeResult.getAddress();
                    fenceData.lat = reverseGeoCodeResult.getLocation().latitude;
                    fenceData.lon = reverseGeoCodeResult.getLocation().longitude;
                    setPoint();
                }
                break;
        }
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    /**
     * Reached when a chosen place had no location. The marker and coordinates are set at once. If
     * the detail also lacks an address, addr is cleared and a tagged reverse geocode fills it in
     * later.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        dismissLoad();
        if (poiDetailResult != null && poiDetailResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (TextUtils.isEmpty(poiDetailResult.getAddress())) {
                ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                mapManager.ReverseGeoCoderSearch(poiDetailResult.getLocation());
                fenceData.addr = null;
            } else
                fenceData.addr = poiDetailResult.getAddress();
            fenceData.lat = poiDetailResult.getLocation().latitude;
            fenceData.lon = poiDetailResult.getLocation().longitude;
            mapManager.setMapCenter(poiDetailResult.getLocation());
            setPoint();
        } else
            showMessage(R.string.tips_map_can_not_find_location);
    }

    //响应搜索地址
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfoList = poiResult.getAllPoi();
            if (poiInfoList != null) {
                int num = poiInfoList.size();
                if (num == 0) {
                    dismissLoad();
                    showMessage(R.string.tips_no_search_result);
                } else if (num == 1) {
                    if (poiInfoList.get(0).location == null) {
                        mapManager.searchPoiDetail(poiInfoList.get(0).uid);
                    } else {
                        dismissLoad();
                        if (TextUtils.isEmpty(poiInfoList.get(0).address)) {
                            fenceData.addr = null;
                            ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                            mapManager.ReverseGeoCoderSearch(poiInfoList.get(0).location);
                        } else
                            fenceData.addr = poiInfoList.get(0).address;
                        fenceData.lat = poiInfoList.get(0).location.latitude;
                        fenceData.lon = poiInfoList.get(0).location.longitude;
                        mapManager.setMapCenter(poiInfoList.get(0).location);
                        setPoint();
                    }
                } else {
                    dismissLoad();
                    if (completeView.getVisibility() != View.VISIBLE)
                        completeView.setVisibility(View.VISIBLE);
                    poiInfos = poiInfoList;
                    strAdapter.notifyDataSetChanged();
                }
            } else {
                dismissLoad();
                showMessage(R.string.tips_no_search_result);
            }
        } else {
            dismissLoad();
            showMessage(R.string.tips_no_search_result);
        }
    }

    /**
     * Holder for one suggestion row. A click reads the place at getLayoutPosition() from poiInfos
     * and applies it the same way a single search result is applied. A place without a location
     * starts a detail search with the loading indicator shown. The place is captured before
     * CloseSearchList clears the list, so the reference still holds.
     */
    final class StringHollder extends RecyclerView.ViewHolder {
        TextView str;

        StringHollder(View itemView) {
            super(itemView);
            str = itemView.findViewById(R.id.item_string);
            str.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    final PoiInfo poiInfo = poiInfos.get(getLayoutPosition());
                    if (poiInfo.location != null) {
                        if (TextUtils.isEmpty(poiInfo.address)) {
                            ReverseGeoCodeTask.add(R_GEO_CODE_ADDRESS);
                            mapManager.ReverseGeoCoderSearch(poiInfo.location);
                            fenceData.addr = null;
                        } else
                            fenceData.addr = poiInfo.address;
                        fenceData.lat = poiInfo.location.latitude;
                        fenceData.lon = poiInfo.location.longitude;
                        mapManager.setMapCenter(poiInfo.location);
                        setPoint();
                    } else {
                        showLoad();
                        mapManager.searchPoiDetail(poiInfo.uid);
                    }
                    CloseSearchList();
                }
            });
        }
    }

    /**
     * Reads poiInfos directly, so callers must call notifyDataSetChanged after replacing or
     * clearing the list.
     */
    private class StringAdapter extends RecyclerView.Adapter<StringHollder> {

        @Override
        public StringHollder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StringHollder(LayoutInflater.from(FenceEditActivity.this).inflate(R.layout.item_complete_string, parent, false));
        }

        @Override
        public void onBindViewHolder(StringHollder holder, int position) {
            holder.str.setText(poiInfos.get(position).name);
        }

        @Override
        public int getItemCount() {
            return poiInfos == null ? 0 : poiInfos.size();
        }
    }

}
