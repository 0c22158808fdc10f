/*
 * Shows and changes the wifi network a watch uses. After the DeviceData extra is checked,
 * getUserSet loads the stored SSID and password into the fields, and the SSID field stays disabled
 * so a network can only be chosen from the list. The scan button calls getWifi, which rebuilds the
 * shared wifiDatas list from the reply and refreshes the adapter. Tapping a row stores the chosen
 * WifiData and shows its name. Finish requires such a selection and sends it with the typed
 * password through setWifi, closing the screen on success.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class WatchWifiActivity extends BaseTitleActivity {

    DeviceData deviceData;

    EditText wifiEdit;
    EditText pwdEdit;
    WifiAdapter wifiAdapter;
    ListView wifiList;
    View nodataLayout;

    /**
     * Backing list of WifiAdapter; only a successful getWifi reply replaces its contents, and
     * updateWifi must follow any change.
     */
    final List<WifiData> wifiDatas = new ArrayList<>();
    /**
     * Set only by tapping a list row. It stays null after getUserSet even when a stored SSID is
     * shown, so saving always needs a scan and a pick first.
     */
    WifiData wifiData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_wifi);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if(deviceData == null){
            showMessage("data null");
            finish();
            return;
        }
        init();
        // The SSID text comes only from getUserSet or a row tap, never from typing.
        wifiEdit.setEnabled(false);
        getUserSet();
    }

    private void init() {
        wifiEdit = (EditText) findViewById(R.id.edit_wifi);
        pwdEdit = (EditText)findViewById(R.id.edit_wifi_pwd);
        findViewById(R.id.scan_wifi).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
        wifiList = (ListView) findViewById(R.id.wifi_list);
        wifiAdapter = new WifiAdapter();
        wifiList.setAdapter(wifiAdapter);
        nodataLayout = findViewById(R.id.wifi_no_data);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_wifi_setting);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.scan_wifi:
                        getWifi();
                        break;
                    case R.id.edit_finish:
                        String pwd = pwdEdit.getText().toString().trim();
                        // Only a selection is required; an empty password is sent as is.
                        if(wifiData == null){
                            showMessage(R.string.tips_select_wifi);
                            return;
                        }
                        setWifi(pwd);
                        break;
                }
            }
        };
    }

    private void updateWifi(){
        wifiAdapter.notifyDataSetChanged();
        // The empty-state view appears when a scan returns no entries or no "wifi_host" array at
        // all.
        if(wifiAdapter.getCount() == 0){
            nodataLayout.setVisibility(View.VISIBLE);
        }else{
            nodataLayout.setVisibility(View.GONE);
        }
    }

    // loads the wifi settings currently stored for the watch
    private void getUserSet(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",deviceData.imei);
            jsonObject.put("tel",BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 98, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject info = new JSONObject(result.getContent());
                            // This reply uses "res" and "reason", while the scan and save replies
                            // use "retcode" and "retmsg".
                            int retcode = info.optInt("res");
                            if(retcode == 1){
                                // isNull is true for an absent key or a JSON null, and in that
                                // case the field keeps its current text.
                                if(!info.isNull("wifi_ssid")){
                                    wifiEdit.setText(info.optString("wifi_ssid"));
                                }
                                if(!info.isNull("wifi_pwd")){
                                    pwdEdit.setText(info.optString("wifi_pwd"));
                                }
                            }else{
                                if(info.isNull("reason")){
                                    showMessage(R.string.tips_operate_fail);
                                }else{
                                    showMessage(info.getString("reason"));
                                }
                            }
                        }catch (Exception e){
                            // A malformed reply is only logged; loading was already dismissed
                            // above, so the screen stays usable.
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // asks the watch for the list of wifi networks it can see
    private void getWifi(){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",deviceData.imei);
            jsonObject.put("tel",BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 83, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject info = new JSONObject(result.getContent());
                            int retcode = info.optInt("retcode");
                            if(retcode == 1){
                                // The list is cleared only on success, so a failed scan keeps the
                                // previous entries on screen.
                                wifiDatas.clear();
                                JSONArray array = info.optJSONArray("wifi_host");
                                // A missing array leaves the list empty, which updateWifi turns
                                // into the no-data view.
                                if(array != null) {
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        wifiDatas.add(new WifiData(array.getJSONObject(i)));
                                    }
                                }
                                updateWifi();
                            }else{
                                if(info.isNull("retmsg")){
                                    showMessage(R.string.tips_operate_fail);
                                }else{
                                    showMessage(info.getString("retmsg"));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // sends the selected network and password to the watch
    private void setWifi(final String pwd){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei",deviceData.imei);
            // The enable flag is always 1. If the scanned entry had no MAC, wifi_mac is null, and
            // JSONObject.put with a null value leaves the key out of the request.
            jsonObject.put("wifi_enable",1);
            jsonObject.put("wifi_ssid",wifiData.wifi_name);
            jsonObject.put("wifi_pwd",pwd);
            jsonObject.put("wifi_mac",wifiData.wifi_mac);
            jsonObject.put("tel",BaseData.getInstance(this).tel);
            showLoad();
            mHostInterface.startTcp(this, 7, 82, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if(result.isSuccessed()){
                        try{
                            JSONObject info = new JSONObject(result.getContent());
                            int retcode = info.optInt("retcode");
                            if(retcode == 1){
                                showMessage(R.string.tips_watch_wifi_set_finish);
                                // The screen closes only on success; on failure it stays open so
                                // the user can retry.
                                finish();
                            }else{
                                if(info.isNull("retmsg")){
                                    toastSaveFail();
                                }else{
                                    showMessage(info.getString("retmsg"));
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads straight from wifiDatas, so changes to that list show only after notifyDataSetChanged.
     */
    class WifiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifiDatas.size();
        }

        @Override
        public WifiData getItem(int position) {
            return wifiDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are located by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WatchWifiActivity.this).inflate(R.layout.view_device_wifi_item, parent, false);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.divider_top = convertView.findViewById(R.id.divider_top);
                holder.divider_buttom = convertView.findViewById(R.id.divider_bottom);
                holder.icon = (ImageView) convertView.findViewById(R.id.wifi_icon);
                holder.text = (TextView) convertView.findViewById(R.id.wifi_name);
                convertView.setTag(holder);
                // The listener is attached once per inflated view. It reads the position from the
                // holder in the tag, which is reset on every bind, so a recycled view selects the
                // row it currently shows.
                convertView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        ViewHolder holder = (ViewHolder) v.getTag();
                        if (holder != null) {
                            wifiData = getItem(holder.position);
                            wifiEdit.setText(wifiData.wifi_name);
                        }
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;
            // Dividers depend on position. With 3 entries, row 0 shows the top and inner dividers,
            // row 1 only the inner, and row 2 only the bottom. With a single entry, row 0 shows
            // top and bottom and no inner divider.
            if (position == 0) {
                if (holder.divider_top.getVisibility() != View.VISIBLE) {
                    holder.divider_top.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.divider_top.getVisibility() != View.GONE) {
                    holder.divider_top.setVisibility(View.GONE);
                }
            }
            if (position == (getCount() - 1)) {
                if (holder.divider_buttom.getVisibility() != View.VISIBLE) {
                    holder.divider_buttom.setVisibility(View.VISIBLE);
                }
                if (holder.divider.getVisibility() != View.GONE) {
                    holder.divider.setVisibility(View.GONE);
                }
            } else {
                if (holder.divider_buttom.getVisibility() != View.GONE) {
                    holder.divider_buttom.setVisibility(View.GONE);
                }
                if (holder.divider.getVisibility() != View.VISIBLE) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
            WifiData item = getItem(position);
            holder.text.setText(item.wifi_name);
            return convertView;
        }
    }

    /**
     * position is the row this view was last bound to, and it is read by the click listener.
     */
    class ViewHolder {
        View divider;
        View divider_top;
        View divider_buttom;
        ImageView icon;
        TextView text;
        int position;
    }

    /**
     * Each field stays null when its key is absent or JSON null. wifi_rssi is kept as a string and
     * is not displayed by the adapter.
     */
    static class WifiData {
        String wifi_mac;
        String wifi_name;
        String wifi_rssi;

        WifiData(JSONObject info){
            if(!info.isNull("wifi_mac")){
                wifi_mac = info.optString("wifi_mac");
            }
            if(!info.isNull("wifi_name")){
                wifi_name = info.optString("wifi_name");
            }
            if(!info.isNull("wifi_rssi")){
                wifi_rssi = info.optString("wifi_rssi");
            }
        }
    }
}
