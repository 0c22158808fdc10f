/*
 * Shows nearby teaching providers as markers on a Baidu map around the map centre, with a detail
 * panel and actions for the chosen one. A device location fix, a filter-screen result or the end
 * of a map move each post one handler message; the handler clears the overlays, reads the centre,
 * draws the search circle and requests the list, and the reply then draws the markers. A marker
 * tap finds its list entry through a map from marker options to id and fills the detail panel,
 * whose buttons dial, chat, open a detail page or start navigation for that entry. Separately,
 * each resume asks the server for the user's own provider type and status, which set the right
 * title button and the menu it opens. Several fields are shared across these paths: centerPoint,
 * the filter object, the current list and the selected entry.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NbEduMapActivity extends BaseTitleActivity implements NbEduMapManager.OnMapListerner {

    /**
     * The only message code the handler acts on; it is posted by location results and filter
     * results, and posted with a delay when a map move ends.
     */
    private static final int HANDLE_LOAD_DATA = 0;
    private LatLng centerPoint;//地图中心点，当地图发生移动的时候此中心点发生变化

    private MapView mMapview;

    private NbEduMapManager mMapManager;

    //绘制标注需要的集合
    private List<OverlayOptions> ooMarks;
    /**
     * Maps each marker's options to its entry id as a string; showDetails parses this string back
     * to find the entry, so it must be refilled with the markers on every load.
     */
    private Map<OverlayOptions, String> mMap_Marks;
    /**
     * The search-radius circle, rebuilt by each load.
     */
    private CircleOptions ooCircle;

    /**
     * Detail panel for the tapped marker; hidden at start, on any map tap and on any map movement.
     */
    private LinearLayout mLayout_detail;

    private TextView mDetail_name;
    private TextView mDetail_age;
    private TextView mDetail_range;
    private TextView mDetail_cast;
    private TextView mDetail_phone;
    private TextView mDetail_addr;
    private TextView mDetail_more;
    private TextView mDetail_navi;
    private ImageView mDetail_call;
    private ImageView mDetail_message;

    //数据对象
    private NbEduListData mData;
    private NbEduListData.EduInfo selectInfo;//当前选中的

    /**
     * Filter values that each list request reads field by field; its radius also sizes the circle.
     */
    NbEdufilterData filter_data;

    /**
     * Starts at -1, the value for which no right title is shown, until the user-info reply
     * replaces it; the reply keeps -1 when it has no "is_it" key.
     */
    private int userEduType = -1;
    /**
     * Centre id goes into the self-service page URLs; status picks which page opens or which
     * notice is shown instead.
     */
    private int userEduCenterId = 0, userEduStatus = 0;

    private static final int NBEDU_FILTER_REQUEST_CODE = 100;

    private TextView mEduListBtn;

    private OperateDialog operPanel;

    /**
     * Null until a fix arrives and reset to null when a fix fails, so the next onResume asks for a
     * location again.
     */
    private LatLng myLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order below matters: views must be found before initMap hands mMapview to the
        // manager, and the permission result handler calls mMapManager, so the check runs last.
        setContentView(R.layout.activity_neighboredu_map);
        initfilterData();
        initView();
        initMap();
        checkLocationPermission();
    }

    private boolean hasPermission() {
        // Below Android 6.0 the permission is granted at install, so only newer versions need the
        // runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionUtils.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void checkLocationPermission() {
        if (!hasPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one used by checkLocationPermission; a refusal closes the screen,
        // since the map cannot be centred without location.
        if (requestCode == 1) {
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)) {
                mMapManager.locationCenter();
            } else {
                showMessage(R.string.tips_open_location_power_use);
                finish();
            }
        }
    }

    private void initfilterData() {
        // Resets every filter to its start value each time the screen is created;
        // requestGetEduList and setCircle read these same fields back at each load.
        filter_data = NbEdufilterData.getInstance();
        filter_data.radius = 2000;
        filter_data.page_size = 50;
        filter_data.last_id = 0;
        filter_data.filter_type = 2;
        filter_data.types = "";
        filter_data.context = "";
        filter_data.validation_info = 0;
        filter_data.year = 0;
        filter_data.gender = 2;
        filter_data.teaching_mode = 2;
        filter_data.teacher_count = 0;
        // A fresh map, so no earlier selection state carries over into this screen.
        filter_data.seletedMap = new HashMap<>();
        filter_data.rank = 0;
        filter_data.grade = 0;
        filter_data.subject = 0;
    }

    private void initMap() {
        // Needs mMapview already found by initView; the manager reports clicks, map moves and
        // locations back through this activity as its listener.
        mMapManager = new NbEduMapManager(mMapview, this);
        mMapManager.SetMapListerner(this);

        //数据对象
        mData = new NbEduListData();
    }

    private void initView() {
        mMapview = findViewById(R.id.neiboredu_mapview);
        mLayout_detail = findViewById(R.id.neighboredu_map_details);
        // Returning true consumes every touch on the panel, so taps on it are not dispatched
        // onward to the map, where a tap would hide the panel.
        mLayout_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mLayout_detail.setVisibility(View.GONE);

        mEduListBtn = findViewById(R.id.neighboredu_map_list_btn);
        // Both counts start at zero until the first list reply updates the text.
        mEduListBtn.setText(getString(R.string.in_area_teaching_count, 0, 0));
        mEduListBtn.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_list_filter).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.neighboredu_map_mylocation).setOnClickListener(mUnDoubleClickListener);

        initEduDetailView();
    }

    private void initEduDetailView() {
        mDetail_name = findViewById(R.id.neighboredu_map_details_name);
        mDetail_age = findViewById(R.id.neighboredu_map_details_age);
        mDetail_range = findViewById(R.id.neighboredu_map_details_range);
        mDetail_phone = findViewById(R.id.neighboredu_map_details_phone);
        mDetail_cast = findViewById(R.id.neighboredu_map_details_cast);
        mDetail_addr = findViewById(R.id.neighboredu_map_details_addr);
        mDetail_more = findViewById(R.id.neighboredu_map_details_more);
        mDetail_more.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi = findViewById(R.id.neighboredu_map_details_Navi);
        mDetail_call = findViewById(R.id.neighboredu_map_details_call);
        mDetail_message = findViewById(R.id.neighboredu_map_details_message);

        mDetail_call.setOnClickListener(mUnDoubleClickListener);
        mDetail_message.setOnClickListener(mUnDoubleClickListener);
        mDetail_navi.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Looks up the tapped marker's id in the current list and fills the panel from that entry; if
     * no entry matches, selectInfo keeps its earlier value and the panel still becomes visible.
     */
    private void showDetails(OverlayOptions options) {
        int clickId = Integer.parseInt(mMap_Marks.get(options));
        for (NbEduListData.EduInfo info : mData.eduList) {
            if (clickId == info.id) {
                selectInfo = info;
                break;
            }
        }
        if (selectInfo != null) {
            mDetail_name.setText(selectInfo.name);
            // Entries of type 1 get no gender icon and no years line, so the name can take a wider
            // 200dp; others get a boy or girl icon by sex and a 140dp cap.
            if (selectInfo.type == 1) {
                mDetail_age.setText("");
                mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                // Converts dp to pixels and rounds: at density 2.0, 200 * 2.0 + 0.5 = 400.5, which
                // truncates to 400 px.
                mDetail_name.setMaxWidth((int) (getResources().getDisplayMetrics().density * 200 + 0.5f));
            } else {
                if (selectInfo.sex == 0) {
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.boy), null);
                } else {
                    mDetail_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.girl), null);
                }
                mDetail_name.setMaxWidth((int) (getResources().getDisplayMetrics().density * 140 + 0.5f));
                mDetail_age.setText(getString(R.string.teaching_age_count_year, selectInfo.year));
            }
            mDetail_phone.setText("" + selectInfo.tel);
            // Distance falls into the first band it is below, in metres: 1500 is not under 500 or
            // 1000 but is under 2000, so it shows "<2km"; 5000 or more uses the separate
            // beyond-five string.
            if (selectInfo.distence < 500) {
                mDetail_addr.setText(getString(R.string.distance_some_address, "<500m", selectInfo.education_address));
            } else if (selectInfo.distence < 1000) {
                mDetail_addr.setText(getString(R.string.distance_some_address, "<1km", selectInfo.education_address));
            } else if (selectInfo.distence < 2000) {
                mDetail_addr.setText(getString(R.string.distance_some_address, "<2km", selectInfo.education_address));
            } else if (selectInfo.distence < 3000) {
                mDetail_addr.setText(getString(R.string.distance_some_address, "<3km", selectInfo.education_address));
            } else if (selectInfo.distence < 5000) {
                mDetail_addr.setText(getString(R.string.distance_some_address, "<5km", selectInfo.education_address));
            } else {
                mDetail_addr.setText(getString(R.string.distance_five_address, selectInfo.education_address));
            }
            mDetail_range.setText(selectInfo.education_radius);
            mDetail_cast.setText(selectInfo.cost_info);
        }
        mLayout_detail.setVisibility(View.VISIBLE);
    }

    private void hideDetails() {
        mLayout_detail.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapview.onResume();
        // Only asks for a location while none is known and permission is held; the reply comes
        // back through onReceiveLocation, which starts the first load.
        if (myLocation == null) {
            if (hasPermission()) {
                mMapManager.locationCenter();
            }
        }
        // Runs on every resume, so the right title reflects changes the user made in the web pages
        // opened from it.
        requestGetUserInfo();
    }

    @Override
    public void onPause() {
        mMapview.onPause();
        // Drops any pending delayed load so no request or overlay drawing runs while paused.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapview.onDestroy();
        // Clears the manager after the map view is destroyed.
        mMapManager.reset();
        super.onDestroy();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_nearby_education);
        setDefaultBack();
    }

    /**
     * Maps the user's provider type to the right title: -1 shows nothing, 0 shows the settle-in
     * text, and 1 or 2 show the menu icon; other values leave the title unchanged.
     */
    private void setRightTitle() {
        switch (userEduType) {
            case -1: {
                setTitleRight((View) null);
                break;
            }
            case 0: {
                setTitleRight(getString(R.string.str_settled_in));
                break;
            }
            case 1:
            case 2: {
                setTitleRightImage(R.drawable.top_bar);
                break;
            }
        }
    }

    /**
     * Handles the user-info reply; the command pair is checked first so replies to other commands
     * are ignored.
     */
    final onTcpListener no_read_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            if (result.getMaincommond() == 15 && result.getSubcommond() == 11) {
                if (result.isSuccessed()) {
                    JSONObject jsb = null;
                    try {
                        jsb = new JSONObject(result.getContent());
                        // Missing keys fall back to -1, 0 and 0, which leave the right title empty
                        // and keep the status at the audit-in-progress notice.
                        userEduType = jsb.optInt("is_it", -1);
                        userEduCenterId = jsb.optInt("train_center_id", 0);
                        userEduStatus = jsb.optInt("status", 0);
                        setRightTitle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showMessage(result.getContent());
                }
            }
        }
    };

    /**
     * Sends the user's uid as a one-key JSON object; an exception while building or sending is
     * only printed, leaving the previous user state in place.
     */
    private void requestGetUserInfo() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", BaseData.getInstance(this).uid);
            HostImpl.getHostInterface(this).startTcp(this, 15, 11, obj.toString(), no_read_listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses centerPoint as last set by the handler, so callers must update it first; the radius,
     * paging and filter values all come from filter_data.
     */
    private void requestGetEduList() {

        mData.getEduList(this, centerPoint, filter_data.radius, filter_data.page_size, filter_data.last_id, filter_data.filter_type, filter_data.types,
                filter_data.context, filter_data.validation_info, filter_data.year, filter_data.gender, filter_data.teaching_mode, filter_data.teacher_count, new NbEduListData.onEduListResultListener() {
                    @Override
                    public void onResult(List<NbEduListData.EduInfo> list, String error) {
                        if (list != null) {
                            // Replacing the list before setMarks matters, because both setMarks
                            // and showDetails read mData.eduList.
                            mData.eduList = list;
                            // Type 0 counts in one bucket and every other type in the second; with
                            // three type 0 and two type 1 entries the button gets (2, 3), since
                            // countType1 is passed first.
                            int countType0 = 0, countType1 = 0;
                            for (NbEduListData.EduInfo item : list) {
                                if (item.type == 0) {
                                    countType0++;
                                } else {
                                    countType1++;
                                }
                            }
                            setMarks();
                            mEduListBtn.setText(getString(R.string.in_area_teaching_count, countType1, countType0));
                        } else {
                            showMessage(error);
                        }
                    }
                });
    }

    /**
     * Falls back to a 2000 m radius only when filter_data is null; the colours are ARGB ints for
     * fill and a 1 px stroke.
     */
    private void setCircle(LatLng point) {
        int radius = 2000;
        if (filter_data != null) {
            radius = filter_data.radius;
        }
        ooCircle = new CircleOptions().fillColor(0x1fff0000)
                .center(point).radius(radius)
                .stroke(new Stroke(1, 0xffff0000));
        mMapManager.addOverlay(ooCircle);
    }

    /**
     * Rebuilds both collections in place, so the marker list and the id lookup always describe the
     * same load.
     */
    private void setMarks() {
        if (ooMarks == null) {
            ooMarks = new ArrayList<>();
        } else {
            ooMarks.clear();
        }
        if (mMap_Marks == null) {
            mMap_Marks = new HashMap<>();
        } else {
            mMap_Marks.clear();
        }
        List<NbEduListData.EduInfo> list = mData.eduList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                NbEduListData.EduInfo item = list.get(i);
                LatLng ll = new LatLng(item.lat, item.lng);
                // Each marker is drawn from an inflated view turned into a bitmap, with the image
                // picked by type and then by sex, as in showDetails.
                View markView = LayoutInflater.from(this).inflate(R.layout.view_nbedu_map_marker, null);
                ImageView img = (ImageView) markView.findViewById(R.id.nbedu_map_marker);
                if (item.type == 1) {
                    img.setImageResource(R.drawable.school);
                } else {
                    if (item.sex == 0) {
                        img.setImageResource(R.drawable.men);
                    } else {
                        img.setImageResource(R.drawable.women);
                    }
                }
                OverlayOptions markO = new MarkerOptions().position(ll)
                        .icon(BitmapDescriptorFactory.fromView(markView))
                        .zIndex(9);
                ooMarks.add(markO);
                // The id is stored as text and parsed back with Integer.parseInt in showDetails.
                mMap_Marks.put(markO, "" + item.id);
            }
        }
        // The whole marker list is added at once, after the handler has already removed the
        // previous overlays and drawn the circle.
        mMapManager.addOverlay(ooMarks);
    }

    /**
     * Builds a new listener on each call; both the list button and the filter button open the same
     * filter screen, differing only in the "showlist" flag, and both pass the current centre.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.neighboredu_map_list_btn:
                        Intent listIntent = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle b = new Bundle();
                        b.putParcelable("center", centerPoint);
                        b.putBoolean("showlist", false);
                        listIntent.putExtras(b);
                        // The shared request code lets onActivityResult reload the map when the
                        // filter screen returns RESULT_OK.
                        startActivityForResult(listIntent, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_list_filter:
                        Intent filterIntent = new Intent(NbEduMapActivity.this, NbEdufilterActivity.class);
                        Bundle tb = new Bundle();
                        tb.putParcelable("center", centerPoint);
                        tb.putBoolean("showlist", true);
                        filterIntent.putExtras(tb);
                        startActivityForResult(filterIntent, NBEDU_FILTER_REQUEST_CODE);
                        break;
                    case R.id.neighboredu_map_mylocation:
                        // Recentres only when a fix is known; the resulting map move ends in
                        // onMapStatusChangeFinish, which schedules a reload.
                        if (myLocation != null) {
                            mMapManager.setMapCenter(myLocation);
                        }
                        break;
                    // The call, message, more and navigation buttons sit in the detail panel,
                    // which only opens after a marker tap has set selectInfo.
                    case R.id.neighboredu_map_details_call:
                        TelUtils.startDial(NbEduMapActivity.this, selectInfo.tel);
                        break;
                    case R.id.neighboredu_map_details_message:
                        ActivityChatIntentDataForSingle chatData = new ActivityChatIntentDataForSingle();
                        chatData.uid_target = selectInfo.uid;
                        Intent chatIntent = new Intent(NbEduMapActivity.this, ChatActivity.class);
                        chatIntent.putExtra("IntentData", chatData);
                        startActivity(chatIntent);
                        break;
                    case R.id.neighboredu_map_details_more:
                        // Both branches build the same local page URL, with the entry id and the
                        // current map centre; only the page title differs by type.
                        if (selectInfo.type == 0) {
                            ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                            mwebintent1.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            mwebintent1.title = getString(R.string.str_personal_detail);
                            WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                        } else {
                            ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                            mwebintent1.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + selectInfo.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                            mwebintent1.title = getString(R.string.str_mechanism_detail);
                            WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                        }
                        break;
                    case R.id.neighboredu_map_details_Navi:
                        try {
                            // Navigation starts from the map centre, not from myLocation; if the
                            // Baidu navigation call throws, the user is told it is not supported.
                            LatLng startPt = new LatLng(centerPoint.latitude, centerPoint.longitude),
                                    endPt = new LatLng(selectInfo.lat, selectInfo.lng);
                            NaviParaOption para = new NaviParaOption().startPoint(startPt).endPoint(endPt)
                                    .startName(getString(R.string.str_my_position)).endName(getString(R.string.str_to_position));
                            BaiduMapNavigation.openBaiduMapNavi(para, NbEduMapActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(R.string.tips_bai_du_map_not_support);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        // Type 0 opens the settle-in page, 1 opens the personal menu and 2 the organisation menu;
        // for -1 or any other value the tap does nothing.
        switch (userEduType) {
            case 0:
                startEduApply();
                break;
            case 1:
                //个人
                showEduPersonOper();
                break;
            case 2:
                //机构
                showEduOrgznizationOper();
                break;
        }
    }

    /**
     * Opens a local web page carrying only the user's uid.
     */
    private void startEduApply() {
        ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
        mwebintent1.url = "file:///android_asset/training/trainingcenterchoose.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&type=0";
        mwebintent1.title = getString(R.string.str_settled_in_apply);
        WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
    }

    /**
     * Menu indexes follow the label order: home, info, course arrangement, authentication.
     */
    private void showEduOrgznizationOper() {
        operPanel = HostImpl.getHostInterface(this).getBottomOperateDialog(this, new String[]{getString(R.string.str_mechanism_home),
                getString(R.string.str_mechanism_info), getString(R.string.str_course_arrange), getString(R.string.str_auth_info)});
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int i) {
                if (i == 0) {// 机构主页
                    // For the home page, status 0, 2 and 3 each show a notice and any other status
                    // opens the page; so status 3 blocks home while the info and course items
                    // below still open.
                    switch (userEduStatus) {
                        case 0:
                            NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                            break;
                        case 2:
                            NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                            break;
                        case 3:
                            NbEduMapActivity.this.showMessage(R.string.tips_record_and_finish_info);
                            break;
                        default:

                            ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                            // A null centerPoint, as before the first load, is sent as 0 for both
                            // coordinates.
                            mwebintent1.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint == null ? 0 : centerPoint.longitude) + "&latitude=" + (centerPoint == null ? 0 : centerPoint.latitude) + "&type=0";
                            mwebintent1.title = getString(R.string.str_mechanism_detail);
                            WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                            break;
                    }
                } else if (i == 1) {//机构信息
                    // For info and course items, status 2 shows the failure notice, 1 or 3 open
                    // the page, and every other status shows the in-progress notice.
                    if (userEduStatus == 2) {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                    } else if (userEduStatus == 1 || userEduStatus == 3) {
                        ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                        mwebintent1.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        mwebintent1.title = getString(R.string.str_mechanism_info);
                        WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                    } else {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                    }
                } else if (i == 2) {//授课安排
                    if (userEduStatus == 2) {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                    } else if (userEduStatus == 1 || userEduStatus == 3) {
                        ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                        mwebintent1.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        mwebintent1.title = getString(R.string.str_course_info);
                        WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                    } else {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                    }
                } else if (i == 3) {//机构认证
                    // Authentication opens without any status check.
                    ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                    mwebintent1.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(NbEduMapActivity.this).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                    mwebintent1.title = getString(R.string.str_mechanism_auth);
                    WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                }
            }
        });
        operPanel.show(this);
    }

    /**
     * Same menu structure and status rules as the organisation menu, but the dialog is built
     * directly and the uid is read through the application context.
     */
    private void showEduPersonOper() {
        operPanel = new CommonBottomOperateDialog(this, null, new String[]{getString(R.string.str_personal_home),
                getString(R.string.str_personal_info), getString(R.string.str_course_arrange), getString(R.string.str_auth_info)}, true);
        operPanel.setOnClickListener(new OperateDialog.OnOperateListener() {
            @Override
            public void OnClick(int i) {
                if (i == 0) {// 个人主页
                    switch (userEduStatus) {
                        case 0:
                            NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                            break;
                        case 2:
                            NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                            break;
                        case 3:
                            NbEduMapActivity.this.showMessage(R.string.tips_record_and_finish_info);
                            break;
                        default:

                            ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                            // As in the organization branch, a null centerPoint is sent as 0 for
                            // both coordinates.
                            mwebintent1.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&longitude=" + (centerPoint == null ? 0 : centerPoint.longitude) + "&latitude=" + (centerPoint == null ? 0 : centerPoint.latitude) + "&type=0";
                            mwebintent1.title = getString(R.string.str_personal_detail);
                            WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                            break;
                    }
                } else if (i == 1) {//个人信息
                    // Status 2 fails, 1 or 3 open the page, anything else shows the in-progress
                    // notice.
                    if (userEduStatus == 2) {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                    } else if (userEduStatus == 1 || userEduStatus == 3) {
                        ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                        mwebintent1.url = "file:///android_asset/training/trainingcentercomplete.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        mwebintent1.title = getString(R.string.str_personal_teaching_info);
                        WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                    } else {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                    }
                } else if (i == 2) {//授课安排
                    if (userEduStatus == 2) {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_fail);
                    } else if (userEduStatus == 1 || userEduStatus == 3) {
                        ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                        mwebintent1.url = "file:///android_asset/training/trainingplanlist.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                        mwebintent1.title = getString(R.string.str_course_info);
                        WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                    } else {
                        NbEduMapActivity.this.showMessage(R.string.tips_teaching_info_audit_ing);
                    }
                } else if (i == 3) {//个人认证
                    // As in the organisation menu, authentication has no status check.
                    ActivityWebIntentData mwebintent1 = new ActivityWebIntentData();
                    mwebintent1.url = "file:///android_asset/training/trainingcenteradd.html?uid=" + BaseData.getInstance(NbEduMapActivity.this.getApplicationContext()).uid + "&training_center_id=" + userEduCenterId + "&isview=1&type=0";
                    mwebintent1.title = getString(R.string.str_personal_authentication);
                    WebViewActivity.webActivity(NbEduMapActivity.this, mwebintent1);
                }
            }
        });
        operPanel.show(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads at once, without the delay used for map moves, so the new filter takes effect
        // right away.
        if (resultCode == Activity.RESULT_OK && requestCode == NBEDU_FILTER_REQUEST_CODE) {
            mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
        }
    }

    /**
     * Central load path: old overlays go first so stale markers and circles do not stack up, and
     * the centre is read before drawing the circle and requesting the list, since both use it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_LOAD_DATA:
                    //清除已经获取到的点集合
                    mMapManager.removeAllOverlay();
                    //获取地图中心点
                    centerPoint = mMapManager.getCenterScreenLL();
                    //绘制区域圆
                    setCircle(centerPoint);
                    //重新加载数据
                    requestGetEduList();
                    break;
            }
        }
    };

    @Override
    public void onReceiveLocation(LatLng point, BDLocation location) {
        if (point != null) {
            myLocation = point;
        } else {
            myLocation = null;
            CommonDialog.Build(NbEduMapActivity.this).setMessage(getString(R.string.tips_location_get_fail)).setClose(getString(R.string.str_confirm), null).showclose();
        }
        mHandler.sendEmptyMessage(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on bare map closes the detail panel.
        hideDetails();
    }

    /**
     * Double click, long click, move start, map-loaded and the geocode, suggestion and search
     * callbacks below are required by the listener but have no effect here.
     */
    @Override
    public void onMapDoubleClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker, OverlayOptions selectedMarker) {
        // The options object, not the Marker, is the key used in mMap_Marks.
        showDetails(selectedMarker);
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // While the map is moving the panel hides and any pending load is cancelled, so only the
        // final position gets loaded.
        hideDetails();
        mHandler.removeMessages(HANDLE_LOAD_DATA);
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Debounces loads: each finished move cancels the previous pending message and schedules a
        // new one 1200 ms later; if another drag starts within that time, onMapStatusChange
        // cancels it again, so the load runs once, after the last move.
        mHandler.removeMessages(HANDLE_LOAD_DATA);
        mHandler.sendEmptyMessageDelayed(HANDLE_LOAD_DATA, 1200);
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * The geocoding results are not used on this screen.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }

    /**
     * Search results are ignored here; the list comes only from requestGetEduList.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }
}
