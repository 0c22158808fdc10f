/*
 * Shows a watch device's care numbers, lets the user set an identity name for each number, and
 * opens the invite screen. onCreate reads the device from the intent and builds the views in init.
 * It then either reuses the static TelSetGActivity.careTelDatas or starts a pull refresh whose
 * listener fetches through getCareTel. parseData splits the entries: an entry with nonzero IsOwner
 * fills the admin panel, and the rest are rebuilt into careTelDatas, which the inner adapter
 * renders. Identity edits go through SelectIdentityActivity with request code 11, and the returned
 * index tells the admin entry (-2) apart from a list position.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_contact.ui.InviteActivity;
import garneRio.EduYunClient.plugin.plugin_device.device.data.CareData_watch_G;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

/**
 * 关怀号码列表，邀请按钮
 */
public class CareTelWatchActivity extends BaseTitleActivity {
    TextView telNumber;
    LinearLayout adminPanel;
    LinearLayout nodataLayout;
    RelativeLayout textLayout;
    XRefreshView swipeRefreshLayout;
    NoScrollListView telListView;

    ImageView adminHead;
    TextView adminTel;
    IdentityTextView adminSet;
    /**
     * Holds the owner entry once parseData finds one and stays null before that. While it is null
     * the admin identity button does nothing, so a result with index -2 can only follow a click
     * made while it is set.
     */
    CareData_watch_G adminData;

    Button inviteButton;
    CareTelAdapter telAdapter;

