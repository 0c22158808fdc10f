/*
 * A form screen for applying for goods, with five text fields and an "apply" text in the title
 * bar's right slot. Per-field watchers keep one flag per field. The apply text turns from gray to
 * the title colour once all five flags hold, and turns gray as soon as any one fails. Back leaves
 * at once when the form is empty and asks for confirmation otherwise. Apply copies the trimmed
 * inputs into requestData and checks them again. It then submits through
 * ItemApplyAddResult.getItemApplyAddResult. On success it shows the server's reason, closes, and
 * updates ApplyForSthFragment.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ItemApplyAddResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment.ApplyForSthFragment;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class ItemCollectionApplyActivity extends BaseTitleActivity {
    //物品名称
    private EditText eidt_item_apply;
    //地址
    private EditText eidt_address;
    //申请人姓名
    private EditText eidt_name;
    //申请人联系电话
    private EditText eidt_phonenumber;
    //申请原因
    private EditText edit_reason;
    /**
     * Shared by back and submit. Both overwrite all five fields from the inputs before reading
     * them, so stale values never carry over.
     */
    private ItemApplyAddRequest requestData = new ItemApplyAddRequest();
    /**
     * Holds the last successful submit result. It stays null until a request succeeds.
     */
    private ItemApplyAddResult resultData;
    /**
     * Acts as the submit button. Its colour only signals completeness: a tap always reaches
     * onClickRight, which validates on its own.
     */
    private TextView right;
    //各输入框是否已有有效内容
    private boolean itemNameFilled, addressFilled, applicantNameFilled, phoneFilled, reasonFilled;
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_application_for_goods);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_collection_apply);
        initView();
    }

    @Override
    public void onClickLeft() {
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();
        // The phone counts as empty at two characters or fewer, the same threshold its watcher
        // uses. For example, a phone of "12" with every other field blank closes without a dialog.
        if (TextUtils.isEmpty(requestData.item_name) && TextUtils.isEmpty(requestData.addr) && TextUtils.isEmpty(requestData.apply_from)
                && requestData.tel.length() <= 2&& TextUtils.isEmpty(requestData.apply_reason)) {
            finish();
        } else {
            // Any entered content asks before discarding. The "no" button has no listener, so it
            // only closes the dialog and keeps the form.
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_give_up_apply))
                    .setCancel(getString(R.string.str_char_no), null)
                    .setConfirm(getString(R.string.str_char_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    /**
     * Builds the right title view by hand so that its colour can be switched later. It then binds
     * the five inputs and attaches their helpers and watchers.
     */
    private void initView() {
        right = new TextView(this);
        right.setText(R.string.str_apply);
        right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        right.setTextColor(getResources().getColor(R.color.gray7));
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_text_size));
        right.setGravity(Gravity.CENTER);
        // Lets the text take its drawable state from the parent title slot, so the colour state
        // list reacts to presses on that slot.
        right.setDuplicateParentStateEnabled(true);
        right.setMaxLines(1);
        setTitleRight(right);
        eidt_item_apply = findViewById(R.id.eidt_item_apply);
        eidt_address = findViewById(R.id.eidt_address);
        eidt_name = findViewById(R.id.eidt_name);
        eidt_phonenumber = findViewById(R.id.eidt_phonenumber);
        edit_reason = findViewById(R.id.edit_reason);

        // Each of the five fields gets the same two helper calls before its watcher is attached.
        MyTextUtils.wipe_Emoji(eidt_item_apply);
        Utility.wipe_BlankAndReturn(eidt_item_apply);
        MyTextUtils.wipe_Emoji(eidt_address);
        Utility.wipe_BlankAndReturn(eidt_address);
        MyTextUtils.wipe_Emoji(eidt_name);
        Utility.wipe_BlankAndReturn(eidt_name);
        MyTextUtils.wipe_Emoji(eidt_phonenumber);
        Utility.wipe_BlankAndReturn(eidt_phonenumber);
        MyTextUtils.wipe_Emoji(edit_reason);
        Utility.wipe_BlankAndReturn(edit_reason);
        // All five watchers follow one pattern. Valid content sets the field's flag and recolours
        // only when all flags are true. Invalid content clears the flag and turns gray at once. So
        // the text only turns active on the edit that completes the last field.
        eidt_item_apply.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_item_apply.getText().toString().trim())) {
                    itemNameFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    itemNameFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_address.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_address.getText().toString().trim())) {
                    addressFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    addressFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });

        eidt_name.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(eidt_name.getText().toString().trim())) {
                    applicantNameFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    applicantNameFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        eidt_phonenumber.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The phone needs more than two trimmed characters: "123" sets the flag, "12"
                // clears it.
                if (eidt_phonenumber.getText().toString().trim().length() > 2) {
                    phoneFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    phoneFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });
        edit_reason.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(edit_reason.getText().toString().trim())) {
                    reasonFilled = true;
                    if (itemNameFilled && addressFilled && applicantNameFilled && phoneFilled && reasonFilled) {
                        right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
                        setTitleRight(right);
                    }
                } else {
                    reasonFilled = false;
                    right.setTextColor(getResources().getColorStateList(R.color.gray7));
                    setTitleRight(right);
                }
            }
        });

    }

    @Override
    public void onClickRight() {
        // The parent handler runs first. Validation below reads fresh trimmed values, so
        // whitespace-only input counts as empty.
        super.onClickRight();
        requestData.tel = eidt_phonenumber.getText().toString().trim();
        requestData.apply_reason = edit_reason.getText().toString().trim();
        requestData.item_name = eidt_item_apply.getText().toString().trim();
        requestData.addr = eidt_address.getText().toString().trim();
        requestData.apply_from = eidt_name.getText().toString().trim();
        if (TextUtils.isEmpty(requestData.item_name) || TextUtils.isEmpty(requestData.addr) || TextUtils.isEmpty(requestData.apply_from)
                || TextUtils.isEmpty(requestData.tel) || TextUtils.isEmpty(requestData.apply_reason)) {
            showMessage(R.string.tips_input_full_info);
        } else if (requestData.tel.length() <= 2) {
            showMessage(R.string.tips_contact_tel_error);
        } else {
            getItemApplyAddResultData();
        }
    }

    private void getItemApplyAddResultData() {
        // The loading indicator is dismissed in the callback on both the success and failure
        // paths.
        showLoad();
        ItemApplyAddResult.getItemApplyAddResult(this, requestData, new OnResultListener<ItemApplyAddResult>() {
            @Override
            public void onResult(ItemApplyAddResult result, String msg) {
                dismissLoad();
                // A null result means failure, and the accompanying msg is shown instead.
                if (result != null) {
                    resultData = result;
                    showMessage(resultData.reason);
                    finish();
                    // Called after finish() with this activity as context, passing id 0 and type
                    // 3, unlike the per-record call in ApplyFotSthRequest.
                    ApplyForSthFragment.updateApplyForItemStatus(ItemCollectionApplyActivity.this, 0, 3);
                } else {
                    showMessage(msg);
                }
            }
        });
    }
}
