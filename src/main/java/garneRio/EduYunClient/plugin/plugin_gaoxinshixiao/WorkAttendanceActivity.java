/*
 * Lets the user check in for attendance with their current map position. A MapManager wraps the
 * map view and reports each fix through MySampleMapListerner, which keeps the latest non-null fix
 * in localLatLng and schedules another location attempt one second later. Locating starts only
 * after the map has loaded and coarse location permission is held, asking for it, showing a
 * rationale dialog or sending the user to app settings as needed. The check-in button sends uid,
 * latitude and longitude over TCP and closes the screen when the reply's "res" is positive.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.MapManager;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class WorkAttendanceActivity extends BaseTitleActivity {
    private MapView baiduMap;
    private MapManager mapManager;
    private LatLng localLatLng;
    /**
     * This is set when the rationale dialog sends the user to app settings. onResume clears it and
     * starts locating if the permission was granted there.
     */
    private boolean goSet = false;
    /**
     * This request code pairs the permission request in onMapLoaded with its result here.
     */
    private static final int REQUEST_LOCATION_CODE = 7450;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_attendance);
        init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_CODE) {
            // If the permission is denied, nothing further happens and locating does not start.
            if (PermissionUtils.permissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION,permissions,grantResults)) {
                startLocation();
            }
        }
    }

    private void startLocation() {
        // The loading indicator is only shown if it is not already up, for example after a refresh
        // click.
        if (!isloading()) {
            showLoad();
        }
        mapManager.locationCenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is kept in step with the activity lifecycle through onResume, onPause and
        // onDestroy.
        baiduMap.onResume();
        if (goSet) {
            goSet = false;
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            }
        }
    }

    @Override
    public void onPause() {
        baiduMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        baiduMap.onDestroy();
        mapManager.reset();
        super.onDestroy();
    }

    private void init() {
        baiduMap = findViewById(R.id.work_att_map);
        mapManager = new MapManager(baiduMap);
        mapManager.SetMapListerner(new MySampleMapListerner());
        findViewById(R.id.work_att_refresh).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.work_att_btn).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_work_att);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                int id = view.getId();
                switch (id) {
                    case R.id.work_att_refresh:
                        showLoad();
                        // Refresh does not locate directly. It shows loading and flags the next
                        // location callback. That callback waits one second and calls
                        // startLocation, and the callback after that one shows the result and
                        // dismisses loading.
                        clickRefresh = true;
                        break;
                    case R.id.work_att_btn:
                        // Check-in needs at least one non-null fix. Otherwise the message says
                        // whether locating is still running or needs a refresh.
                        if (localLatLng!=null) {
                            wrokAttendance();
                        } else {
                            if (mapManager.isLocationStart()) {
                                showMessage(R.string.tips_is_location_ing);
                            } else {
                                showMessage(R.string.tips_not_location_refresh);
                            }
                        }
                        break;
                }
            }
        };
    }

    private class MySampleMapListerner extends MapManager.SampleMapListerner {
        @Override
        public void onReceiveLocation(LatLng latLng, BDLocation bdLocation) {
            // A null fix keeps the last known position, so one failed update does not erase it.
            if (latLng!=null) {
                localLatLng = latLng;
            }
            // The flag is consumed by exactly one callback, which restarts locating with
            // startLocation instead of restartLocation.
            if (clickRefresh) {
                clickRefresh = false;
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLocation();
                    }
                }, 1000);
            } else {
                // Success or failure is only announced while loading is shown, that is after
                // startLocation or a refresh. The restarts scheduled below do not show loading
                // here, so they stay silent.
                if (isloading()) {
                    if (latLng != null) {
                        showMessage(R.string.tips_location_success);
                    } else {
                        showMessage(R.string.tips_location_fail);
                    }
                    dismissLoad();
                }
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapManager.restartLocation();
                    }
                }, 1000);
            }
        }

        @Override
        public void onMapLoaded() {
            // The permission check is deferred until the map has loaded, because locating drives
            // the map through mapManager.
            if (ActivityCompat
                    .checkSelfPermission(WorkAttendanceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startLocation();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(WorkAttendanceActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // 如果收到拒绝，则提示跳转回到标准页面一键开启权限
                CommonDialog.Build(WorkAttendanceActivity.this)
                        .setMessage(getString(R.string.tips_open_power_to_location))
                        .setConfirm(getString(R.string.str_go_set), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The flag is set before leaving for settings so that
                                        // onResume retries locating on return.
                                        goSet = true;
                                        PermissionUtils.startAppSetting(WorkAttendanceActivity.this);
                                    }
                                }).setCancel(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancelling closes the screen, since check-in cannot
                                        // proceed without a location.
                                        finish();
                                    }
                                }).showconfirm();
            } else {
                // 上次也没询问
                ActivityCompat.requestPermissions(WorkAttendanceActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_LOCATION_CODE);
            }
        }
    }

    /**
     * The refresh click sets this flag and the next location callback clears it. It is shared
     * between the click handler and the map listener.
     */
    private boolean clickRefresh = false;

    private void wrokAttendance() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("lat", localLatLng.latitude);
            object.put("lng", localLatLng.longitude);
            showLoad();
            // The payload holds uid plus the latest fix as "lat" and "lng". Loading is shown just
            // before sending and dismissed first thing in the callback.
            mHostInterface.startTcp(this, 4, 20, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            long res = object.optLong("res");
                            // A positive "res" finishes the screen. The "reason" text is shown
                            // either way, including right after finish.
                            if (res > 0) {
                                finish();
                            }
                            showMessage(object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
