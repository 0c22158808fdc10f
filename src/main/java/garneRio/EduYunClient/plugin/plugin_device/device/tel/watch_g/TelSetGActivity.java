/*
 * Phone-book settings for a watch, showing the white-list count out of 6, the care count out of 10
 * and their total out of 16. onCreate calls getPhoneCount, which starts both fetches. Each
 * callback stores its list in a static field and rebuilds the total from its own size plus the
 * other list's current size, so the total stays right whichever callback comes second.
 * CareTelWatchActivity reads the static care list to skip its own fetch. onDestroy clears both
 * static fields, and the destroyed flag stops late callbacks from filling them again.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.data.CareData_watch_G;
import garneRio.EduYunClient.plugin.plugin_device.device.data.WhiteTelData;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 通讯录管理
 */
public class TelSetGActivity extends BaseTitleActivity {
    RelativeLayout whiteButton;
    RelativeLayout careButton;
    TextView allNumber;
    TextView whiteNumber;
    TextView careNumber;
    DeviceData deviceData;
    /**
     * Set in onDestroy before the static lists are dropped and checked by both fetch callbacks.
     */
    private boolean destroyed;

    /**
     * Null means not loaded or cleared; any non-null list was filled by the latest successful care
     * fetch.
     */
    public static List<CareData_watch_G> careTelDatas;
    public static List<WhiteTelData> whiteLists;

    /**
     * Empties and nulls the care cache so that the next CareTelWatchActivity fetches for itself.
     */
    public static void clearcarelist(){
        if(careTelDatas != null) {
            careTelDatas.clear();
            careTelDatas = null;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_watch);
        deviceData = getIntent().getParcelableExtra("device");
        if(deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        init();
        getPhoneCount();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        if(whiteLists != null) {
            whiteLists.clear();
            whiteLists = null;
        }
        if(careTelDatas != null) {
            careTelDatas.clear();
            careTelDatas = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data != null) {
                   // The count comes from WhiteTelWatchActivity, defaulting to 0. With 4 white
                   // numbers and 5 cached care numbers the total reads "(9/16)". The white cache
                   // is then dropped because it no longer matches the count.
                   int number = data.getIntExtra("number",0);
                   whiteNumber.setText(number+"/6");
                   allNumber.setText("("+(number+getcareNum())+"/16)");
                   if(whiteLists != null) {
                       whiteLists.clear();
                       whiteLists = null;
                   }
                }
            }
        }
    }
    private int getwhiteNum(){
        if(whiteLists==null)
            return 0;
        return whiteLists.size();
    }
    private int getcareNum(){
        if(careTelDatas==null)
            return 0;
        return careTelDatas.size();
    }
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_phone_setting);
        setDefaultBack();
    }

    private void init(){
        whiteButton = (RelativeLayout) findViewById(R.id.phone_set_white_button);
        whiteButton.setOnClickListener(this);
        careButton = (RelativeLayout)findViewById(R.id.phone_set_care_button);
        careButton.setOnClickListener(this);
        allNumber = (TextView)findViewById(R.id.phone_set_all_number);
        whiteNumber = (TextView) findViewById(R.id.phone_set_white_number);
        careNumber = (TextView)findViewById(R.id.phone_set_care_number);
        // Placeholders shown until the fetch callbacks replace them.
        allNumber.setText("(0/16)");
        whiteNumber.setText("0/6");
        careNumber.setText("0/10");
    }

    private void getPhoneCount(){
        CareData_watch_G.getCareTel(this, deviceData, new CareData_watch_G.CareTelListener() {
            @Override
            public void result(List<CareData_watch_G> careTel, String error_msg) {
                // Failed fetches (null) and callbacks that arrive after destroy are ignored,
                // leaving the static list untouched.
                if(careTel != null && !destroyed){
                    if(careTelDatas == null) {
                        careTelDatas = new ArrayList<>();
                    }else {
                        careTelDatas.clear();
                    }
                    careTelDatas.addAll(careTel);
                    careNumber.setText(careTel.size()+"/10");
                    // Uses the white list's current size, which is 0 if its callback has not run
                    // yet: 3 care numbers with none loaded give "(3/16)".
                    allNumber.setText("("+(careTel.size()+getwhiteNum())+"/16)");
                }
            }
        });

        WhiteTelData.getWhiteTel(this, deviceData,new WhiteTelData.WhiteTelListener() {
            @Override
            public void result(List<WhiteTelData> whitetel, String error_msg) {
                if(whitetel != null && !destroyed){
                    if(whiteLists == null) {
                        whiteLists = new ArrayList<>();
                    }else {
                        whiteLists.clear();
                    }
                    whiteLists.addAll(whitetel);
                    whiteNumber.setText(whitetel.size()+"/6");
                    allNumber.setText("("+(whitetel.size()+getcareNum())+"/16)");
                }
            }
        });
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()){
            case R.id.phone_set_white_button:
                Intent white_intent = new Intent(this, WhiteTelWatchActivity.class);
                white_intent.putExtra("device", deviceData);
                startActivityForResult(white_intent, 11);
                break;
            case R.id.phone_set_care_button:
                // Started without a result, so the counts here are not refreshed when the care
                // screen closes.
                Intent care_intent = new Intent(this,CareTelWatchActivity.class);
                care_intent.putExtra("device", deviceData);
                startActivity(care_intent);
                break;
        }
    }
}
