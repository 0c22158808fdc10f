/*
 * Replays a list of recorded positions on a Baidu map, one marker at a time. The seek bar's
 * progress is the single source of the current point: the timer, the play button and the user's
 * drag all change the progress, and its listener calls showPoint, which moves the marker, centres
 * the map, updates the text and stores index. Playback is a Runnable that re-posts itself on the
 * main-thread Handler every STEP_MS until the last point. The map and timer are paused or stopped
 * with the activity's lifecycle.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * Replays a device's footprint ("foot_print", the points of SelectTimeActivity's query between
 * "startTime" and "endTime"): a marker steps through the points in time order, the slider picks a
 * point by hand, and the text under the map tells the point's date, time, place and how it was
 * located. With "drawLines" the points are joined by a line.
 */
public class PlayBackActivity extends BaseTitleActivity {
    private static final long STEP_MS = 800;

    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView infoText;
    private Button playButton;
    private SeekBar seekBar;
    private final List<PosInfo> points = new ArrayList<>();
    private Marker marker;
    private int index;
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Advances by setting the seek bar, not index, so showPoint runs through the listener; with 5
     * points it steps through progress 1 to 4, then stops playing.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (index < points.size() - 1) {
                seekBar.setProgress(index + 1);
                handler.postDelayed(this, STEP_MS);
            } else {
                setPlaying(false);
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        Object list = getIntent().getSerializableExtra("foot_print");
        if (list instanceof List)
            points.addAll((List<PosInfo>) list);
        // Returns before any view is looked up, so mapView and playButton stay null; the lifecycle
        // methods below check for that.
        if (points.isEmpty()) {
            showMessage(R.string.tips_no_foot_replay);
            finish();
            return;
        }
        mapView = findViewById(R.id.playback_map);
        baiduMap = mapView.getMap();
        mapView.showZoomControls(false);
        infoText = findViewById(R.id.playback_info);
        TextView rangeText = findViewById(R.id.playback_range);
        rangeText.setText(getString(R.string.playback_range_c, getIntent().getStringExtra("startTime"),
                getIntent().getStringExtra("endTime")));
        playButton = findViewById(R.id.playback_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When stopped on the last point, Play rewinds to the start instead of stopping
                // again straight away.
                if (!playing && index >= points.size() - 1)
                    seekBar.setProgress(0);
                setPlaying(!playing);
            }
        });
        seekBar = findViewById(R.id.playback_seek);
        // One seek position per point, so 5 points give progress 0 to 4 and the progress can be
        // used directly as a list index.
        seekBar.setMax(points.size() - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showPoint(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops playback while dragging, so the timer does not move the bar under the
                // user's finger.
                setPlaying(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Needs at least two points to draw a line.
        if (getIntent().getBooleanExtra("drawLines", false) && points.size() > 1) {
            List<LatLng> line = new ArrayList<>();
            for (PosInfo p : points)
                line.add(p.GetGeoPoint());
            baiduMap.addOverlay(new PolylineOptions().points(line).color(Color.BLUE).width(6));
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(points.get(0).GetGeoPoint(), 16));
        // Called directly because the seek bar already starts at 0, and setProgress(0) would not
        // report an unchanged value.
        showPoint(0);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_foot_replay);
        setDefaultBack();
    }

    private void setPlaying(boolean play) {
        playing = play;
        // Clears any pending step first, so at most one step is queued even after repeated calls.
        handler.removeCallbacks(step);
        playButton.setText(play ? R.string.str_pause : R.string.str_play);
        if (play)
            handler.postDelayed(step, STEP_MS);
    }

    private void showPoint(int i) {
        index = i;
        PosInfo p = points.get(i);
        LatLng latLng = p.GetGeoPoint();
        // Removes the old marker so only the current point is shown.
        if (marker != null)
            marker.remove();
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.map_icon);
        marker = (Marker) baiduMap.addOverlay(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromView(icon)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
        // Shows a 1-based position: index 0 of 5 points reads as 1 of 5.
        infoText.setText(getString(R.string.playback_point_c, i + 1, points.size(), p.GetDate(), p.GetTime(),
                p.Address(), p.LocationType()));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        // Stops playback so no steps run while the screen is hidden.
        setPlayingIfShown();
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    /**
     * playButton is null when onCreate finished early, and setPlaying would use it.
     */
    private void setPlayingIfShown() {
        if (playButton != null)
            setPlaying(false);
    }

    @Override
    protected void onDestroy() {
        // Drops any queued step so it cannot run after the views are gone.
        handler.removeCallbacks(step);
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }
}
