/*
 * Edits or creates one phone entry for a device and hands it back to the calling screen. The entry
 * has an identity label, a phone number and a numeric short number. onCreate requires a DeviceData
 * extra and reads the slot index and an optional existing TelEntity to prefill the fields. The
 * label is picked in SelectIdentityActivity under request code 11 and written back in
 * onActivityResult. On finish the input is checked, copied into the entity (a new one if none was
 * passed) and returned as RESULT_OK with the same index.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TelSetNAddActivity extends BaseTitleActivity {

    /**
     * Only forwarded to SelectIdentityActivity, but the screen closes at once without it.
     */
    DeviceData deviceData;

    IdentityTextView identity;
    EditText number;
    EditText short_tel;

    /**
     * Slot index from the "index" extra (default 0), passed to the identity picker and echoed in
     * the result so the caller knows which slot the entry belongs to.
     */
    int type_index;
    /**
     * Null when adding a new entry; when editing, this same object is overwritten and returned.
     */
    TelSetNActivity.TelEntity telEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_add);
        // Views are bound before the extras are read because the prefill below writes into them.
        init();
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if(deviceData == null){
            showMessage("data null");
            finish();
            return;
        }
        type_index = intent.getIntExtra("index",0);
        telEntity = intent.getParcelableExtra("tel");
        if(telEntity != null){
            if(TextUtils.isEmpty(telEntity.remark)){
                identity.clearIdentity();
            }else{
                identity.setIdentityText(telEntity.remark);
            }
            number.setText(telEntity.tel);
            // A short number of 0 means "none", so the field is left empty instead of showing "0".
            if(telEntity.short_number == 0){
                short_tel.setText(null);
            }else{
                short_tel.setText(String.valueOf(telEntity.short_number));
            }
        }
    }

    private void init() {
        identity = (IdentityTextView) findViewById(R.id.phone_item_identity);
        identity.setOnClickListener(mUnDoubleClickListener);
        number = (EditText) findViewById(R.id.phone_item_number);
        short_tel = (EditText) findViewById(R.id.phone_item_short_number);
        findViewById(R.id.edit_finish).setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_tel_num_setting);
        setDefaultBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK){
            switch (requestCode){
                // result of SelectIdentityActivity
                case 11:
                    if(data != null){
                        String identitystr = data.getStringExtra("identity");
                        identity.setIdentityText(identitystr);
                    }
                    break;
            }
        }
    }

    private void selectIdentity(){
        Intent identity_intent = new Intent(this, SelectIdentityActivity.class);
        identity_intent.putExtra("device",deviceData);
        identity_intent.putExtra("index",type_index);
        String identity_str = identity.getText().toString();
        // The current label is passed along only when it is non-empty.
        if(!TextUtils.isEmpty(identity_str)){
            identity_intent.putExtra("identity",identity_str);
        }
        startActivityForResult(identity_intent,11);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.phone_item_identity:
                        selectIdentity();
                        break;
                    case R.id.edit_finish:
                        String tel_str = number.getText().toString().trim();
                        String short_tel_str = short_tel.getText().toString().trim();
                        // At least one of the two numbers must be given.
                        if(TextUtils.isEmpty(tel_str) && TextUtils.isEmpty(short_tel_str)){
                            showMessage(R.string.tips_tel_or_short_must_one);
                            return;
                        }
                        // A full number is optional, but when present it must pass isMobileNumber.
                        if(!TextUtils.isEmpty(tel_str) && !StringFormatUtil.isMobileNumber(tel_str)){
                            showMessage(R.string.please_input_valid_phone_num);
                            return;
                        }
                        // 0 stays the marker for "no short number" when the field is empty.
                        long short_number = 0;
                        if(!TextUtils.isEmpty(short_tel_str)){
                            short_number = Long.parseLong(short_tel_str);
                        }
                        // With only the short field filled, an input such as "0" or "000" parses
                        // to 0 and is rejected here, since 0 would read back as "none".
                        if(TextUtils.isEmpty(tel_str)){
                            if(short_number == 0){
                                showMessage(R.string.tips_input_correct_short);
                                return;
                            }
                        }
                        if(telEntity == null){
                            telEntity = new TelSetNActivity.TelEntity();
                        }
                        // The label text is stored as is, possibly empty.
                        telEntity.remark = identity.getText().toString();
                        telEntity.tel = tel_str;
                        telEntity.short_number = short_number;
                        Intent intent = new Intent();
                        intent.putExtra("tel",telEntity);
                        intent.putExtra("index",type_index);
                        setResult(RESULT_OK,intent);
                        finish();
                        break;
                }
            }
        };
    }

}
