/*
 * Shows where the children a parent follows are on a Baidu map, with actions for each device in
 * panels below the map. Startup asks for the care list (main command 15, sub 8). Its reply keeps
 * the entries that have an IMEI and calls updatePosInfo, which sends one position request (15/1)
 * for the selected device. Each position reply updates studentsPoints, rebuilds the markers in
 * setChildPoint, centers the map and reopens the info window with the button panel for that
 * terminal type. The phone's own fixes arrive in onReceiveLocation, which feeds the distance label
 * and the one-time ZoomToSpan. A 30 s timer that runs between onResume and onPause repeats the
 * polling, and watch commands go out under main command 7.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.util.ScanUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.Panorama.PanoramaActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ListMarkers;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.ParentCarePersonInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.dbutil.EduYunMapPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.footprint.SelectTimeActivity;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.BaiduMapUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapLocationUtil;
import garneRio.EduYunClient.plugin.plugin_securitymap.utils.MapOverlayManager;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.RadarView;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.db.dbdata.chat.IntentData.ActivityChatIntentDataForGroup;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityWatchChatIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * Listens to its own map for marker and blank-map clicks; the listeners are registered in
 * initView.
 */
public class MapActivity extends BaseTitleActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener {
    /**
     * Request code for DeviceListActivity; onActivityResult only acts on results that carry this
     * code and RESULT_OK.
     */
    private static final int CHANGE_DEVICE = 100;
    private MapView security_mapview;
    private LinearLayout map_btns_watch_panel;
    private LinearLayout map_btns_yunban;
    private LinearLayout map_btns_watch;
    private LinearLayout map_btns_watch_more;
    private LinearLayout map_badge_btns;
    private RelativeLayout map_badge_btn_location;
    private RelativeLayout map_badge_btn_voice;
    private RelativeLayout map_badge_btn_call;
    private RelativeLayout map_badge_btn_guard;
    private RelativeLayout map_btn_location_watch;
    private RelativeLayout map_btn_footprint_watch;
    private RelativeLayout map_btn_sendvoice_watch;
    private RelativeLayout map_btn_call_watch;
    private RelativeLayout map_btn_guard_watch;
    private RelativeLayout map_btn_find_watch;
    private RelativeLayout map_btn_realmap_watch;
    private RelativeLayout map_btn_more;
    private ImageView more;
    private RelativeLayout map_btn_location_yunban;
    private RelativeLayout map_btn_footprint_yunban;
    private RelativeLayout map_btn_realmap_yunban;
    private LinearLayout map_btns_T7;
    private RelativeLayout map_btn_location_T7;
    private RelativeLayout map_btn_footprint_T7;
    private RelativeLayout map_btn_call_T7;
    private RelativeLayout map_btn_realmap_T7;
    private LinearLayout map_btns_Gring;
    private LinearLayout map_btns_nodevice;
    private Button map_btn_scan;
    private Button map_btn_about;
    /**
     * 查找手表的 菜单
     */
    private RelativeLayout mPopLayout;
    /**
     * Built on the first call to showfindWatchPop and reused after that, so the radar layout is
     * inflated once.
     */
    private PopupWindow findwatchPop;
    private RadarView mRadarView;


    /**
     * Identifies the selected device by IMEI and child uid. While it is null, updatePosInfo
     * selects the first care entry. It is cleared when a completed round finds markers but no
     * point for this IMEI.
     */
    private ActivityMapIntentData data;//传进来的 数据
    /**
     * Non-null only when a device came in through the intent or from the device list; when it is
     * set, the right title button is removed.
     */
    private DeviceData mDevice;//当前 选中设备。
    /**
     * Static, so it belongs to the class rather than to one activity instance. It is set to the
     * last marker whose position exactly equals the selected point, and refreshAll clears it.
     */
    public static Marker selectMarker;
    /**
     * Markers of the current position set; setChildPoint clears this list and refills it on every
     * reply.
     */
    private ListMarkers childMarkers = new ListMarkers();
    /**
     * Latest known position per device. It is created lazily by the first position reply, and each
     * reply replaces the entries that match by uid_child or IMEI.
     */
    private List<StudentsPoint> studentsPoints;
    private MapLocationUtil locationUtil;
    private BaiduMap mBaiduMap;
    private InfoWindow mInfoWindow;//标记点信息
    /**
     * Set when the info window should be redrawn on the next position reply or location fix;
     * clicking the map or the same marker again clears it.
     */
    private boolean needShowInfo = true;
    /**
     * Care entries that have a non-empty IMEI, rebuilt by sortPersentCare. updatePosInfo may
     * append one synthetic entry for the selected device.
     */
    private final List<ParentCarePersonInfo> parentCarePerson = new ArrayList<>();
    /**
     * Position of the info window shown last; onMarkerClick compares it with a tapped marker to
     * treat a second tap as closing the window.
     */
    private LatLng infoLL = new LatLng(0, 0);
    /**
     * Only initData sets this to true and nothing sets it back, so after startup every onResume
     * asks for the care list again.
     */
    private boolean needRefresh = false;
    /**
     * Stays true until onReceiveLocation zooms to span. While it is true, position replies may
     * recenter the map.
     */
    private boolean isFirstLocation = true;
    /**
     * Set once the map has been centered on the selected child. It then blocks centering on the
     * phone's own fix and the zoom to span.
     */
    private boolean hasPosinfo = false;
    /**
     * Lets the map center on the phone's own position once, on the first fix, unless a child
     * position has already centered it.
     */
    private boolean firstMylocation = true;
    /**
     * Lets a reply with no selected child center the map on centerLocation once.
     */
    private boolean firstcenterlocation = true;
    /**
     * Created in onResume and cancelled in onPause and onDestroy, so polling only runs while the
     * activity is in the foreground.
     */
    private Timer mtimer;
    /**
     * Point whose info window and buttons are shown. Many actions read its IMEI, phone number or
     * coordinates, so they depend on a selection existing.
     */
    private StudentsPoint selectStudentsPoint = null;
    /**
     * Whether the info window is currently shown; a second tap on the same marker only closes the
     * window when this is true.
     */
    private boolean isShowInfo = false;
    /**
     * Null until the first usable fix; while it is null the info window shows "--" as the
     * distance.
     */
    private LatLng myLocation;
    /**
     * Toggle state of the extra watch buttons panel opened by the more button.
     */
    private boolean ispop = false;
    /**
     * First point with non-zero coordinates in the latest marker rebuild, used for one-time
     * centering and passed separately to ZoomToSpan.
     */
    private LatLng centerLocation;
    /**
     * The one view shared by every info window, inflated lazily by getInfoWindowView.
     */
    private View infoView;
    /**
     * True from a tap on the LBS or GPS tab until one second after the following position round
     * completes; meanwhile onMapClick does not hide the info window.
     */
    private boolean postTypeChange = false;
    /**
     * Counts only the entries that have an IMEI; zero switches to the no-device panel and disables
     * the right title button.
     */
    private int posCount = 0;//监护人数量
    /**
     * Reset in updatePosInfo and incremented per position reply. updatePosInfo sends a single
     * request, so when it equals 1 the round is treated as complete.
     */
    private int checkCount = 0;//已定位 监护人的数量。
    /**
     * Position source sent with each request; per getChildPoint's doc 0 is phone positioning and 1
     * is GPS, and GPS is the starting value.
     */
    private int positionType = 1;
    /**
     * View holder kept as the tag of infoView, so findViewById runs only when the view is first
     * inflated.
     */
    private holderInfoWindow mholderInfoWindow;

