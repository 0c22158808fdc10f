/*
 * Dialog for auditing one application: a radio choice of agree or disagree plus a reason field.
 * The reason is required only for disagree. Every text change and every radio change re-runs
 * inputValid to enable or disable the confirm button. showExamine binds an ApplyForItemBean and
 * clears the earlier input. Confirming hands the item id, operate type and trimmed reason to the
 * onExamineApplyForSthListener given to the constructor. The dialog does not dismiss itself after
 * confirming.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseDialog;
import garneRio.EduYunClient.util.MyTextUtils;

public class ApplyForExamineDialog extends BaseDialog {

    private ApplyForItemBean mBean;
    private View mConfirm;
    private RadioGroup mGroup;
    private EditText editText;
    private onExamineApplyForSthListener mListener;

    public ApplyForExamineDialog(Context context, onExamineApplyForSthListener mListener) {
        super(context);
        this.mListener = mListener;
    }

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.view_apply_for_examine_dialog);
        TextView titleTV = (TextView) findViewById(R.id.apply_for_examine_title);
        // A leading "*" is added to the title, and the span over index 0 to 1 colors only that
        // character.
        String titleStr = "*" + titleTV.getContext().getString(R.string.str_audit_opinion);
        SpannableString spannableString = new SpannableString(titleStr);
        spannableString.setSpan(new ForegroundColorSpan(0xFFE20000), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTV.setText(spannableString);
        editText = (EditText) findViewById(R.id.apply_for_examine_reason);
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkConfirmBtn();
            }
        });
        // The field is filtered through MyTextUtils, which is applied before any text is entered.
        MyTextUtils.wipe_Emoji(editText);
        MyTextUtils.wipe_Space(editText);
        mConfirm = findViewById(R.id.apply_for_examine_confirm);
        // UnDoubleClickListener is used so that a rapid second tap does not report the same audit
        // twice.
        mConfirm.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                clickConfirm();
            }
        });
        findViewById(R.id.apply_for_examine_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mGroup = (RadioGroup) findViewById(R.id.apply_for_examine_radio_group);
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkConfirmBtn();
            }
        });
    }

    /**
     * Reuses one dialog for many items. The radio selection and the reason are cleared each time
     * so that input from the previous item does not carry over; both changes go through the
     * listeners above, which re-check the confirm button.
     */
    public void showExamine(ApplyForItemBean bean) {
        mBean = bean;
        show();
        mGroup.clearCheck();
        editText.setText(null);
    }

    /**
     * Checks the input again even though the button state already reflects it. The agree button
     * gives operateType 1, and any other checked id gives 2, which requires a reason. Example:
     * disagree checked with reason "  " trims to empty, so a prompt is shown and the listener is
     * not called.
     */
    private void clickConfirm() {
        if (mBean == null || mListener == null) return;
        int checkedId = mGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            showMessage(R.string.tips_select_audit_view);
            return;
        }
        String reason = editText.getText().toString().trim();
        int operateType = 1;
        if (checkedId != R.id.apply_for_examine_agree) {
            operateType = 2;
            if (TextUtils.isEmpty(reason)) {
                showMessage(R.string.tips_hint_input_audited_remark);
                return;
            }
        }
        mListener.onExamineApplyForSth(getContext(), mBean.id, operateType, reason);
    }

    private void checkConfirmBtn() {
        mConfirm.setEnabled(inputValid());
    }

    /**
     * Returns false when nothing is checked, true for any checked id other than disagree, and for
     * disagree returns true only when the trimmed reason is non-empty.
     */
    private boolean inputValid() {
        int checkedId = mGroup.getCheckedRadioButtonId();
        if (checkedId == -1) {
            return false;
        }
        if (checkedId != R.id.apply_for_examine_disagree) {
            return true;
        }
        String reason = editText.getText().toString().trim();
        return !TextUtils.isEmpty(reason);
    }

    /**
     * Called with the dialog's context, the bean id, 1 or 2, and the trimmed reason, which may be
     * empty when the choice is agree.
     */
    public interface onExamineApplyForSthListener {
        void onExamineApplyForSth(Context context, int itemId, int operateType, String reason);
    }

}
