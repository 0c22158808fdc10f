/*
 * Shows the device's phone book hub: four list categories (family, white list, emergency, care)
 * with saved-count labels, a sync banner, and one editing screen per category. On creation it
 * checks the passed device, fetches the current counts over TCP and creates a timer. While this
 * screen is in the foreground, it polls the device's sync state every two seconds until the state
 * reports done or the user closes the banner. Each editing screen is opened for a result. Its
 * returned count updates the matching label and re-arms the banner, so polling resumes when this
 * screen comes back.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.tel.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 *电话本
 */
public class TelActivity extends BaseTitleActivity {
    /**
     * Extra key under which the editing screens return their saved entry count; onActivityResult
     * reads it with 0 as the default.
     */
    public static final String DATA_NUM = "number";

    /**
     * Request codes for the four editing screens; onActivityResult switches on them to pick which
     * label to update.
     */
    private static final int TEL_FAMILY = 4;
    private static final int TEL_WHITE = 5;
    private static final int TEL_EXIGENT = 3;
    private static final int TEL_CARE = 2;

    RelativeLayout synchronousLayout;
    TextView synchronousText;
    /**
     * Set by the close button, or 1.5 s after a finished sync. While it is true, onResume does not
     * start polling and synchronousShow does nothing. It is cleared when an editing screen returns
     * RESULT_OK.
     */
    boolean clickClose = false;//在关闭后不在显示正在同步

    RelativeLayout familyButton;
    TextView familyNumber;

    RelativeLayout whiteButton;
    TextView whiteNumber;

    RelativeLayout exigentButton;
    TextView exigentNumber;

    RelativeLayout careButton;
    TextView careNumber;

    DeviceData deviceData;

