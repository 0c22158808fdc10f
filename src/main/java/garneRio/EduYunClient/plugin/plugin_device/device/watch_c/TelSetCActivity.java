/*
 * Shows and edits a watch's phone list in three groups (five family, three exigent and two care
 * numbers), each number paired with an identity label. onCreate finds the views, reads the device
 * from the launching Intent and asks the server for the current list by imei; the reply fills the
 * fields and the count labels. Tapping an identity label opens SelectIdentityActivity with a slot
 * number from 1 to 10, and the number in the returned Intent decides which label changes. Tapping
 * the title's right action validates every number and, only if all pass, sends the three groups
 * back in one request, closing the screen when the server confirms.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.id.IdentityTextView;
import garneRio.EduYunClient.plugin.plugin_device.device.id.SelectIdentityActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * 手表电话
 */
public class TelSetCActivity extends BaseTitleActivity {
    /**
     * Set once in onCreate from the "device" extra and never null after that point; its imei goes
     * into every request and into each saved entry, and the whole object is forwarded to the
     * identity picker.
     */
    DeviceData deviceData;
    /**
     * Count labels in the form "filled/maximum", one per group, set by init and then by getData.
     */
    TextView familyNum, exigentNum, careNum;
    /**
     * Number fields by group and slot; slot 1 is the first in each group, and the same slot order
     * is used for reading, validating and saving.
     */
    EditText familyEdit1, familyEdit2, familyEdit3, familyEdit4, familyEdit5;
    EditText exigentEdit1, exigentEdit2, exigentEdit3;
    EditText careEdit1, careEdit2;

    /**
     * Identity labels paired with the number fields of the same group and slot; the text they show
     * is sent as each entry's remark.
     */
    IdentityTextView familyIden1, familyIden2, familyIden3, familyIden4, familyIden5;
    IdentityTextView exigentIden1, exigentIden2, exigentIden3;
    IdentityTextView careIden1, careIden2;

    /**
     * Slot numbers 1 to 10 are distinct across all three groups, so one int carried through the
     * picker Intent identifies both the group and the slot.
     */
    private final int FAMILY_INDEX_1 = 1;
    private final int FAMILY_INDEX_2 = 2;
    private final int FAMILY_INDEX_3 = 3;
    private final int FAMILY_INDEX_4 = 4;
    private final int FAMILY_INDEX_5 = 5;

    /**
     * Exigent slots continue the numbering after the five family slots.
     */
    private final int EXIGENT_INDEX_1 = 6;
    private final int EXIGENT_INDEX_2 = 7;
    private final int EXIGENT_INDEX_3 = 8;

