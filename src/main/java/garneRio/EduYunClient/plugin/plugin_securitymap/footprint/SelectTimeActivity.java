/*
 * Lets the user choose a time window, a position type and whether to draw route lines, then
 * requests the footprint reports for the device passed in the launching Intent and opens
 * PlayBackActivity with them. The window defaults to the last 24 hours. Picker callbacks and the
 * popup update shared fields: dateStart, dateEnd and positionType. The confirm click reads these
 * fields and sends a TCP request with main command 15 and sub command 2. no_read_listener parses
 * the reply into PosInfo records, flags where each calendar day starts, and bundles them with the
 * query window for playback.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.footprint;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.PosInfo;
import garneRio.EduYunClient.plugin.plugin_securitymap.beans.StudentsPoint;
import garneRio.EduYunClient.plugin.plugin_securitymap.view.SelectTimePop;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;

public class SelectTimeActivity extends BaseTitleActivity {
    private TextView tv_date_fpstart, tv_date_fpend;
    private TextView postype_pop_text, footprint_comfirm, selecttime_postype_text;
    private LinearLayout ll_starttime, ll_endtime, pop_text, selecttime_postype_panel;
    /**
     * The chosen window bounds. Only the picker callbacks replace them, and they are checked
     * against each other only when confirm is pressed.
     */
    Date dateStart, dateEnd;
    /**
     * Used only for the on-screen labels, at minute precision; the request strings come from
     * MyDateUtils.formatDateTime instead.
     */
    SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private CheckBox checkbox_simulate_rout_yes, checkbox_simulate_rout_no;
    private PopupWindow mPopup;
    private StudentsPoint studentsPoint;
    /**
     * 1 means the panel shows the satellite-location label and 0 the all-location label; the value
     * is sent as position_type.
     */
    private int positionType = 1;
    /**
     * Never read here except to pass it unchanged to PlayBackActivity.
     */
    private int terminalType = 0;
    SelectTimePop selectTimePop; //时间选择器

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_footprint_time_select);
        initView();
        selectTimePop = new SelectTimePop(this);
    }

    protected void getIntentData() {
        // May be null when the extra is absent; confirm then shows tips_no_select_device instead
        // of querying.
        studentsPoint = getIntent().getParcelableExtra("garneRio.EduYunClient.map.StudentsPoint");
        terminalType = getIntent().getIntExtra("terminalType", 0);
    }

    private void initView() {

        tv_date_fpstart = (TextView) findViewById(R.id.tv_date_fpstart);
        tv_date_fpend = (TextView) findViewById(R.id.tv_date_fpend);
        footprint_comfirm = (TextView) findViewById(R.id.footprint_comfirm);
        checkbox_simulate_rout_yes = (CheckBox) findViewById(R.id.checkbox_simulate_rout_yes);
        checkbox_simulate_rout_no = (CheckBox) findViewById(R.id.checkbox_simulate_rout_no);
        // Route drawing starts enabled; the yes box alone later decides drawLines.
        checkbox_simulate_rout_yes.setChecked(true);
        checkbox_simulate_rout_no.setChecked(false);

        ll_starttime = (LinearLayout) findViewById(R.id.ll_starttime);
        ll_endtime = (LinearLayout) findViewById(R.id.ll_endtime);
        selecttime_postype_panel = (LinearLayout) findViewById(R.id.selecttime_postype_panel);
        selecttime_postype_text = (TextView) findViewById(R.id.selecttime_postype_text);
        selecttime_postype_text.setText(positionType == 1 ? R.string.str_satellite_location : R.string.str_all_location);

        dateEnd = new Date();
        // 24*60*60*1000 = 86,400,000 fits in an int, so the default start is exactly one day
        // before now, a window that passes the one-day check on confirm.
        dateStart = new Date(dateEnd.getTime() - 24 * 60 * 60 * 1000);
        tv_date_fpstart.setText(sformat.format(dateStart));
        tv_date_fpend.setText(sformat.format(dateEnd));
        footprint_comfirm.setOnClickListener(mUnDoubleClickListener);
        ll_starttime.setOnClickListener(mUnDoubleClickListener);
        ll_endtime.setOnClickListener(mUnDoubleClickListener);
        checkbox_simulate_rout_yes.setOnClickListener(mUnDoubleClickListener);
        checkbox_simulate_rout_no.setOnClickListener(mUnDoubleClickListener);
        selecttime_postype_panel.setOnClickListener(mUnDoubleClickListener);
        // Must run after selecttime_postype_text is assigned, because the popup's click handler
        // writes to it.
        initpop();
    }

    private void initpop() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        pop_text = (LinearLayout) layoutInflater.inflate(R.layout.item_postype_pop, null);
        postype_pop_text = (TextView) pop_text.findViewById(R.id.postype_pop_text);
        // the popup offers the option that is not currently selected
        postype_pop_text.setText(positionType == 0 ? R.string.str_satellite_location : R.string.str_all_location);
        // Flips positionType between 0 and 1 and swaps both labels, so the panel shows the current
        // choice and the popup the other. For example, from 1 a tap sets 0, the panel reads
        // all-location and the popup offers satellite.
        pop_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positionType == 0) {
                    positionType = 1;
                    postype_pop_text.setText(R.string.str_all_location);
                    selecttime_postype_text.setText(R.string.str_satellite_location);
                } else {
                    positionType = 0;
                    postype_pop_text.setText(R.string.str_satellite_location);
                    selecttime_postype_text.setText(R.string.str_all_location);
                }
                mPopup.dismiss();
            }
        });
        mPopup = new PopupWindow(pop_text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        mPopup.setFocusable(true);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_footprint_time);
        setDefaultBack();
    }

    private void showDialog() {
        showLoad();
    }

    private void shutDialog() {
        dismissLoad();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                // Dispatches each click by view id; ids not listed fall through with no effect.
                switch (v.getId()) {
                    case R.id.selecttime_postype_panel:
                        // The same panel both opens and closes the popup, anchored directly below
                        // it.
                        if (mPopup.isShowing()) {
                            mPopup.dismiss();
                        } else {
                            mPopup.showAsDropDown(selecttime_postype_panel, 0, 0);
                        }
                        break;
                    case R.id.ll_starttime:
                        // The picker is seeded with the current start; the end is not compared
                        // here, so an inverted window is possible until confirm rejects it.
                        selectTimePop.SelectDataTime(SelectTimeActivity.this, dateStart, new SelectTimePop.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                dateStart = date;
                                tv_date_fpstart.setText(sformat.format(date));
                            }
                        });
                        break;
                    case R.id.ll_endtime:
                        selectTimePop.SelectDataTime(SelectTimeActivity.this, dateEnd, new SelectTimePop.OnComfirm() {
                            @Override
                            public void comfirm(Date date) {
                                dateEnd = date;
                                tv_date_fpend.setText(sformat.format(date));
                            }
                        });
                        break;
                    case R.id.checkbox_simulate_rout_yes:
                        // The two boxes behave as a radio pair: clicking the already checked one
                        // leaves it checked rather than clearing both.
                        checkbox_simulate_rout_yes.setChecked(true);
                        checkbox_simulate_rout_no.setChecked(false);
                        break;
                    case R.id.checkbox_simulate_rout_no:
                        checkbox_simulate_rout_yes.setChecked(false);
                        checkbox_simulate_rout_no.setChecked(true);
                        break;
                    case R.id.footprint_comfirm:
                        if (studentsPoint == null) {
                            showMessage(R.string.tips_no_select_device);
                            return;
                        }
                        // For example, a start of 08:00 and an end of 09:00 the next day differ by
                        // 25 hours, more than 86,400,000 ms, so the query is rejected; exactly 24
                        // hours is allowed.
                        long begin = dateStart.getTime();
                        long end = dateEnd.getTime();
                        // the queried range may span at most one day
                        if (end < begin || end - begin > 24 * 60 * 60 * 1000L) {
                            showMessage(R.string.tips_select_in_section_time);
                            return;
                        }
                        getFootPrintPoints(positionType, studentsPoint.getImei(), MyDateUtils.formatDateTime(dateStart)
                                , MyDateUtils.formatDateTime(dateEnd));
                        break;
                }

            }
        };
    }

    private void getFootPrintPoints(int positionType, String Imei, String beginTime, String endTime) {
        // A null time string returns before the loading dialog is shown, so nothing is left
        // spinning.
        if (beginTime == null || endTime == null)
            return;
        showDialog();
        try {
            JSONObject param = new JSONObject();
            param.put("imei", Imei);
            param.put("time_begin", beginTime);
            param.put("time_end", endTime);
            param.put("position_type", positionType);
            // The command pair 15/2 here must match the check at the top of the listener, or the
            // reply would be ignored.
            HostImpl.getHostInterface(this).startTcp(this, 15, 2, param.toString(), no_read_listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    final onTcpListener no_read_listener = new onTcpListener() {
        @Override
        public void onResult(Context context, TcpResult result) {
            // Replies to other commands are skipped without closing the loading dialog, which
            // stays up until the matching reply arrives.
            if (result.getMaincommond() != 15 || result.getSubcommond() != 2) return;
            shutDialog();
            if (result.isSuccessed()) {
                try {
                    JSONObject data = new JSONObject(result.getContent());
                    // The route is carried as a JSON array encoded inside a string. If the value
                    // is absent, optString gives an empty string, the JSONArray constructor
                    // throws, the outer catch only logs it, and nothing is started.
                    String mTPositionRepotLogRouteJsonEntityResult = data.optString("mTPositionRepotLogRouteEntityResult");
                    String time_begin = data.optString("time_begin");
                    String time_end = data.optString("time_end");
                    String imei = data.optString("imei");
                    JSONArray nodejson = new JSONArray(mTPositionRepotLogRouteJsonEntityResult);
                    ArrayList<PosInfo> footPrints = new ArrayList<>();
                    for (int i = 0; i < nodejson.length(); i++) {
                        PosInfo footPrint = new PosInfo();
                        JSONObject json = nodejson.getJSONObject(i);
                        try {
                            // Swaps the ISO 'T' separator for a space so the text matches the
                            // parsing pattern below.
                            String time = json.optString("report_time").replace('T', ' ');
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date date = simpleDateFormat.parse(time);
                            // reportTime becomes a yyyyMMddHHmmss number, which orders the same
                            // way as the timestamps it comes from.
                            footPrint.reportTime = ConvertDateFormatToLong(date);
                            // The first parsed point always opens a day.
                            if (footPrints.size() == 0) {
                                footPrint.isStartOfDay = true;
                            } else {

                                // Dividing a yyyyMMddHHmmss value by 1,000,000 drops HHmmss and
                                // leaves yyyyMMdd, so two points compare equal only within the
                                // same calendar day. The new point is compared with the previously
                                // added one.
                                long lastStartTimeInDay = (footPrint.reportTime / 1000000);
                                long thisEndTimeInDay = (footPrints.get(footPrints.size() - 1).reportTime / 1000000);
                                if (lastStartTimeInDay != thisEndTimeInDay) {
                                    footPrint.isStartOfDay = true;
                                } else {
                                    footPrint.isStartOfDay = false;
                                }
                            }
                        } catch (ParseException e) {
                            // On a parse failure the time fields stay at their defaults, but the
                            // point still gets its other fields and is added.
                            e.printStackTrace();
                        }
                        footPrint.baiduLat = json.optDouble("lat_baidu");
                        footPrint.baiduLon = json.optDouble("lng_baidu");
                        footPrint.IMEIName = json.optString("name");
                        footPrint.address = json.optString("addr");
                        footPrint.locationType = json.optString("position_type");
                        footPrint.IMEI = json.optString("imei");
                        footPrint.powerOfBattery = json.optInt("bat");
                        footPrint.distanceToSchool = json.optDouble("distance");
                        footPrint.speed = json.optDouble("spd");
                        footPrint.stayTime = "";
                        // Only an io value of exactly 1 counts as inside; a missing key gives 0
                        // and so counts as outside.
                        footPrint.bInOrOut = json.optInt("io") == 1;
                        footPrint.isGPS = json.optInt("type");
                        footPrint.iState = json.optInt("status");
                        footPrints.add(footPrint);
                    }

                    // Playback opens only when at least one point was read; an empty array shows
                    // tips_no_foot_replay.
                    if (footPrints.size() > 0) {
                        Bundle bundle = new Bundle();
                        // The ArrayList itself is Serializable, so the whole list travels in one
                        // extra, with the server-echoed window and IMEI alongside.
                        bundle.putSerializable("foot_print", footPrints);
                        bundle.putString("startTime", time_begin);
                        bundle.putString("endTime", time_end);
                        bundle.putString("imei", imei);
                        bundle.putBoolean("drawLines", checkbox_simulate_rout_yes.isChecked());
                        bundle.putParcelable("garneRio.EduYunClient.map.StudentsPoint", studentsPoint);
                        bundle.putInt("terminalType", terminalType);
                        Intent footIntent = new Intent(SelectTimeActivity.this, PlayBackActivity.class);
                        footIntent.putExtras(bundle);
                        startActivity(footIntent);
                    } else
                        showMessage(getString(R.string.tips_no_foot_replay));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On failure the reply content is shown to the user as the error text.
                showMessage(result.getContent());
            }
        }
    };


    /**
     * 转换日期格式
     *
     * @param date 日期
     */
    protected long ConvertDateFormatToLong(Date date) {
        // Packs the local-time fields into one decimal number, zero-padded to fourteen digits. The
        // deprecated Date getters return year minus 1900 and a zero-based month, hence the
        // corrections. For example, hours 9, minutes 5 and seconds 7 supply the trailing 090507.
        return Long.parseLong(String.format(Locale.getDefault(), "%1$04d%2$02d%3$02d%4$02d%5$02d%6$02d",
                date.getYear() + 1900, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), date.getSeconds()));
    }

}
