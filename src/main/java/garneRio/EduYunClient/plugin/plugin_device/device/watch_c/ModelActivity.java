/*
 * Lets the user choose a device's alert mode with a bell box and a vibration box, then saves it to
 * the device. The mode is an int: 0 none, 1 bell only, 2 vibration only, 3 both. The screen needs
 * a device extra and can take the current mode in a model extra; without that extra, it fetches
 * the mode from the server. Saving sends the chosen mode over TCP, and on success returns the
 * model to the caller as the activity result.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.data.ModelData_watch_C;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ModelActivity extends BaseTitleActivity {

    CheckBox check_bell, //响铃
            check_vibra;//震动

    DeviceData deviceData;
    /**
     * Holds the mode loaded from the server; it stays 0 when the mode came in the intent, so
     * onClickRight then compares the choice against 0.
     */
    int initModel = 0;
    ModelData_watch_C model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model);
        // The views are bound before the extras are read because initData writes to the check
        // boxes.
        init();
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        model = getIntent().getParcelableExtra("model");
        // Without a model extra, a new object is shown at once and filled later by
        // getModel_watch_c, which calls initData again when the reply arrives.
        if (model == null) {
            model = new ModelData_watch_C();
            getModel_watch_c();
        }
        initData();
    }

    private void init() {
        check_bell = findViewById(R.id.check_bell);
        check_vibra = findViewById(R.id.check_vibra);
    }

    /**
     * 初始化模式选择
     */
    private void initData() {
        // A value outside 0 to 3 leaves both boxes unchanged.
        switch (model.model) {
            case 3:
                //同时响铃和震动
                check_bell.setChecked(true);
                check_vibra.setChecked(true);
                break;
            case 2:
                //只有震动
                check_bell.setChecked(false);
                check_vibra.setChecked(true);
                break;
            case 1:
                //只有响铃
                check_bell.setChecked(true);
                check_vibra.setChecked(false);
                break;
            case 0:
                //都没有
                check_bell.setChecked(false);
                check_vibra.setChecked(false);
                break;
        }
    }

    /**
     * 获得选中的值
     */
    private int getCheckResult() {
        // Does the reverse of initData: the bell adds 1 and vibration adds 2, so both checked
        // gives 3.
        if (check_bell.isChecked()) {
            if (check_vibra.isChecked()) {
                return 3;
            } else {
                return 1;
            }
        } else {
            if (check_vibra.isChecked()) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    private void getModel_watch_c() {
        showLoad();
        // On failure, the new model stays as it is and the fail text is shown; on success, both
        // model and initModel take the loaded value.
        ModelData_watch_C.getModel(this, deviceData.imei, new ModelData_watch_C.ModelListener() {
            @Override
            public void result(ModelData_watch_C itemdata, String fail) {
                dismissLoad();
                if (itemdata == null) {
                    showMessage(fail);
                } else {
                    model.model = itemdata.model;
                    initModel = itemdata.model;
                    initData();
                }
            }
        });
    }

    //保存
    public void save() {
        // Sends the value already stored in model.model, so onClickRight must set it before
        // calling this.
        try {
            JSONObject object = new JSONObject();
            object.put("imei", deviceData.imei);
            object.put("pattern", model.model);
            showLoad();
            mHostInterface.startTcp(this, 7, 63, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // The reply is a bare integer, and 1 means saved; the updated model then
                        // goes back with RESULT_OK.
                        if (Integer.parseInt(result.getContent()) == 1) {
                            toastSaveSuccess();
                            Intent intent = new Intent();
                            intent.putExtra("model", model);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            toastSaveFail();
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
    public void initTitle() {
        setTitleMiddle(R.string.str_bell_pattern);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        model.model = getCheckResult();
        // If the choice equals the loaded mode, no request is sent and the screen closes without
        // setting a result; mode 0 is always saved. For example, loaded 3 and still 3 just closes,
        // while loaded 0 and still 0 calls save.
        if (initModel == model.model && model.model != 0) {
            toastSaveSuccess();
            finish();
            return;
        }
        save();
    }

}