    /**
     * Created during construction on the main thread, so the runnables it posts run on the UI
     * thread.
     */
    private Handler mMapHandler = new Handler();
    /**
     * Posted one second after a completed position round so that taps on the map can close the
     * info window again.
     */
    private Runnable releaseInfowindowRun = new Runnable() {
        @Override
        public void run() {
            postTypeChange = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();//检查权限
        }
        setContentView(R.layout.activity_map_device);
        // A device passed in seeds the selection; without one, data stays null and the first care
        // entry is selected later.
        mDevice = getIntent().getParcelableExtra("device");
        if (mDevice != null) {
            data = new ActivityMapIntentData();
            data.imei = mDevice.imei;
            data.selectChild_uid = mDevice.bind_child_uid;
        }

        // initView must come first: it creates mBaiduMap and the panel views that the care-list
        // reply handling in initData touches.
        initView();
        initData();
    }


    //动态权限检查
    private void checkLocationPermission() {
        // Request code 1 is the one onRequestPermissionsResult checks.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is granted, location starts again and the care list is fetched once
        // more; if it is denied, the activity closes after a hint.
        if (requestCode == 1) {
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                locationUtil.LocationStart();
                initData();
            } else {
                showMessage(R.string.tips_open_location_power_use);
                finish();
            }
        }
    }

    private void initView() {
        security_mapview = (MapView) findViewById(R.id.security_mapview);
        map_btns_watch_panel = (LinearLayout) findViewById(R.id.map_btns_watch_panel);
        map_btns_watch = (LinearLayout) findViewById(R.id.map_btns_watch);
        map_btns_watch_more = (LinearLayout) findViewById(R.id.map_btns_more_panel);
        map_badge_btns = (LinearLayout) findViewById(R.id.map_badge_btns_watch_panel);
        map_badge_btn_location = (RelativeLayout) findViewById(R.id.map_badge_btn_location);
        map_badge_btn_voice = (RelativeLayout) findViewById(R.id.map_badge_btn_voice_group);
        map_badge_btn_call = (RelativeLayout) findViewById(R.id.map_badge_btn_call);
        map_badge_btn_guard = (RelativeLayout) findViewById(R.id.map_badge_btn_footprint);

        map_btn_location_watch = (RelativeLayout) findViewById(R.id.map_btn_location_watch);
        map_btn_footprint_watch = (RelativeLayout) findViewById(R.id.map_btn_footprint_watch);
        map_btn_sendvoice_watch = (RelativeLayout) findViewById(R.id.map_btn_voice_watch);
        map_btn_call_watch = (RelativeLayout) findViewById(R.id.map_btn_call_watch);
        map_btn_guard_watch = (RelativeLayout) findViewById(R.id.map_btn_guard_watch);
        map_btn_find_watch = (RelativeLayout) findViewById(R.id.map_btn_find_watch);
        map_btn_realmap_watch = (RelativeLayout) findViewById(R.id.map_btn_realmap_watch);

        map_btn_more = (RelativeLayout) findViewById(R.id.map_btn_more);//更多
        more = (ImageView) findViewById(R.id.map_btn_more_image);

        map_btn_location_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_sendvoice_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_guard_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_find_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_watch.setOnClickListener(mUnDoubleClickListener);
        map_btn_more.setOnClickListener(mUnDoubleClickListener);

        map_badge_btn_location.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_voice.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_call.setOnClickListener(mUnDoubleClickListener);
        map_badge_btn_guard.setOnClickListener(mUnDoubleClickListener);


        map_btns_yunban = (LinearLayout) findViewById(R.id.map_btns_yunban_panel);
        map_btn_location_yunban = (RelativeLayout) findViewById(R.id.map_btn_location_yunban);
        map_btn_footprint_yunban = (RelativeLayout) findViewById(R.id.map_btn_footprint_yunban);
        map_btn_realmap_yunban = (RelativeLayout) findViewById(R.id.map_btn_realmap_yunban);

        map_btn_location_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_yunban.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_yunban.setOnClickListener(mUnDoubleClickListener);


        map_btns_T7 = (LinearLayout) findViewById(R.id.map_btns_T7_panel);
        map_btn_location_T7 = (RelativeLayout) findViewById(R.id.map_btn_location_T7);
        map_btn_footprint_T7 = (RelativeLayout) findViewById(R.id.map_btn_footprint_T7);
        map_btn_call_T7 = (RelativeLayout) findViewById(R.id.map_btn_call_T7);
        map_btn_realmap_T7 = (RelativeLayout) findViewById(R.id.map_btn_realmap_T7);

        map_btn_location_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_footprint_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_call_T7.setOnClickListener(mUnDoubleClickListener);
        map_btn_realmap_T7.setOnClickListener(mUnDoubleClickListener);

        map_btns_nodevice = (LinearLayout) findViewById(R.id.map_btns_nodevice);
        map_btn_scan = (Button) findViewById(R.id.map_btn_scan);
        map_btn_about = (Button) findViewById(R.id.map_btn_about);
        map_btn_about.setOnClickListener(mUnDoubleClickListener);
        map_btn_scan.setOnClickListener(mUnDoubleClickListener);
        initGringView();

        // Starts at zoom level 15 with the built-in zoom controls hidden and the my-location layer
        // turned on.
        mBaiduMap = security_mapview.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory
                .newMapStatus(new MapStatus.Builder().zoom(15).build());
        mBaiduMap.setMapStatus(msu);
        security_mapview.showZoomControls(false);//去掉默认的缩放控件
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        mBaiduMap.setOnMarkerClickListener(this);
        mBaiduMap.setOnMapClickListener(this);
        // NORMAL mode with the direction flag and no custom icon, so the layer only shows the dot
        // the map draws by default.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Each fix reported by the location helper goes to this activity's onReceiveLocation.
        locationUtil = new MapLocationUtil(this);
        locationUtil.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                MapActivity.this.onReceiveLocation(bdLocation);
            }
        });
        locationUtil.LocationStart();
    }

    private void initGringView() {
        // The Gring panel's buttons are found by id without fields; the shared click handler tells
        // them apart by view id.
        map_btns_Gring = (LinearLayout) findViewById(R.id.map_btns_Gring_panel);
        findViewById(R.id.map_btn_call_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_footprint_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_Grouptalk_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btns_location_Gring).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.map_btn_realmap_Gring).setOnClickListener(mUnDoubleClickListener);
    }

    private void showfindWatchPop() {
        // The popup fills the screen, has a transparent background and takes focus. Its cancel
        // text dismisses it, and the radar starts searching when the popup is first created.
        if (null == findwatchPop) {
            findwatchPop = new PopupWindow(this);
            findwatchPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            findwatchPop.setBackgroundDrawable(new ColorDrawable(0));
            mPopLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.popwindow_map_find_watch, null);
            mRadarView = (RadarView) mPopLayout.findViewById(R.id.map_RadarView);
            mRadarView.setSearching(true);
            findwatchPop.setContentView(mPopLayout);
            findwatchPop.setFocusable(true);
            TextView map_find_watch_cancel = (TextView) mPopLayout.findViewById(R.id.map_find_watch_cancel);
            map_find_watch_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (findwatchPop.isShowing()) {
                        findwatchPop.dismiss();
                    }
                }
            });
        }
        // Shown at bottom center, anchored to the view map_top.
        findwatchPop.showAtLocation((View) findViewById(R.id.map_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 初始化data
     */
    private void initData() {
        // Resets the one-shot centering flags and the phone position so that a fresh care-list
        // round behaves like a first load.
        myLocation = null;
        isFirstLocation = true;
        firstcenterlocation = true;
        firstMylocation = true;
        needRefresh = true;//初始话要要刷新一次
        getCarePersonList();
    }

    /**
     * 控制展开底栏 按钮
     *
     * @param type
     */
    private void changeControl(int type) {
        // Hides every panel, then shows one chosen by terminal type. For example, 1, 6 and 8 show
        // the T7 panel, 5 and 99999 the yunban panel, and -1 or 0 the no-device panel.
        resetbtns();
        switch (type) {
            case 1:
            case 6:
            case 8:
                map_btns_T7.setVisibility(View.VISIBLE);
                break;
            case 2:
                map_btns_Gring.setVisibility(View.VISIBLE);
                break;
            case 3:
                map_btns_watch_panel.setVisibility(View.VISIBLE);
                break;
            case 4:
                map_badge_btns.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 99999:
                map_btns_yunban.setVisibility(View.VISIBLE);
                break;
            default:
                map_btns_nodevice.setVisibility(View.VISIBLE);
        }
    }

    private void resetbtns() {
        // The extra watch panel opened by the more button is not among the panels hidden here.
        map_btns_watch_panel.setVisibility(View.GONE);
        map_btns_yunban.setVisibility(View.GONE);
        map_btns_T7.setVisibility(View.GONE);
        map_btns_nodevice.setVisibility(View.GONE);
        map_btns_Gring.setVisibility(View.GONE);
        map_badge_btns.setVisibility(View.GONE);
    }

    /**
     * 显示InfoWindow
     *
     * @param data
     */
    private void showInfoWindow(StudentsPoint data) {
        // infoLL is recorded here so that onMarkerClick can detect a second tap on the same
        // marker.
        LatLng p = new LatLng(data.getLat_baidu(), data.getLng_baidu());
        infoLL = p;
        // Java evaluates arguments from left to right, so getInfoWindowView has already inflated
        // infoView before infoView.getHeight() is read for the y offset.
        mInfoWindow = new InfoWindow(getInfoWindowView(data), p, infoView.getHeight());
        //显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);


        mInfoWindow = new InfoWindow(getInfoWindowView(data), p, infoView.getHeight());
        mBaiduMap.showInfoWindow(mInfoWindow);


    }

    /**
     * 显示info 窗口
     *
     * @param data
     * @return
     */
    private View getInfoWindowView(StudentsPoint data) {
        // On the first call this inflates the view, binds the holder and wires the tab and
        // high-frequency clicks; later calls reuse the same view through its tag.
        if (infoView == null) {
            mholderInfoWindow = new holderInfoWindow();
            infoView = LayoutInflater.from(this).inflate(R.layout.view_map_info, null);

            mholderInfoWindow.iv_info_power = (ImageView) infoView.findViewById(R.id.iv_info_power);
            mholderInfoWindow.tv_info_address = (TextView) infoView.findViewById(R.id.tv_info_address);
            mholderInfoWindow.tv_info_distance = (TextView) infoView.findViewById(R.id.tv_info_distance);
            mholderInfoWindow.tv_info_power = (TextView) infoView.findViewById(R.id.tv_info_power);
            mholderInfoWindow.tv_info_time = (TextView) infoView.findViewById(R.id.tv_info_time);
            mholderInfoWindow.tv_info_terminal_type = (TextView) infoView.findViewById(R.id.tv_info_terminal_type);
            mholderInfoWindow.tv_info_child_name = (TextView) infoView.findViewById(R.id.tv_info_child_name);

            mholderInfoWindow.map_info_postype_lbs_line = infoView.findViewById(R.id.map_info_postype_lbs_line);
            mholderInfoWindow.map_info_postype_gps_line = infoView.findViewById(R.id.map_info_postype_gps_line);
            mholderInfoWindow.map_info_postype_gps_text = (TextView) infoView.findViewById(R.id.map_info_postype_gps_text);
            mholderInfoWindow.map_info_postype_lbs_text = (TextView) infoView.findViewById(R.id.map_info_postype_lbs_text);

            mholderInfoWindow.tv_info_postype = (TextView) infoView.findViewById(R.id.tv_info_postype);
            mholderInfoWindow.map_info_postype_lbs = (LinearLayout) infoView.findViewById(R.id.map_info_postype_lbs);
            mholderInfoWindow.map_info_postype_gps = (LinearLayout) infoView.findViewById(R.id.map_info_postype_gps);
            mholderInfoWindow.tv_info_highfre_btn = (TextView) infoView.findViewById(R.id.tv_info_highfre_btn);
            mholderInfoWindow.tv_info_highfre_text = (TextView) infoView.findViewById(R.id.tv_info_highfre_text);

            mholderInfoWindow.map_info_postype_lbs.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.map_info_postype_gps.setOnClickListener(mUnDoubleClickListener);
            mholderInfoWindow.tv_info_highfre_btn.setOnClickListener(mUnDoubleClickListener);
            infoView.setTag(mholderInfoWindow);
        } else {
            mholderInfoWindow = (holderInfoWindow) infoView.getTag();
        }

        // Highlights the tab for the current positionType: 0 colors the LBS underline and label
        // orange, any other value colors GPS.
        if (positionType == 0) {
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.app_line_color);
            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.map_text_gray));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
        } else {
            mholderInfoWindow.map_info_postype_gps_line.setBackgroundResource(R.color.orange_button_normal);
            mholderInfoWindow.map_info_postype_lbs_line.setBackgroundResource(R.color.app_line_color);
            mholderInfoWindow.map_info_postype_gps_text.setTextColor(getResources().getColor(R.color.orange_button_normal));
            mholderInfoWindow.map_info_postype_lbs_text.setTextColor(getResources().getColor(R.color.map_text_gray));
        }


        // Distance from the phone to the point. Under 1000 m it is truncated to whole meters, so
        // 999.7 shows "999m"; otherwise it shows km with two decimals, so 2500 shows "2.50km".
        String distance = "--";
        //计算 距离
        if (myLocation != null) {
            double meters = DistanceUtil.getDistance(myLocation, new LatLng(data.getLat_baidu(), data.getLng_baidu()));
            if (meters < 1000) {// m显示
                distance = (int) meters + "m";
            } else {// km显示
                DecimalFormat sf = new DecimalFormat("######0.00");
                distance = sf.format(meters / 1000.0) + "km";
            }
        }

        // Chooses the terminal label from the type. Types 1 and 6 share the student card label, 5
        // and 99999 share the yun ban label, and unlisted types such as 4 keep 0, which clears the
        // text.
        int type_str_id = 0;
        switch (data.getTerminalType()) {
            case 1:
            case 6:
                type_str_id = R.string.str_device_type_student_card;
                break;
            case 5:
            case 99999:
                type_str_id = R.string.str_device_type_yun_ban;
                break;
            case 2:
                type_str_id = R.string.str_device_type_g_smart_bracelet;
                break;
            case 3:
                type_str_id = R.string.str_device_type_watch;
                break;
            case 8:
                type_str_id = R.string.str_device_type_c_watch;
                break;
        }
        if (type_str_id == 0) {
            mholderInfoWindow.tv_info_terminal_type.setText(null);
        } else {
            mholderInfoWindow.tv_info_terminal_type.setText(type_str_id);
        }

        mholderInfoWindow.tv_info_child_name.setText(data.getChild_name());

        // Only type 2 shows the high-frequency controls. When the button flag is 1, the button
        // shows; otherwise a countdown shows while rest time is non-zero.
        if (data.getTerminalType() == 2) {
            if (data.getIs_hfl_button_on() == 1) {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.VISIBLE);
                mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
            } else {
                mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);
                if (data.getRest_hfl_time() != 0) {
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.VISIBLE);
                    // Rounds the minutes up and caps them at the standard length. For example, a
                    // rest of 125 s gives 125/60+1 = 3, and a standard of 120 s caps that to 2.
                    int time = data.getRest_hfl_time() / 60 + 1;
                    int standard_time = data.getStandard_hfl_time_lenth() / 60;
                    if (time > standard_time) {
                        time = standard_time;
                    }
                    mholderInfoWindow.tv_info_highfre_text.setText(getString(R.string.height_location_module_stop_in_min_later, time));
                } else {
                    mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
                }
            }
        } else {
            mholderInfoWindow.tv_info_highfre_btn.setVisibility(View.GONE);
            mholderInfoWindow.tv_info_highfre_text.setVisibility(View.GONE);
        }


        // Reserves lines by address length: more than 22 characters gives 3 lines, 12 to 22 gives
        // 2, and shorter addresses get 1.
        if (data.getAddr().length() > 22) {
            mholderInfoWindow.tv_info_address.setMinLines(3);
        } else if (data.getAddr().length() > 11) {
            mholderInfoWindow.tv_info_address.setMinLines(2);
        } else {
            mholderInfoWindow.tv_info_address.setMinLines(1);
        }

        // The address is followed by the position type in parentheses.
        mholderInfoWindow.tv_info_address.setText(String.format("%s (%s)",
                data.getAddr(), data.getPosition_type()));
        // The first space in the report time becomes "  |  ", which separates its two halves; the
        // parser has already turned the server's "T" into a space.
        mholderInfoWindow.tv_info_time.setText(String.format("%s  ",
                data.getReport_time().replaceFirst(" ", "  |  ")));
        mholderInfoWindow.tv_info_distance.setText(
                getString(R.string.distance_me_s, distance));

        // Chooses the battery icon by percentage: above 75 is full, above 50 three bars, above 25
        // two, above 0 one, and 0 or below uses batteryfour.
        mholderInfoWindow.tv_info_power.setText(data.getBat() + "%");
        if (data.getBat() > 75)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryall);
        else if (data.getBat() > 50)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterythree);
        else if (data.getBat() > 25)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batterytwo);
        else if (data.getBat() > 0)
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryone);
        else
            mholderInfoWindow.iv_info_power.setImageResource(R.drawable.batteryfour);
        mholderInfoWindow.tv_info_postype.setText(getString(R.string.location_type_c,
                data.getPosition_type()));
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return infoView;
    }

    /**
     * 获取家长关注学生列表
     */
    private void getCarePersonList() {
        // Asks for the care list with main command 15 and sub command 8; no_read_listener passes
        // the reply to the sub 8 branch of _MDM_MAP_MSG.
        try {
            JSONObject jsonObject = new JSONObject();//json数据
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            mHostInterface.startTcp(this, 15, 8,
                    jsonObject.toString(), jsonObject.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updatePosInfo() {
        // Starts a new position round. checkCount goes back to 0 and at most one position request
        // is sent, so the round counts as done once checkCount reaches 1.
        checkCount = 0;
        if (data != null) {
            boolean needGetPos = false;
            // Entries with an empty IMEI are skipped; the first entry whose IMEI equals the
            // selected one is polled.
            for (ParentCarePersonInfo info : parentCarePerson) {
                if (TextUtils.isEmpty(info.imei))
                    continue;
                if (info.imei.equals(data.imei)) {
                    getChildPoint(positionType, info.imei);
                    needGetPos = true;
                    break;
                }
            }
            // When the selected IMEI is not in the care list, a synthetic entry is appended and
            // polled. A later call will find that entry and not add it again.
            if (!needGetPos) {
                ParentCarePersonInfo info = new ParentCarePersonInfo();
                info.uid_child = data.selectChild_uid;
                info.imei = data.imei;
                parentCarePerson.add(info);
                getChildPoint(positionType, info.imei);
            }
        } else {
            // With no selection, the first care entry becomes the selection. If the list is empty,
            // no request goes out and checkCount stays 0.
            if (parentCarePerson.size() > 0) {
                ParentCarePersonInfo info = parentCarePerson.get(0);
                data = new ActivityMapIntentData();
                data.imei = info.imei;
                data.selectChild_uid = info.uid_child;
                getChildPoint(positionType, info.imei);
            }
        }
    }

    /**
     * 请求 家长关注学生的 位置
     *
     * @param postType 0:手机定位
     *                 1:GPS定位
     */
    private void getChildPoint(int postType, String imei) {
        // Both branches send child_uid 0. A non-empty IMEI is sent with type 3; an empty one with
        // type 0.
        try {
            JSONObject jsonObject = new JSONObject();//json数据
            if (!TextUtils.isEmpty(imei)) {
                jsonObject.put("child_uid", 0);
                jsonObject.put("type", 3);
                jsonObject.put("imei", imei);
            } else {
                jsonObject.put("child_uid", 0);
                jsonObject.put("type", 0);
                jsonObject.put("imei", imei);
            }
            jsonObject.put("position_type", postType);
            // Main command 15 and sub command 1. The reply reaches the sub 1 branch of
            // _MDM_MAP_MSG through no_read_listener.
            HostImpl.getHostInterface(this).startTcp(this, 15,
                    1, jsonObject.toString(), no_read_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Stops polling and location updates before the map view is destroyed.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
        locationUtil.LocationStop();
        security_mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        security_mapview.onResume();
        // needRefresh is set by initData, so the first resume after onCreate sends a second
        // care-list request.
        if (needRefresh) {
            getCarePersonList();
        }
        // First run after 30 s and then every 30 s; onPause cancels it, and each resume creates a
        // new Timer.
        mtimer = new Timer();
        mtimer.schedule(new MyTimer(), 30000, 30000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        security_mapview.onPause();
        // Cancelling here stops any poll from being queued while the activity is paused.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }


    /**
     * 默认监听
     */
    final onTcpListener no_read_listener = new onTcpListener() {

        @Override
        public void onResult(Context content, TcpResult result) {
            // Any failed reply replaces the panels with the no-device panel and shows the server's
            // text.
            if (!result.isSuccessed()) {
                changeControl(-1);
                showMessage(result.getContent());
                return;
            }
            // Dispatches by main command: 7 goes to the config handler and 15 to the map handler,
            // and other commands are ignored.
            switch (result.getMaincommond()) {
                case 7:
                    _MDM_CONFIG_MSG(result);
                    break;
                case 15:
                    _MDM_MAP_MSG(result);
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * 设置地图上显示的 信息
     *
     * @param list
     */
    private void setChildPoint(List<StudentsPoint> list) {
        /**
         * 如果 设置过， 但是没有选中。
         * 判断手表列表，
         * 如果有，则刷新
         * 如果没有 ，置空
         */

        if (list != null) {
            // A null list leaves markers and selection as they are; an empty list clears the
            // marker list and the selection and returns.
            childMarkers.clear();
            if (list.size() == 0) {
                selectStudentsPoint = null;
                return;
            }
            //4 刷新之前记录的
            for (int i = 0; i < list.size(); i++) {
                StudentsPoint data = list.get(i);
                // The selection is swapped for this reply's object before the coordinate check, so
                // a selected device with zero coordinates still gets fresh data.
                if (selectStudentsPoint != null && data.getImei().equals(selectStudentsPoint.getImei()))
                    selectStudentsPoint = data;

                // A point with a zero latitude or longitude gets no marker and cannot become
                // centerLocation.
                if (data.getLat_baidu() == 0 || data.getLng_baidu() == 0)
                    continue;

                if (selectStudentsPoint != null && data.getImei().equals(selectStudentsPoint.getImei()))
                    selectStudentsPoint = data;
                final LatLng p = new LatLng(data.getLat_baidu(), data.getLng_baidu());
                // centerLocation is the first point in the list with valid coordinates.
                if (childMarkers.size() == 0)
                    centerLocation = p;

                // Each marker gets its own inflated view with the default head, which becomes the
                // marker icon through fromView.
                final View mView = LayoutInflater.from(this).inflate(R.layout.view_map_marker, null);
                final CircleImageView marker_avatar = (CircleImageView) mView.findViewById(R.id.map_marker_avatar);
                marker_avatar.setImageResource(R.drawable.default_head);

                MarkerOptions ooB = new MarkerOptions().position(p)
                        .icon(BitmapDescriptorFactory.fromView(mView)).zIndex(9);
                // The avatar URL is stored as the marker title so that the download callback can
                // find every marker that uses that image.
                Marker mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);
                // 以头像地址作为标记的标题
                mMarkerB.setTitle(data.getAvatar());
                //6 添加到列表中 便于管理
                childMarkers.add(mMarkerB);
                //设置头像
                FileCacheForImage.DownloadImage(data.getAvatar(), marker_avatar, new FileCacheForImage.ImageCacheListener() {
                    // Both the start and the failure callbacks put the default head back on the
                    // avatar view.
                    @Override
                    public void onStarted(View view, String url) {
                        if (view instanceof ImageView) {
                            ((CircleImageView) view).setImageResource(R.drawable.default_head);
                        }
                    }

                    @Override
                    public void onFailed(View view, String url) {
                        if (view instanceof ImageView) {
                            ((CircleImageView) view).setImageResource(R.drawable.default_head);
                        }
                    }

                    // Rebuilds the icon from this marker's view for every marker whose title
                    // equals the downloaded URL, so markers that share an avatar all update.
                    @Override
                    public void onCompleted(View view, Bitmap bitmap, String url, String filePth) {
                        ((CircleImageView) view).setImageBitmap(bitmap);
                        //更新使用该头像的标记图标
                        for (int i = 0; i < childMarkers.size(); i++) {
                            if (childMarkers.get(i).getTitle().equals(url))
                                childMarkers.get(i).setIcon(BitmapDescriptorFactory.fromView(mView));
                        }
                    }
                });
                // The device picked through data becomes the selection, and the server is told to
                // make it the default terminal. uid_child is parsed from its string with
                // Long.valueOf.
                if (this.data != null && this.data.imei != null && data.getImei().equals(this.data.imei)) {
                    selectStudentsPoint = data;
                    requestSetChildDefaultTerminal(data.getImei(), Long.valueOf(data.getUid_child()));
                }
            }
            // Coordinates are compared exactly; when several markers sit on the selected point,
            // the last one in the list wins.
            if (childMarkers != null && selectStudentsPoint != null)
                for (int i = 0; i < childMarkers.size(); i++) {
                    if (childMarkers.get(i).getPosition().latitude == selectStudentsPoint.getLat_baidu() &&
                            childMarkers.get(i).getPosition().longitude == selectStudentsPoint.getLng_baidu()) {
                        selectMarker = childMarkers.get(i);
                    }
                }
        }
    }

    @Override
    public void initTitle() {
        // The title shows the location module name with the default back button; the right title
        // is set later from the care-list reply.
        setTitleMiddle(R.string.app_module_location);
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Opens the device list only when at least one care entry with an IMEI exists.
        if (posCount > 0) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("from_map", true);
            startActivityForResult(intent, CHANGE_DEVICE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replaces the selection with the chosen device, hides the info window and panels, and
        // resets the selection state before asking for the care list again.
        if (resultCode == RESULT_OK && requestCode == CHANGE_DEVICE) {
            mDevice = data.getParcelableExtra("device");
            if (this.data == null) {
                this.data = new ActivityMapIntentData();
            }
            this.data.imei = mDevice.imei;
            this.data.selectChild_uid = mDevice.bind_child_uid;
            mBaiduMap.hideInfoWindow();
            resetbtns();
            // refreshAll runs first so that the reply finds no old selection and reopens the info
            // window for the new device.
            refreshAll();
            getCarePersonList();
        }
    }

    /**
     * 地图点击事件。
     *
     * @param marker
     * @return
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the points by exact coordinates, so every point lying at the tapped marker's
        // position is processed in turn.
        for (StudentsPoint data : studentsPoints) {
            final LatLng p = new LatLng(data.getLat_baidu(), data.getLng_baidu());
            if (marker.getPosition().latitude == p.latitude && marker.getPosition().longitude == p.longitude) {
                this.selectStudentsPoint = data;
                //双击判断
                if (infoLL.longitude == marker.getPosition().longitude && infoLL.latitude == marker.getPosition().latitude && isShowInfo) {
                    // A second tap on the marker whose info window is open closes it and hides the
                    // panels.
                    mBaiduMap.hideInfoWindow();
                    isShowInfo = false;
                    needShowInfo = false;
                    resetbtns();
                } else {
                    // Otherwise the window opens, the panel for the terminal type shows, and the
                    // map centers on the point.
                    showInfoWindow(this.selectStudentsPoint);
                    isShowInfo = true;
                    needShowInfo = true;
                    changeControl(this.selectStudentsPoint.getTerminalType());
                    //先定位到偏差点
                    double lat = selectStudentsPoint.getLat_baidu() + 0.0000000001;
                    // The map is centered twice, first on a point nudged 1e-10 degrees north and
                    // then on the exact point.
                    BaiduMapUtil.setMapCenter(new LatLng(lat,
                            selectStudentsPoint.getLng_baidu()), mBaiduMap);
                    //正式定位
                    BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(),
                            selectStudentsPoint.getLng_baidu()), mBaiduMap);

                }
            }
        }
        // Returns false after handling the tap itself.
        return false;
    }

    /**
     * 点击地图后的，隐藏infowindow
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // While a tab change is pending the info window stays open. The panels are only reset when
        // care entries exist, so the no-device panel stays visible.
        if (!postTypeChange) {
            mBaiduMap.hideInfoWindow();
            isShowInfo = false;
            needShowInfo = false;
            if (posCount != 0) {
                resetbtns();
            }
        }
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // POI taps are not consumed.
        return false;
    }

    /**
     * 定位结果的回掉
     *
     * @param location
     */
    public void onReceiveLocation(BDLocation location) {
        //mapView 销毁后不在处理新接收的位置
        if (location == null || mBaiduMap == null || location.getLatitude() == Double.MIN_VALUE
                || location.getLongitude() == Double.MIN_VALUE)
            return;
        // Returns early for null fixes, a missing map or coordinates equal to Double.MIN_VALUE.
        // Otherwise it draws the my-location layer with the fix's radius as accuracy.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
        // Centers on the phone only on the first fix, and only if no child position and no
        // centerLocation centering has happened yet.
        if (firstMylocation && !hasPosinfo && firstcenterlocation) {
            BaiduMapUtil.setMapCenter(myLocation, mBaiduMap);
            firstMylocation = false;
        }

        // Zooms to span once, after a position round has completed, when there are markers and no
        // child has centered the map.
        if (!hasPosinfo && checkCount == 1 && isFirstLocation && childMarkers.size() != 0) {
            //缩放地图，使各点与我的位置均可见。
            List<LatLng> points = new ArrayList<>();
            // Zero-coordinate points are left out, as is the point equal to centerLocation, which
            // ZoomToSpan receives as its own argument.
            for (StudentsPoint data : studentsPoints) {
                //不需要在0,0位置
                if (data.getLat_baidu() == 0 || data.getLng_baidu() == 0)
                    continue;
                //排除自己
                if (data.getLat_baidu() == centerLocation.latitude && data.getLng_baidu() == centerLocation.longitude) {
                    continue;
                }
                final LatLng p = new LatLng(data.getLat_baidu(), data.getLng_baidu());
                points.add(p);
            }

            BaiduMapUtil.ZoomToSpan(this, points,
                    new LatLng(myLocation.latitude, myLocation.longitude), centerLocation, new MapOverlayManager(mBaiduMap));

            // Clearing this ends the zoom. It only happens when hasPosinfo is false, so after a
            // selected child has been centered, isFirstLocation stays true.
            isFirstLocation = false;
        }

        // Each fix redraws the info window so that the distance label follows the phone. Type 8
        // keeps being redrawn while the window is shown, even after needShowInfo has been cleared.
        if (selectStudentsPoint != null && (needShowInfo || (isShowInfo && selectStudentsPoint != null && selectStudentsPoint.getTerminalType() == 8))) {
            showInfoWindow(selectStudentsPoint);
            isShowInfo = true;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Dispatches clicks by view id across every bottom panel, the info-window tabs and the
        // no-device buttons.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.map_btn_more:
                        // Toggles the extra watch panel and turns the more arrow by 180 degrees to
                        // match.
                        if (ispop) {
                            map_btns_watch_more.setVisibility(View.GONE);
                            more.setRotation(0);
                            ispop = false;
                        } else {
                            map_btns_watch_more.setVisibility(View.VISIBLE);
                            more.setRotation(180);
                            ispop = true;
                        }

                        break;
                    case R.id.map_info_postype_lbs:
                        // Switching tabs cancels any pending release, holds the info window open
                        // and starts a new round with the new position type.
                        positionType = 0;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        isShowInfo = true;
                        postTypeChange = true;
                        updatePosInfo();
                        break;
                    case R.id.map_info_postype_gps:
                        positionType = 1;
                        isShowInfo = true;
                        mMapHandler.removeCallbacks(releaseInfowindowRun);
                        postTypeChange = true;
                        updatePosInfo();
                        break;
                    case R.id.tv_info_highfre_btn:
                        // Shows the standard length in whole minutes, so 1800 s reads 30.
                        // Confirming switches the watch to emergency mode.
                        int time = selectStudentsPoint.getStandard_hfl_time_lenth() / 60;
                        CommonDialog.Build(MapActivity.this)
                                .setMessage(getString(R.string.tips_open_height_location, time))
                                .setConfirm(getString(R.string.str_open), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestSetModeToEmergency();
                                    }
                                }).showconfirm();
                        break;
                    case R.id.map_btn_about://智能手表相关介绍
                        // Opens the local smart-wearable introduction page, whose right button
                        // leads to the mall product list with the user's uid.
                        ActivityWebIntentData data = new ActivityWebIntentData();
                        data.url = "file:///android_asset/customer/introduction.html";
                        data.title = getString(R.string.str_smart_wearer);
                        RightOper oper = new RightOper();
                        oper.rightTitle = getString(R.string.app_module_mall);
                        oper.nextTitle = oper.rightTitle;
                        oper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(MapActivity.this).uid + "&defaultsel=1&type=0";
                        oper.rightOperType = 1;
                        data.rights.add(oper);
                        WebViewActivity.webActivity(MapActivity.this, data);
                        break;
                    case R.id.map_btn_scan://扫描
                        // Starts the device scan from the no-device panel.
                        ScanUtil.scanDevice(MapActivity.this);
                        break;
                    case R.id.map_btn_voice_watch:
                        // The voice, footprint, call, panorama and group actions below all read
                        // selectStudentsPoint.
                        sendVoice();
                        break;
                    case R.id.map_badge_btn_footprint:
                    case R.id.map_btn_footprint_Gring:
                    case R.id.map_btn_footprint_watch:
                    case R.id.map_btn_footprint_yunban:
                    case R.id.map_btn_footprint_T7:
                        // Every footprint button on every panel opens the time picker.
                        toSeletime();
                        break;

                    case R.id.map_badge_btn_location:
                    case R.id.map_btn_location_T7:
                    case R.id.map_btns_location_Gring:
                    case R.id.map_btn_location_watch:
                    case R.id.map_btn_location_yunban:
                        // Every location button recenters on the selection and reopens its info
                        // window.
                        toLocation();
                        break;
                    case R.id.map_badge_btn_call:
                    case R.id.map_btn_call_Gring:
                    case R.id.map_btn_call_watch:
                    case R.id.map_btn_call_T7:
                        // Call buttons dial the selected point's phone number.
                        toCall();
                        break;
                    case R.id.map_btn_realmap_watch:
                    case R.id.map_btn_realmap_yunban:
                    case R.id.map_btn_realmap_T7:
                    case R.id.map_btn_realmap_Gring:
                        toPanorama();
                        break;
                    case R.id.map_badge_btn_voice_group:
                        // The badge voice button passes 4, which toGroupSpeaking maps to group
                        // type 1.
                        toGroupSpeaking(4);
                        break;
                    case R.id.map_btn_Grouptalk_Gring:
                        // The Gring group-talk button passes 0, which maps to group type 0.
                        toGroupSpeaking(0);
                        break;
                    case R.id.map_btn_guard_watch://智能监护
                        // The guard request's reply, sub 61, dials the watch when it succeeds.
                        requestHeadSetWatch();
                        break;
                    case R.id.map_btn_find_watch://找手表
                        // After confirmation the ring request is sent and the radar popup opens
                        // without waiting for the reply.
                        CommonDialog.Build(MapActivity.this)
                                .setMessage(getString(R.string.tips_watch_bell))
                                .setConfirm(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestSearchWatch();
                                        showfindWatchPop();
                                    }
                                }).showconfirm();
                        break;

                }
            }
        };
    }

    /**
     * 跳转到群聊天
     *
     * @param type 为4时 groupType 为1，否则为0
     */
    private void toGroupSpeaking(int type) {
        // The chat's class ID comes from the selected point's group_id, and the chat does not
        // return to the message center.
        ActivityChatIntentDataForGroup data = new ActivityChatIntentDataForGroup();
        if (type == 4) {
            data.groupType = 1;
        } else {
            data.groupType = 0;
        }
        data.classID = selectStudentsPoint.getGroup_id();
        data.backMessageCenter = false;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    private void toPanorama() {
        // Passes the selected point's Baidu coordinates to the panorama screen.
        Intent intent = new Intent(this, PanoramaActivity.class);
        ActivityPanoramaIntentData data = new ActivityPanoramaIntentData();
        data.lat = selectStudentsPoint.getLat_baidu();
        data.lon = selectStudentsPoint.getLng_baidu();
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    /**
     * 定位
     */
    private void toLocation() {
        // Without a selection this only shows a hint; the other actions use selectStudentsPoint
        // without checking it.
        if (selectStudentsPoint != null) {
            BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(),
                    selectStudentsPoint.getLng_baidu()), mBaiduMap);
            showInfoWindow(selectStudentsPoint);
        } else {
            showMessage(R.string.tips_no_select_device);
        }
    }

    /**
     * 足迹
     */
    private void toSeletime() {
        // The selected point goes as a parcelable under a fixed key and may be null.
        Intent intent = new Intent(this, SelectTimeActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("garneRio.EduYunClient.map.StudentsPoint", selectStudentsPoint);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * 拨打电话
     */
    private void toCall() {
        // The number comes from the tel field of the latest position reply.
        TelUtils.startDial(this, selectStudentsPoint.getTel());
    }

    /**
     * 发送语音
     */
    private void sendVoice() {
        //唤起聊天界面
        ActivityWatchChatIntentData data = new ActivityWatchChatIntentData();
        // The chat target is "t_" plus the lowercased IMEI, so an IMEI of "ABC123" becomes
        // "t_abc123".
        data.uid_target = "t_" + selectStudentsPoint.getImei().toLowerCase(Locale.getDefault());
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("IntentData", data);
        startActivity(intent);
    }

    /**
     * 请求 查找手表
     */
    private void requestSearchWatch() {
        // Sends main command 7, sub 71 with the selected IMEI.
        try {
            JSONObject jsonObject = new JSONObject();//json数据
            jsonObject.put("imei", selectStudentsPoint.getImei());
            // This listener shows a message on failure only; a successful reply does nothing.
            mHostInterface.startTcp(this, 7,
                    71, jsonObject.toString(), new onTcpListener() {

                        @Override
                        public void onResult(Context content, TcpResult result) {
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                                return;
                            }
                        }

                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求 智能监护 耳麦
     */
    private void requestHeadSetWatch() {
        // Sends main command 7, sub 61 with the IMEI, the user's uid and system 1; _MDM_CONFIG_MSG
        // handles the reply.
        try {
            JSONObject jsonObject = new JSONObject();//json数据
            jsonObject.put("imei", selectStudentsPoint.getImei());
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("system", 1);
            // The hint shows before the request is sent, whatever the outcome.
            showMessage(R.string.tips_open_custody);
            mHostInterface.startTcp(this, 7,
                    61, jsonObject.toString(), no_read_listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //设置默认拨打电话的设备
    private void requestSetChildDefaultTerminal(String imei, long uid_child) {

        try {
            JSONObject jsonObject = new JSONObject();//json数据

            // Sends main command 7, sub 74. The config handler has no case for 74, so only a
            // failed reply has an effect, through no_read_listener.
            jsonObject.put("imei", imei);
            jsonObject.put("uid_child", uid_child);
            mHostInterface.startTcp(this, 7,
                    74, jsonObject.toString(), no_read_listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置手表 切换紧急模式。
     */
    private void requestSetModeToEmergency() {
        try {
            JSONObject jsonObject = new JSONObject();//json数据

            // Sends main command 7, sub 97 with the selected IMEI and the user's phone number; the
            // reply is handled in the 97 case.
            jsonObject.put("imei", selectStudentsPoint.getImei());
            jsonObject.put("tel", BaseData.getInstance(this).tel);
            mHostInterface.startTcp(this, 7,
                    97, jsonObject.toString(),
                    no_read_listener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Views of the shared info window, stored as infoView's tag.
     */
    private class holderInfoWindow {
        public TextView
                tv_info_terminal_type,
                tv_info_child_name;
        public View
                map_info_postype_lbs_line,
                map_info_postype_gps_line;

        public ImageView iv_info_power;
        public TextView
                tv_info_address,
                tv_info_distance,
                tv_info_power,
                tv_info_time,
                map_info_postype_gps_text,
                map_info_postype_lbs_text,
                tv_info_postype;
        public LinearLayout map_info_postype_lbs, map_info_postype_gps;
        public TextView
                tv_info_highfre_btn,
                tv_info_highfre_text;
    }

    /**
     * Handles main command 15: sub 8 brings the care list and sub 1 brings positions.
     */
    private void _MDM_MAP_MSG(TcpResult result) {
        int subcmd = result.getSubcommond();
        switch (subcmd) {
            case 8: {
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    List<ParentCarePersonInfo> data_persent = new ArrayList<>();
                    // Entries are deduplicated by uid_child and the first occurrence is kept.
                    // optLong gives 0 when the key is missing, so only one entry without uid_child
                    // survives.
                    Set<Long> record = new HashSet<>();
                    ParentCarePersonInfo random_data;
                    JSONObject jo;
                    JSONArray personArray = jsonObject.getJSONArray("mapGetChildIMEIByUidResult");
                    for (int i = 0; i < personArray.length(); i++) {
                        jo = personArray.getJSONObject(i);
                        long uid_child = jo.optLong("uid_child");
                        if (record.contains(uid_child))
                            continue;
                        random_data = new ParentCarePersonInfo();
                        record.add(uid_child);
                        random_data.uid_child = uid_child;
                        // getString throws JSONException when imei or img is missing, which
                        // abandons the whole list.
                        random_data.imei = jo.getString("imei");
                        random_data.avatar = jo.getString("img");
                        data_persent.add(random_data);
                    }
                    // Keeps only the entries that have an IMEI and counts them into posCount.
                    sortPersentCare(data_persent);

                    // With no usable entries the no-device panel shows; otherwise a position round
                    // starts.
                    if (posCount == 0) {
                        //没有记录
                        changeControl(0);
                    } else {
                        updatePosInfo();
                        // The device-list button is offered only when the screen was not opened
                        // for one specific device.
                        if (mDevice == null) {
                            setTitleRight(R.string.str_my_device);
                        } else {
                            setTitleRight((View) null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case 1: {
                // Counted before parsing, so a reply that fails to parse still completes the
                // round checked below.
                checkCount++;
                try {
                    StudentsPoint charPerson;
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    JSONObject jo;
                    JSONArray positionArray = jsonObject.getJSONArray("position");

                    // Created on the first reply and kept afterwards, so points from earlier
                    // rounds remain until a reply replaces them.
                    if (this.studentsPoints == null)
                        this.studentsPoints = new ArrayList<>();
                    for (int i = 0; i < positionArray.length(); i++) {
                        charPerson = new StudentsPoint();
                        jo = positionArray.getJSONObject(i);

                        // The first stored point that matches by uid_child or by IMEI is removed,
                        // and the new point is appended. For example, stored uid 7 with IMEI A and
                        // a reply for uid 7 with IMEI B moves care entry 7 to IMEI B.
                        for (int j = 0; j < studentsPoints.size(); j++) {
                            if (studentsPoints.get(j).getUid_child().equals(jo.optString("uid_child"))) {
                                for (int k = 0; k < parentCarePerson.size(); k++) {
                                    // The reply's uid_child string is parsed as an Integer and
                                    // compared numerically with the care entry's uid.
                                    if (parentCarePerson.get(k).uid_child == Integer.valueOf(jo.optString("uid_child"))) {
                                        parentCarePerson.get(k).imei = jo.optString("imei");
                                        break;
                                    }
                                }
                                //这个关注点下面有多个imei查询返回。 优先使用 uid_child定位到 学生的
                                studentsPoints.remove(j);
                                break;
                            } else if (studentsPoints.get(j).getImei().equals(jo.optString("imei"))) {
                                // When the uid differs but the IMEI matches, the old point is
                                // dropped without touching the care list.
                                studentsPoints.remove(j);
                                break;

                            }
                        }
                        charPerson.setAddr(jo.optString("addr"));
                        charPerson.setClass_id(jo.optString("class_id"));
                        charPerson.setClass_name(jo.optString("class_name"));
                        charPerson.setDistance(jo.optInt("distance"));
                        charPerson.setGrade_id(jo.optString("grade_id"));
                        charPerson.setGrade_name(jo.optString("grade_name"));
                        charPerson.setGrade_type_id(jo.optString("grade_type_id"));
                        charPerson.setImei(jo.optString("imei"));
                        charPerson.setAvatar(jo.optString("img"));
                        charPerson.setIo(jo.optInt("io"));
                        charPerson.setLat_baidu(jo.optDouble("lat_baidu"));
                        charPerson.setLng_baidu(jo.optDouble("lng_baidu"));
                        charPerson.setName(jo.optString("name"));
                        String child_nick = jo.optString("child_name");
                        // A missing child name is stored as an empty string.
                        if (TextUtils.isEmpty(child_nick)) {
                            child_nick = "";
                        }
                        charPerson.setChild_name(child_nick);
                        charPerson.setPosition_type(jo.optString("position_type"));
                        charPerson.setReal_name(jo.optString("real_name"));
                        String time = jo.optString("report_time");
                        // Every "T" in the report time becomes a space, so the info window can
                        // split the value at its first space.
                        time = time.replaceAll("T", " ");
                        charPerson.setReport_time(time);
                        charPerson.setSchool_id(jo.optString("school_id"));
                        charPerson.setTel(jo.optString("tel"));
                        charPerson.setUid_child(jo.optString("uid_child"));
                        charPerson.setBat(jo.optInt("bat"));
                        charPerson.setStudent_type_name(jo.optString("student_type_name"));
                        // A missing product_type_id gives 0, for which changeControl shows the
                        // no-device panel and the info window shows no type label.
                        charPerson.setTerminalType(jo.optInt("product_type_id", 0));

                        charPerson.setIs_hfl_button_on(jo.optInt("is_hfl_button_on", 0));
                        charPerson.setRest_hfl_time(jo.optInt("rest_hfl_time", 0));
                        charPerson.setStandard_hfl_time_lenth(jo.optInt("standard_hfl_time_lenth", 0));
                        charPerson.setGroup_id(jo.optInt("group_id", 0));
                        this.studentsPoints.add(charPerson);

                        EduYunMapPoint mapPoint = new EduYunMapPoint();
                        mapPoint.setUserId(BaseData.getInstance(this).uid + "");
                        mapPoint.setStudentPoint(charPerson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Markers are rebuilt even when parsing failed, using whatever studentsPoints
                // holds.
                setChildPoint(this.studentsPoints);
                if (selectStudentsPoint != null) {
                    // Centers on the selection when it has coordinates and the zoom has not
                    // happened yet. hasPosinfo then blocks the zoom, so later replies also
                    // recenter here.
                    if (selectStudentsPoint.getLat_baidu() != 0 && selectStudentsPoint.getLng_baidu() != 0 && isFirstLocation) {
                        BaiduMapUtil.setMapCenter(new LatLng(selectStudentsPoint.getLat_baidu(),
                                selectStudentsPoint.getLng_baidu()), mBaiduMap);
                        hasPosinfo = true;
                    }
                    // needShowInfo reopens the window and panel. Without it, an open window is
                    // still refreshed for types 8 and 4.
                    if (needShowInfo) {
                        showInfoWindow(selectStudentsPoint);
                        isShowInfo = true;
                        changeControl(selectStudentsPoint.getTerminalType());
                    } else if (isShowInfo && selectStudentsPoint != null && (
                            selectStudentsPoint.getTerminalType() == 8
                                    || selectStudentsPoint.getTerminalType() == 4
                    )
                            ) {
                        showInfoWindow(selectStudentsPoint);
                        isShowInfo = true;
                        changeControl(selectStudentsPoint.getTerminalType());
                    }

                } else if (firstcenterlocation && centerLocation != null && centerLocation.latitude != 0 && centerLocation.longitude != 0 && isFirstLocation) {
                    // With no selection, the map centers on the first valid marker, but only once
                    // per initData.
                    BaiduMapUtil.setMapCenter(new LatLng(centerLocation.latitude, centerLocation.longitude), mBaiduMap);
                    firstcenterlocation = false;
                }

                // The round is complete. If no point was selected, a hint shows, and the window
                // and panels are closed.
                if (checkCount == 1) {
                    if (selectStudentsPoint == null) {
                        if (childMarkers.size() == 0) {//无监护中的设备
                            showMessage(R.string.tips_no_location_info);
                        } else {
                            // Markers exist but none matches the selected IMEI, so the selection
                            // is dropped and the care list is fetched again; updatePosInfo will
                            // then choose the first care entry.
                            if (data != null) {
                                showMessage(R.string.tips_no_location_info);
                                this.data = null;
                                getCarePersonList();//刷新
                            }
                        }
                        mBaiduMap.hideInfoWindow();
                        isShowInfo = false;
                        needShowInfo = false;
                        resetbtns();
                    }
                    // postTypeChange is released one second after the round, which ends the hold
                    // on map clicks that a tab change started.
                    mMapHandler.postDelayed(releaseInfowindowRun, 1000);
                }
            }
            break;
        }
    }

    /**
     * Handles main command 7 replies for guard (61) and emergency mode (97); other sub commands
     * are ignored.
     */
    private void _MDM_CONFIG_MSG(TcpResult result) {
        int subcommond = result.getSubcommond();
        switch (subcommond) {
            case 61:
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    // A missing res reads as -1 and counts as failure; only 0 succeeds.
                    int res = jsonObject.optInt("res", -1);
                    if (res == 0) {
                        String imei = jsonObject.optString("imei", null);
                        // A successful reply without an IMEI is ignored silently.
                        if (TextUtils.isEmpty(imei))
                            return;
                        // Dials the number of the first stored point with the returned IMEI.
                        for (int i = 0; i < studentsPoints.size(); i++) {
                            StudentsPoint _info = studentsPoints.get(i);
                            if (_info.getImei().equals(imei)) {
                                TelUtils.startDial(this, studentsPoints.get(i).getTel());
                                break;
                            }
                        }
                    } else {
                        showMessage(R.string.tips_open_custody_fail);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 97:
                try {
                    JSONObject jsonObject = new JSONObject(result.getContent());
                    // A missing retcode reads as 0, so only 1 counts as success; otherwise the
                    // server's retmsg is shown.
                    int res = jsonObject.optInt("retcode");
                    if (res == 1) {
                        showMessage(R.string.tips_height_location_success);
                        // The info window switches from the button to the countdown right away by
                        // setting the rest time to the full length, and a new position round is
                        // then requested.
                        selectStudentsPoint.setIs_hfl_button_on(0);
                        selectStudentsPoint.setRest_hfl_time(selectStudentsPoint.getStandard_hfl_time_lenth());
                        showInfoWindow(selectStudentsPoint);
                        updatePosInfo();
                    } else {
                        showMessage(jsonObject.optString("retmsg"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 筛选出有 imei 的监护人
     *
     * @param data_persent
     */
    private void sortPersentCare(List<ParentCarePersonInfo> data_persent) {
        // Rebuilds the list from scratch, so entries appended earlier by updatePosInfo are dropped
        // unless the server returns them.
        this.parentCarePerson.clear();
        posCount = 0;
        for (ParentCarePersonInfo data : data_persent) {
            if (TextUtils.isEmpty(data.imei)) {
                continue;
            }
            this.parentCarePerson.add(data);
            this.posCount++;
        }
    }

    private void refreshAll() {
        // Clears the selection and re-arms the first-load flags, so the next position reply
        // centers on and opens the newly chosen device.
        needShowInfo = true;
        hasPosinfo = false;
        selectMarker = null;
        selectStudentsPoint = null;
        isFirstLocation = true;
    }

    /**
     * Timer tasks run on the timer's own thread, so the work is posted to the UI thread.
     */
    private class MyTimer extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // With care entries present it polls the selected position; otherwise it asks
                    // for the care list again until a device appears.
                    if (posCount > 0)
                        updatePosInfo();
                    else {
                        getCarePersonList();
                    }
                }
            });
        }
    }
}