    /**
     * Holds only non-owner entries, so the positions here are both the adapter's row positions and
     * the indices sent to SelectIdentityActivity.
     */
    final List<CareData_watch_G> careTelDatas = new ArrayList<>();
    private Drawable drawHead;
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_care_tel_watch);
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
        // The static list is null until TelSetGActivity's fetch succeeds, and it is nulled on that
        // screen's destroy. In that case this screen fetches for itself through the refresh
        // listener set in init.
        if (TelSetGActivity.careTelDatas == null) {
            swipeRefreshLayout.startRefresh();
        } else {
            parseData(TelSetGActivity.careTelDatas);
        }
    }

    /**
     * A null or empty list shows the no-data view and hides the admin panel and invite button.
     * Otherwise the count label uses the full size including the owner: 3 entries, one of them the
     * owner, give a label of 3 and 2 adapter rows.
     */
    private void parseData(List<CareData_watch_G> datas) {
        if(datas == null || datas.isEmpty()) {
            textLayout.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
            adminPanel.setVisibility(View.GONE);
            inviteButton.setVisibility(View.GONE);
            careTelDatas.clear();
            telAdapter.notifyDataSetChanged();
        } else {
            textLayout.setVisibility(View.VISIBLE);
            telNumber.setText(getString(R.string.add_count_family_c,datas.size()));
            nodataLayout.setVisibility(View.GONE);
            inviteButton.setVisibility(View.VISIBLE);
            careTelDatas.clear();
            // Hidden first so the panel shows only when this pass meets an owner entry; if several
            // entries have nonzero IsOwner, the last one wins.
            adminPanel.setVisibility(View.GONE);
            for(CareData_watch_G data : datas) {
                if(data.IsOwner!=0) {
                    adminData = new CareData_watch_G(data);
                    adminPanel.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(adminData.PhoneName))
                        adminSet.clearIdentity();
                    else
                        adminSet.setIdentityText(adminData.PhoneName);
                    adminTel.setText(StringFormatUtil.getSeparateMobileNumber(adminData.PhoneNumber));
                    FileCacheForImage.DisplayImage(adminData.Img, adminHead,
                            FileCacheForImage.Options.getDefaultHeadOptions(this));
                }
                else{
                    // Rows hold objects created here, so later PhoneName edits from
                    // updatephonename change these objects and not the entries in the passed-in
                    // list.
                    CareData_watch_G copy = new CareData_watch_G(data);
                    careTelDatas.add(copy);
                }
            }
            telAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The index is echoed back by SelectIdentityActivity and read in onActivityResult to find
     * which row to rename.
     */
    private void selectedIdentity(int index) {
        Intent intent = new Intent(this, SelectIdentityActivity.class);
        intent.putExtra("device", deviceData);
        intent.putExtra("index", index);
        intent.putExtra("phone", careTelDatas.get(index).PhoneNumber);
        startActivityForResult(intent, 11);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data != null) {
                    // A missing extra gives -1, which updatephonename's range check ignores.
                    int index = data.getIntExtra("index", -1);
                    String identity = data.getStringExtra("identity");
                    // index -2 marks the admin entry
                    if(index==-2){
                        // Only the in-memory entry and its view change here; nothing is sent back
                        // to the device.
                        adminData.PhoneName = identity;
                        if(!TextUtils.isEmpty(adminData.PhoneName))
                            adminSet.setIdentityText(adminData.PhoneName);
                        else
                            adminSet.clearIdentity();
                    }else {
                        telAdapter.updatephonename(index,identity);
                    }
                }
            }
        }
    }

    private void init(){
        drawHead = getResources().getDrawable(R.drawable.default_head);
        swipeRefreshLayout = (XRefreshView)findViewById(R.id.tel_swipe_layout);
        swipeRefreshLayout.setNestedScrollView(R.id.tel_scroll_view);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());// 添加到刷新中显示
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){
            @Override
            public void onRefresh() {
                getCareTel();
            }
        });
        telNumber = findViewById(R.id.tel_number);
        // Placeholder of 0 until parseData writes the real count.
        telNumber.setText(getString(R.string.add_count_family_c,0));
        adminPanel = (LinearLayout)findViewById(R.id.admin_layout);
        LinearLayout meLayout = (LinearLayout) findViewById(R.id.tel_admin);
        adminHead = meLayout.findViewById(R.id.item_head);
        adminTel  = meLayout.findViewById(R.id.item_tel);
        adminSet = meLayout.findViewById(R.id.item_button);
        // The admin button, the invite button and the no-data add view share one listener and are
        // told apart by view id.
        adminSet.setOnClickListener(mUnDoubleClickListener);
        inviteButton = (Button)findViewById(R.id.tel_invite);
        inviteButton.setOnClickListener(mUnDoubleClickListener);
        telListView = (NoScrollListView)findViewById(R.id.tel_listview);
        telAdapter = new CareTelAdapter();
        telListView.setAdapter(telAdapter);
        nodataLayout = (LinearLayout) findViewById(R.id.tel_nodata);
        findViewById(R.id.nodata_add).setOnClickListener(mUnDoubleClickListener);
        textLayout = (RelativeLayout)findViewById(R.id.care_text_layout);
    }

    /**
     * The refresh indicator is stopped on every result. A null list only shows error_msg and
     * leaves the current display as it was.
     */
    public void getCareTel(){
        CareData_watch_G.getCareTel(this, deviceData, new CareData_watch_G.CareTelListener() {
            @Override
            public void result(List<CareData_watch_G> careTel, String error_msg) {
                swipeRefreshLayout.stopRefresh();
                if(careTel == null)
                    showMessage(error_msg);
                else
                    parseData(careTel);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_family_member);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    // List rows reuse the item_button id but get their own listener in getView, so
                    // this case handles only the admin row's button.
                    case R.id.item_button:
                        if (adminData != null) {
                            Intent intent = new Intent(CareTelWatchActivity.this, SelectIdentityActivity.class);
                            intent.putExtra("device", deviceData);
                            intent.putExtra("index", -2);
                            intent.putExtra("phone", adminData.PhoneNumber);
                            startActivityForResult(intent, 11);
                        }
                        break;
                    // The no-data add view and the invite button both open InviteActivity, and no
                    // result is expected back.
                    case R.id.nodata_add:
                    case R.id.tel_invite:
                        Intent intent = new Intent(CareTelWatchActivity.this, InviteActivity.class);
                        startActivity(intent);
                        break;

                }
            }
        };
    }

    final class CareTelAdapter extends BaseAdapter {
        /**
         * Rejects indices outside careTelDatas, such as the -1 default, and redraws only after a
         * valid rename.
         */
        void updatephonename(int index,String name){
            if(index>=0&&index<careTelDatas.size()){
                CareTelWatchActivity.this.careTelDatas.get(index).PhoneName=name;
                this.notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            // The row count always follows careTelDatas, so parseData must call
            // notifyDataSetChanged after rebuilding the list.
            return careTelDatas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CareTelHolder holder;
            // Views are inflated once and then recycled, so the click listener is attached only at
            // inflation. It reads the row position from the button's tag rather than capturing it.
            if (convertView == null) {
                holder = new CareTelHolder();
                convertView = LayoutInflater.from(CareTelWatchActivity.this).inflate(R.layout.item_watch_care_tel, parent, false);
                holder.head = (ImageView) convertView.findViewById(R.id.item_head);
                holder.tel = (TextView) convertView.findViewById(R.id.item_tel);
                holder.button = (IdentityTextView) convertView.findViewById(R.id.item_button);
                holder.button.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Integer index = (Integer) v.getTag();
                        if(index != null)
                            selectedIdentity(index);
                    }
                });
                holder.divider = convertView.findViewById(R.id.item_divider);
                holder.bottom = convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holder);
            }else {
                holder = (CareTelHolder) convertView.getTag();
            }
            // The last row hides its divider and shows the bottom view; with 3 rows that is
            // position 2.
            if(getCount()-1 == position){
                holder.divider.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
            }
            CareData_watch_G data = careTelDatas.get(position);
            // Reset on every bind because a recycled view may have belonged to another position.
            holder.button.setTag(position);
            if(TextUtils.isEmpty(data.PhoneName))
                holder.button.clearIdentity();
            else
                holder.button.setIdentityText(data.PhoneName);
            holder.tel.setText(StringFormatUtil.getSeparateMobileNumber(data.PhoneNumber));
            // Passes the default_head drawable loaded once in init, shared by all rows.
            FileCacheForImage.setImageUrl(holder.head,data.Img,drawHead);
            return convertView;
        }

        final class CareTelHolder {
            ImageView head;
            TextView tel;
            IdentityTextView button;
            View divider;
            View bottom;
        }
    }
}