    /**
     * One timer serves the whole activity. synchronousTask is replaced on every startTime because
     * a cancelled TimerTask cannot be scheduled again.
     */
    Timer synchronousTimer;
    TimerTask synchronousTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set);
        // The same DeviceData is forwarded under the "device" key to every editing screen; its
        // imei identifies the device in both requests made here.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }

        init();

        getPhoneCount();

        // The limits after the slash (4, 10, 4, 1) are repeated in onActivityResult and
        // getPhoneCount; keep all three places in step if a limit changes.
        familyNumber.setText("0/4");
        whiteNumber.setText("0/10");
        exigentNumber.setText("0/4");
        careNumber.setText("0/1");

        // Created after the early-return check, so onDestroy has to null-check it when the device
        // extra was missing.
        synchronousTimer = new Timer();
    }

    /**
     * Cancels any previous task first so only one polling task is active, then runs
     * synchronousState at once and every 2000 ms on the timer's own thread.
     */
    private void startTime() {
        if(synchronousTask != null) {
            synchronousTask.cancel();
        }
        synchronousTask = new TimerTask() {
            @Override
            public void run() {
                synchronousState();
            }
        };
        synchronousTimer.schedule(synchronousTask,0,2000);
    }

    /**
     * Sends command 7/33 with the device imei, and a successful reply's isExistsNoupdateSetting
     * flag goes to synchronousShow. Failed replies and JSON errors are ignored, so polling just
     * tries again on the next tick.
     */
    private void synchronousState() {
        try {
            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);
            mHostInterface.startTcp(this, 7, 33, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            boolean isExistsNoupdateSetting = json.optBoolean("isExistsNoupdateSetting");
                            synchronousShow(isExistsNoupdateSetting);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the flag is true, settings are still pending: the banner shows the in-progress text and
     * polling goes on. When it is false, polling stops and the finished text shows. 1500 ms later
     * the banner hides and clickClose is set, so later onResume calls do not restart polling.
     */
    private void synchronousShow(boolean isExistsNoupdateSetting) {
        if(!clickClose) {
            synchronousLayout.setVisibility(View.VISIBLE);
            if(!isExistsNoupdateSetting) {//如果为false则同步完成
                if(synchronousTask != null) {
                    synchronousTask.cancel();
                }
                synchronousText.setText(R.string.str_sync_finished);
                synchronousLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickClose = true;
                        if(synchronousLayout.getVisibility() != View.GONE) {
                            synchronousLayout.setVisibility(View.GONE);
                        }
                    }
                }, 1500);
            }else {
                synchronousText.setText(R.string.device_being_sync);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so a save that cleared clickClose
        // restarts polling here.
        if(!clickClose) {
            startTime();
        }
    }

    @Override
    public void onPause() {
        // Stops polling while the screen is hidden; the timer itself stays alive so onResume can
        // schedule a new task on it.
        synchronousTask.cancel();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (synchronousTimer != null) {
            // Ends the timer thread; no task can be scheduled on it afterwards.
            synchronousTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled editing screen leaves the labels and banner state unchanged.
        if(resultCode == RESULT_OK && data != null) {
            // Example: WhiteTelActivity saving 3 numbers returns 3 here, so the white list label
            // reads 3/10. Clearing clickClose lets the next onResume poll the sync state for the
            // new settings.
            int number = data.getIntExtra(DATA_NUM, 0);
            switch (requestCode) {
                case TEL_FAMILY://家庭
                    familyNumber.setText(number + "/4");
                    clickClose = false;
                    break;
                case TEL_WHITE://白名单
                    whiteNumber.setText(number + "/10");
                    clickClose = false;
                    break;
                case TEL_EXIGENT://紧急
                    exigentNumber.setText(number + "/4");
                    clickClose = false;
                    break;
                case TEL_CARE://关爱
                    careNumber.setText(number + "/1");
                    clickClose = false;
                    break;
            }
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_tel_number);
        setDefaultBack();
    }

    private void init() {
        familyButton = (RelativeLayout) findViewById(R.id.phone_set_family_button);
        familyButton.setOnClickListener(mUnDoubleClickListener);

        whiteButton = (RelativeLayout) findViewById(R.id.phone_set_white_button);
        whiteButton.setOnClickListener(mUnDoubleClickListener);

        exigentButton = (RelativeLayout) findViewById(R.id.phone_set_exigent_button);
        exigentButton.setOnClickListener(mUnDoubleClickListener);

        careButton = (RelativeLayout) findViewById(R.id.phone_set_care_button);
        careButton.setOnClickListener(mUnDoubleClickListener);

        familyNumber = (TextView) findViewById(R.id.phone_set_family_number);
        whiteNumber = (TextView) findViewById(R.id.phone_set_white_number);
        exigentNumber = (TextView) findViewById(R.id.phone_set_exigent_number);
        careNumber = (TextView) findViewById(R.id.phone_set_care_number);

        synchronousLayout = (RelativeLayout) findViewById(R.id.synchronous_layout);
        synchronousText = (TextView) findViewById(R.id.synchronous_text);
        findViewById(R.id.synchronous_close).setOnClickListener(mUnDoubleClickListener);
    }

    private void getPhoneCount() {
        try {

            JSONObject json = new JSONObject();
            json.put("imei", deviceData.imei);

            showLoad();
            // Command 7/49 returns the per-category counts. optInt turns a missing key into 0, and
            // on failure the reply content is shown as the message.
            mHostInterface.startTcp(this, 7, 49, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            familyNumber.setText(String.format("%d/4", json.optInt("family_count")));
                            whiteNumber.setText(String.format("%d/10", json.optInt("white_count")));
                            exigentNumber.setText(String.format("%d/4", json.optInt("exigent_count")));
                            // The care row is filled from the monitor_count key.
                            careNumber.setText(String.format("%d/1", json.optInt("monitor_count")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        showMessage(result.getContent());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes clicks by view id. Each category button opens its editing screen for a result,
        // passing that category's request code. The close button hides the banner, sets clickClose
        // and stops polling.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.phone_set_family_button://家庭号码
                        Intent familyIntent = new Intent(TelActivity.this, FamilyTelActivity.class);
                        familyIntent.putExtra("device", deviceData);
                        startActivityForResult(familyIntent, TEL_FAMILY);
                        break;
                    case R.id.phone_set_white_button://白名单
                        Intent whiteIntent = new Intent(TelActivity.this, WhiteTelActivity.class);
                        whiteIntent.putExtra("device", deviceData);
                        startActivityForResult(whiteIntent, TEL_WHITE);
                        break;
                    case R.id.phone_set_exigent_button://紧急号码
                        Intent exigentIntent = new Intent(TelActivity.this, ExigentTelActivity.class);
                        exigentIntent.putExtra("device", deviceData);
                        startActivityForResult(exigentIntent, TEL_EXIGENT);
                        break;
                    case R.id.phone_set_care_button://亲情关爱电话
                        Intent carIntent = new Intent(TelActivity.this, CareTelActivity.class);
                        carIntent.putExtra("device", deviceData);
                        startActivityForResult(carIntent, TEL_CARE);
                        break;
                    case R.id.synchronous_close://关闭
                        // The banner stays closed until an editing screen returns RESULT_OK.
                        clickClose = true;
                        synchronousLayout.setVisibility(View.GONE);
                        if(synchronousTask != null) {
                            synchronousTask.cancel();
                        }
                        break;
                }
            }
        };
    }
}