    /**
     * Care slots take the last two numbers.
     */
    private final int CARE_INDEX_1 = 9;
    private final int CARE_INDEX_2 = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_set_c);
        // Views are found before the device check, so they exist even on the path that closes the
        // screen at once.
        init();
        // Without a device there is no imei for any request, so a missing extra shows a message
        // and finishes before getData can start a TCP call.
        deviceData = getIntent().getParcelableExtra("device");
        if (deviceData == null) {
            showMessage("data null");
            finish();
            return;
        }
        getData();
    }

    private void init() {
        familyNum = findViewById(R.id.family_tel_num);
        // Counts start at zero and stay there if loading fails or a group is absent from the
        // reply.
        familyNum.setText("0/5");
        exigentNum = findViewById(R.id.exigent_tel_num);
        exigentNum.setText("0/3");
        careNum = findViewById(R.id.care_tel_num);
        careNum.setText("0/2");
        //家庭号码
        familyEdit1 = findViewById(R.id.family_tel_edit1);
        familyEdit2 = findViewById(R.id.family_tel_edit2);
        familyEdit3 = findViewById(R.id.family_tel_edit3);
        familyEdit4 = findViewById(R.id.family_tel_edit4);
        familyEdit5 = findViewById(R.id.family_tel_edit5);

        familyIden1 = findViewById(R.id.family_tel_identity_1);
        familyIden2 = findViewById(R.id.family_tel_identity_2);
        familyIden3 = findViewById(R.id.family_tel_identity_3);
        familyIden4 = findViewById(R.id.family_tel_identity_4);
        familyIden5 = findViewById(R.id.family_tel_identity_5);
        // All ten identity labels share one listener; getUnDoubleClickListener tells them apart by
        // view id.
        familyIden1.setOnClickListener(mUnDoubleClickListener);
        familyIden2.setOnClickListener(mUnDoubleClickListener);
        familyIden3.setOnClickListener(mUnDoubleClickListener);
        familyIden4.setOnClickListener(mUnDoubleClickListener);
        familyIden5.setOnClickListener(mUnDoubleClickListener);
        //以下是紧急号码
        exigentEdit1 = findViewById(R.id.exigent_tel_edit1);
        exigentEdit2 = findViewById(R.id.exigent_tel_edit2);
        exigentEdit3 = findViewById(R.id.exigent_tel_edit3);

        exigentIden1 = findViewById(R.id.exigent_tel_identity_1);
        exigentIden2 = findViewById(R.id.exigent_tel_identity_2);
        exigentIden3 = findViewById(R.id.exigent_tel_identity_3);
        exigentIden1.setOnClickListener(mUnDoubleClickListener);
        exigentIden2.setOnClickListener(mUnDoubleClickListener);
        exigentIden3.setOnClickListener(mUnDoubleClickListener);
        //以下是关爱守护电话
        careEdit1 = findViewById(R.id.care_tel_edit1);
        careEdit2 = findViewById(R.id.care_tel_edit2);

        careIden1 = findViewById(R.id.care_tel_identity_1);
        careIden2 = findViewById(R.id.care_tel_identity_2);
        careIden1.setOnClickListener(mUnDoubleClickListener);
        careIden2.setOnClickListener(mUnDoubleClickListener);
    }

    /**
     * Loads the current list: sends only the imei and, on a successful reply, writes each group's
     * entries into the fields in array order and sets the group's count.
     */
    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            // The loader is shown only after the request body is built, so an exception from put
            // leaves no loader open.
            showLoad();
            // The arguments 7 and 72 select the load request; save uses 7 and 73. The callback
            // dismisses the loader first, whatever the outcome.
            mHostInterface.startTcp(this, 7, 72, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // getJSONArray throws when a key is missing or not an array, and the
                            // catch below then ends parsing: if "mt_family" is present but
                            // "mt_exigent" is not, the family slots and count are filled while the
                            // exigent and care groups keep their initial state.
                            JSONObject object = new JSONObject(result.getContent());
                            JSONArray family_tel = object.getJSONArray("mt_family");
                            String tel, remark;
                            int length = family_tel.length();
                            // The count is the array's length as sent, while only indices 0 to 4
                            // reach a field, so extra entries are counted but not shown.
                            familyNum.setText(length + "/5");
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject1 = family_tel.getJSONObject(i);
                                // Both values are reset for every entry so one entry's number or
                                // remark never carries into the next slot.
                                tel = null;
                                remark = null;
                                // isNull is true for a missing key as well as a JSON null, and
                                // both cases leave tel or remark as null.
                                if (!jsonObject1.isNull("tel")) {
                                    tel = jsonObject1.optString("tel");
                                }
                                if (!jsonObject1.isNull("remark")) {
                                    remark = jsonObject1.optString("remark");
                                }
                                // Array index i fills slot i+1; the count of filled slots follows
                                // the array, and slots past its length are left as the layout set
                                // them.
                                if (i == 0) {
                                    // A null tel shows as an empty field, since TextView treats
                                    // null text as empty.
                                    familyEdit1.setText(tel);
                                    // An empty or null remark clears the label instead of showing
                                    // blank text.
                                    if (TextUtils.isEmpty(remark)) {
                                        familyIden1.clearIdentity();
                                    } else {
                                        familyIden1.setIdentityText(remark);
                                    }
                                } else if (i == 1) {
                                    familyEdit2.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        familyIden2.clearIdentity();
                                    } else {
                                        familyIden2.setIdentityText(remark);
                                    }
                                } else if (i == 2) {
                                    familyEdit3.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        familyIden3.clearIdentity();
                                    } else {
                                        familyIden3.setIdentityText(remark);
                                    }
                                } else if (i == 3) {
                                    familyEdit4.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        familyIden4.clearIdentity();
                                    } else {
                                        familyIden4.setIdentityText(remark);
                                    }
                                } else if (i == 4) {
                                    familyEdit5.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        familyIden5.clearIdentity();
                                    } else {
                                        familyIden5.setIdentityText(remark);
                                    }
                                }
                            }
                            // Exigent entries follow the same pattern with three slots; only
                            // indices 0 to 2 reach a field.
                            JSONArray exigent_tel = object.getJSONArray("mt_exigent");
                            length = exigent_tel.length();
                            exigentNum.setText(length + "/3");
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject1 = exigent_tel.getJSONObject(i);
                                tel = null;
                                remark = null;
                                if (!jsonObject1.isNull("tel")) {
                                    tel = jsonObject1.optString("tel");
                                }
                                if (!jsonObject1.isNull("remark")) {
                                    remark = jsonObject1.optString("remark");
                                }
                                if (i == 0) {
                                    exigentEdit1.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        exigentIden1.clearIdentity();
                                    } else {
                                        exigentIden1.setIdentityText(remark);
                                    }
                                } else if (i == 1) {
                                    exigentEdit2.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        exigentIden2.clearIdentity();
                                    } else {
                                        exigentIden2.setIdentityText(remark);
                                    }
                                } else if (i == 2) {
                                    exigentEdit3.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        exigentIden3.clearIdentity();
                                    } else {
                                        exigentIden3.setIdentityText(remark);
                                    }
                                }
                            }
                            // Care entries come from "mt_stmonitor" with two slots; save writes
                            // the group back under the same key.
                            JSONArray mt_stmonitor = object.getJSONArray("mt_stmonitor");
                            length = mt_stmonitor.length();
                            careNum.setText(length + "/2");
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject1 = mt_stmonitor.getJSONObject(i);
                                tel = null;
                                remark = null;
                                if (!jsonObject1.isNull("tel")) {
                                    tel = jsonObject1.optString("tel");
                                }
                                if (!jsonObject1.isNull("remark")) {
                                    remark = jsonObject1.optString("remark");
                                }
                                if (i == 0) {
                                    careEdit1.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        careIden1.clearIdentity();
                                    } else {
                                        careIden1.setIdentityText(remark);
                                    }
                                } else if (i == 1) {
                                    careEdit2.setText(tel);
                                    if (TextUtils.isEmpty(remark)) {
                                        careIden2.clearIdentity();
                                    } else {
                                        careIden2.setIdentityText(remark);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A parse failure is only logged: fields filled before it keep their
                            // values and the user sees no message.
                            ex.printStackTrace();
                        }
                    } else {
                        // A failed request shows the reply content as the message, and all fields
                        // keep their initial state.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers building the request body; if put throws, no request is sent and
            // no loader was shown.
            e.printStackTrace();
        }
    }

    //电话号码合法性检测
    private boolean checkTel() {
        // Family and exigent numbers share this set, so a repeat is caught within a group and
        // across the two groups. The first problem found shows one message and returns false, so
        // later slots are not checked.
        Set<String> set = new HashSet<>();
        String tel;
        // Values are trimmed before checking, and empty fields are skipped, so blank slots are
        // always allowed.
        tel = familyEdit1.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastFamilyTelError(1);
                return false;
            }
            // The first family number needs no repeat check because the set is still empty here.
            set.add(tel);
        }
        tel = familyEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastFamilyTelError(2);
                return false;
            }
            // Example: family slot 1 and slot 2 both hold the same number; slot 1 passes and is
            // added, slot 2 is found in the set, and the message names family slot 2.
            if (set.contains(tel)) {
                toastFamilyTelRepeat(2);
                return false;
            }
            set.add(tel);
        }
        tel = familyEdit3.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastFamilyTelError(3);
                return false;
            }
            if (set.contains(tel)) {
                toastFamilyTelRepeat(3);
                return false;
            }
            set.add(tel);
        }
        tel = familyEdit4.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastFamilyTelError(4);
                return false;
            }
            if (set.contains(tel)) {
                toastFamilyTelRepeat(4);
                return false;
            }
            set.add(tel);
        }
        tel = familyEdit5.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastFamilyTelError(5);
                return false;
            }
            if (set.contains(tel)) {
                toastFamilyTelRepeat(5);
                return false;
            }
            set.add(tel);
        }
        //以下是紧急电话
        tel = exigentEdit1.getText().toString().trim();
        // Exigent numbers are checked against the family numbers already in the set, so a number
        // used in family slot 3 and exigent slot 1 fails with the message for exigent slot 1.
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastExigentTelError(1);
                return false;
            }
            if (set.contains(tel)) {
                toastExigentTelRepeat(1);
                return false;
            }
            set.add(tel);
        }
        tel = exigentEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastExigentTelError(2);
                return false;
            }
            if (set.contains(tel)) {
                toastExigentTelRepeat(2);
                return false;
            }
            set.add(tel);
        }
        tel = exigentEdit3.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                toastExigentTelError(3);
                return false;
            }
            if (set.contains(tel)) {
                toastExigentTelRepeat(3);
                return false;
            }
            set.add(tel);
        }
        //检测关爱守护电话
        set.clear();
        tel = careEdit1.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                // The care message comes from its own resource and takes only the 1-based slot.
                showMessage(getString(R.string.tips_care_tel_index_error, 1));
                return false;
            }
        }

        tel = careEdit2.getText().toString().trim();
        if (!TextUtils.isEmpty(tel)) {
            if (!StringFormatUtil.isValidNumber(tel)) {
                showMessage(getString(R.string.tips_care_tel_index_error, 2));
                return false;
            }
        }

        // Reached only when every non-empty field passed its format check and, for family and
        // exigent, its repeat check.
        return true;
    }

    /**
     * Builds the shared error text from the group's name and the 1-based slot; the three helpers
     * below differ only in the template or the group name.
     */
    private void toastFamilyTelError(int index) {
        showMessage(getString(R.string.tips_some_tel_index_error, getString(R.string.family_tel), index));
    }

    private void toastFamilyTelRepeat(int index) {
        showMessage(getString(R.string.tips_some_tel_index_repeat, getString(R.string.family_tel), index));
    }

    private void toastExigentTelError(int index) {
        showMessage(getString(R.string.tips_some_tel_index_error, getString(R.string.str_exigent_tel), index));
    }

    private void toastExigentTelRepeat(int index) {
        showMessage(getString(R.string.tips_some_tel_index_repeat, getString(R.string.str_exigent_tel), index));
    }

    /**
     * Returns the label's current text as shown, which save sends unchanged as the remark.
     */
    private String getIdentityText(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * Sends all three groups in one request and closes the screen when the reply's "res" is 1.
     * Does no validation of its own, so it relies on onClickRight calling checkTel first.
     */
    private void save() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", deviceData.imei);
            JSONArray jsonArray = new JSONArray();
            String tel;
            // sort counts only the entries actually added, starting at 1 per group, so blank slots
            // leave no gaps: with family slots 1 and 3 empty and slots 2 and 4 filled, slot 2 goes
            // out with sort 1 and slot 4 with sort 2.
            int sort = 1;
            tel = familyEdit1.getText().toString().trim();
            // The remark is read for every slot but only used when the number is non-empty; a
            // label on a blank slot is not sent.
            String remark = getIdentityText(familyIden1);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                // Every entry is sent with id 0 and repeats the device imei alongside the one at
                // the top level.
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = familyEdit2.getText().toString().trim();
            remark = getIdentityText(familyIden2);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = familyEdit3.getText().toString().trim();
            remark = getIdentityText(familyIden3);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = familyEdit4.getText().toString().trim();
            remark = getIdentityText(familyIden4);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = familyEdit5.getText().toString().trim();
            remark = getIdentityText(familyIden5);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                // The last slot of a group adds no increment because no later entry in that group
                // can use it.
                jsonArray.put(jsonObject1);
            }
            // The key is always present; a group with every field blank goes out as an empty
            // array.
            jsonObject.put("mt_family", jsonArray);

            jsonArray = new JSONArray();
            // Numbering restarts at 1 for each group.
            sort = 1;
            tel = exigentEdit1.getText().toString().trim();
            remark = getIdentityText(exigentIden1);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = exigentEdit2.getText().toString().trim();
            remark = getIdentityText(exigentIden2);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = exigentEdit3.getText().toString().trim();
            remark = getIdentityText(exigentIden3);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("mt_exigent", jsonArray);

            jsonArray = new JSONArray();
            sort = 1;
            tel = careEdit1.getText().toString().trim();
            remark = getIdentityText(careIden1);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                // Only care entries carry "status", always 1.
                jsonObject1.put("status", 1);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                sort++;
                jsonArray.put(jsonObject1);
            }
            tel = careEdit2.getText().toString().trim();
            remark = getIdentityText(careIden2);
            if (!tel.equals("")) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("id", 0);
                jsonObject1.put("imei", deviceData.imei);
                jsonObject1.put("tel", tel);
                jsonObject1.put("status", 1);
                jsonObject1.put("sort", sort);
                jsonObject1.put("remark", remark);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("mt_stmonitor", jsonArray);
            // As in getData, the loader appears only after the whole body is built.
            showLoad();
            // One request carries all three groups under the same keys the load reply uses.
            mHostInterface.startTcp(this, 7, 73, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only res equal to 1 counts as saved, and only then is the screen
                            // closed. Any other value keeps the user's edits on screen. A response
                            // that cannot be parsed is logged and reported as a failed save.
                            int ret = object.optInt("res");
                            if (ret == 1) {
                                toastSaveSuccess();
                                TelSetCActivity.this.finish();
                            } else {
                                toastSaveFail();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            toastSaveFail();
                        }
                    } else {
                        // A failed request shows the reply content and keeps the screen open with
                        // the user's edits.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if building the body throws; nothing is sent and the screen stays as it
            // is.
            e.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        // Sets the title, the back action and the right action, whose tap arrives in onClickRight.
        setTitleMiddle(R.string.str_tel_number);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Validation gates the save: a failing check shows its message, and no request is sent.
        if (checkTel()) {
            save();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches selectIdentity; a cancelled pick or any other request changes
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            if (data != null) {
                // The default of -1 matches no slot, so a result without "index" is ignored.
                int index = data.getIntExtra("index", -1);
                String identityString = data.getStringExtra("identity");
                //reset identity
                switch (index) {
                    // identityString is passed as is, so a missing "identity" extra gives the
                    // label a null text.
                    case FAMILY_INDEX_1:
                        familyIden1.setIdentityText(identityString);
                        break;
                    case FAMILY_INDEX_2:
                        familyIden2.setIdentityText(identityString);
                        break;
                    case FAMILY_INDEX_3:
                        familyIden3.setIdentityText(identityString);
                        break;
                    case FAMILY_INDEX_4:
                        familyIden4.setIdentityText(identityString);
                        break;
                    case FAMILY_INDEX_5:
                        familyIden5.setIdentityText(identityString);
                        break;
                    case EXIGENT_INDEX_1:
                        exigentIden1.setIdentityText(identityString);
                        break;
                    case EXIGENT_INDEX_2:
                        exigentIden2.setIdentityText(identityString);
                        break;
                    case EXIGENT_INDEX_3:
                        exigentIden3.setIdentityText(identityString);
                        break;
                    case CARE_INDEX_1:
                        careIden1.setIdentityText(identityString);
                        break;
                    case CARE_INDEX_2:
                        careIden2.setIdentityText(identityString);
                        break;
                }
            }
        }
    }

    private void selectIdentity(int index) {
        // Starts the picker with the device and the slot number; onActivityResult handles the
        // result under request code 11.
        Intent intent = new Intent(this, SelectIdentityActivity.class);
        intent.putExtra("device", deviceData);
        intent.putExtra("index", index);
        startActivityForResult(intent, 11);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Maps each identity label's view id to its slot number and opens the picker for that
        // slot.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                // The ten cases match the ten labels registered in init; a click from any other
                // view does nothing.
                switch (view.getId()) {
                    case R.id.family_tel_identity_1:
                        selectIdentity(FAMILY_INDEX_1);
                        break;
                    case R.id.family_tel_identity_2:
                        selectIdentity(FAMILY_INDEX_2);
                        break;
                    case R.id.family_tel_identity_3:
                        selectIdentity(FAMILY_INDEX_3);
                        break;
                    case R.id.family_tel_identity_4:
                        selectIdentity(FAMILY_INDEX_4);
                        break;
                    case R.id.family_tel_identity_5:
                        selectIdentity(FAMILY_INDEX_5);
                        break;
                    case R.id.exigent_tel_identity_1:
                        selectIdentity(EXIGENT_INDEX_1);
                        break;
                    case R.id.exigent_tel_identity_2:
                        selectIdentity(EXIGENT_INDEX_2);
                        break;
                    case R.id.exigent_tel_identity_3:
                        selectIdentity(EXIGENT_INDEX_3);
                        break;
                    case R.id.care_tel_identity_1:
                        selectIdentity(CARE_INDEX_1);
                        break;
                    case R.id.care_tel_identity_2:
                        selectIdentity(CARE_INDEX_2);
                        break;
                }
            }
        };
    }
}
