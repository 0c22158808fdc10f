/*
 * Form for creating a class with a name, a description and an optional address picked on a map.
 * Submitting sends the fields over TCP command 20/1. On success it refreshes the class list and
 * opens the notice settings page for the new class id; otherwise it shows a message and re-enables
 * the button. A warning dialog appears first when the account has no bound phone.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_securitymap.MapSelectAddressActivity;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.MapSelectAddressData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class ClassCreateActivity extends BaseTitleActivity {
    private EditText className, classState;
    private TextView create;

    private TextView class_create_addr;
    /**
     * Request code that onActivityResult matches to the map picker's result.
     */
    private final int CHANG_CLASS_ADDRESS = 0X01;
    /**
     * class_create_addr shows either the picked address or a prompt, so this flag tells which one
     * is there. Only a real address is sent or passed back to the picker.
     */
    private boolean hasLocation = false;//是否选定了一个位置

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create);
        notBound();
        init();
    }

    /**
     * A phone that is empty or "0" counts as unbound. Both dialog buttons finish this page, one
     * after opening the phone binding page. init still runs, so the form sits under the dialog.
     */
    private void notBound() {
        if (StringFormatUtil.isStringEmpty(BaseData.getInstance(this).tel) || BaseData.getInstance(this).tel.equals("0")) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_not_bind_tel_to_create_class)).setConfirm(getString(R.string.str_now_bind), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHostInterface.goResetphoneActivity(ClassCreateActivity.this);
                    finish();
                }
            }).setCancel(getString(R.string.str_back_on), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        }
    }

    private void init() {
        className = (EditText) findViewById(R.id.class_create_name);
        // The name is capped at 20 characters and the description at 200; only the name also has
        // blanks and line breaks stripped.
        MyTextUtils.ensureInputLength(className, 20);
        MyTextUtils.wipe_Emoji(className);
        Utility.wipe_BlankAndReturn(className);
        classState = (EditText) findViewById(R.id.class_create_state);
        MyTextUtils.ensureInputLength(classState, 200);
        MyTextUtils.wipe_Emoji(classState);
        create = (TextView) findViewById(R.id.class_create_comfirm);
        // Both clickable views share the inherited mUnDoubleClickListener, which comes from
        // getUnDoubleClickListener below.
        create.setOnClickListener(mUnDoubleClickListener);
        class_create_addr = (TextView) findViewById(R.id.class_create_addr);//班级地址
        class_create_addr.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.create_new_class);
        setDefaultBack();
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                Intent intent;
                switch (v.getId()) {
                    case R.id.class_create_comfirm:
                        // A name that is empty after trimming is refused. Otherwise the button is
                        // disabled so the form cannot be sent twice while a request is pending.
                        if (TextUtils.isEmpty(className.getText().toString().trim())) {
                            showMessage(R.string.please_input_class_name);
                        } else {
                            create.setClickable(false);
                            creatClass();
                        }
                        break;
                    case R.id.class_create_addr:
                        //班级地址改变
                        MapSelectAddressData sedata = new MapSelectAddressData();
                        // The picker gets the current address only when one was chosen, so the
                        // prompt text is never handed over as an address.
                        sedata.returnNull = true;
                        sedata.address = hasLocation ? class_create_addr.getText().toString() : "";
                        intent = new Intent(ClassCreateActivity.this, MapSelectAddressActivity.class);//选地址
                        intent.putExtra("IntentData", sedata);
                        startActivityForResult(intent, CHANG_CLASS_ADDRESS);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the address and hasLocation unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHANG_CLASS_ADDRESS://班级地址选取返回
                    MapSelectAddressData mapSelectAddressData = (MapSelectAddressData) data.getSerializableExtra("IntentData");
                    // A null result or an empty address puts the view back into its prompt state,
                    // with the location icon and hint colour, and clears hasLocation.
                    if (mapSelectAddressData != null && !TextUtils.isEmpty(mapSelectAddressData.address)) {
                        class_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_positioning), null, null, null);
                        class_create_addr.setText(mapSelectAddressData.address);
                        hasLocation = true;
                        class_create_addr.setTextColor(getResources().getColor(android.R.color.black));
                    } else {
                        //没有位置提示语
                        class_create_addr.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.class_location), null, null, null);
                        class_create_addr.setText(R.string.str_location_in);
                        hasLocation = false;
                        class_create_addr.setTextColor(getResources().getColor(R.color.class_sign_text));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The request carries the creator uid, the trimmed name and description, the real name or ""
     * when none, and the address only when hasLocation is set. The loading view is shown only once
     * the JSON is built and is dismissed first thing in the callback.
     */
    private final void creatClass() {
        try {
            JSONObject json = new JSONObject();
            json.put("creator", BaseData.getInstance(this).uid);
            json.put("name", className.getText().toString().trim());
            json.put("creator_name", StringFormatUtil.isStringEmpty(BaseData.getInstance(this).realName) ? "" : BaseData.getInstance(this).realName);
            json.put("remark", classState.getText().toString().trim());
            json.put("addr", hasLocation ? class_create_addr.getText().toString() : "");
            showLoad();
            mHostInterface.startTcp(ClassCreateActivity.this, 20, 1, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // A successful reply's content is parsed as an integer: a positive value
                        // is the new class id, -1 means creation failed and -2 means the class
                        // limit was reached. Any negative value re-enables the button.
                        int createClassResult = Integer.parseInt(result.getContent());
                        if (createClassResult < 0) {
                            create.setClickable(true);
                        }
                        if (createClassResult > 0) {
                            showMessage(R.string.tips_create_success);
                            // For a new id of 1024, this refreshes the classes, then opens the
                            // notice settings page with classId 1024 and pageIdentify 1, and
                            // closes this form.
                            groupImpl.requestClasses(ClassCreateActivity.this, listener);
                            Intent intent = new Intent(ClassCreateActivity.this, ClassSettingNoticeActivity.class);
                            intent.putExtra("classId", createClassResult);
                            intent.putExtra("pageIdentify", 1);
                            startActivity(intent);
                            finish();
                            return;
                        } else if (createClassResult == -1) {//创建失败
                            showMessage(R.string.tips_create_fail);
                        } else if (createClassResult == -2) {//班级数已达上线
                            showMessage(R.string.tips_class_count_over_limit);
                        }
                    } else {
                        // On a transport failure the reply content itself is shown as the message.
                        create.setClickable(true);
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the class list refresh; it shows the description only when the refresh fails.
     */
    OnRequestListener listener = new OnRequestListener() {
        @Override
        public void onResult(boolean successful, String desr) {
            if (!successful)
                showMessage(desr);
        }
    };
}
