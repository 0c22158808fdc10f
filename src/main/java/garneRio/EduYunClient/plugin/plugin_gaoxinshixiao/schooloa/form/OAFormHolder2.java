/*
 * Multi-line text field with a character counter. One watcher stays attached for the holder's
 * lifetime and updates the counter. A second watcher writes the trimmed text into mForm.value and
 * is detached while a bind loads the stored value. The input limit is set before the text, so the
 * counter shown for the loaded text uses the new form's limit.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.util.MyTextUtils;

public class OAFormHolder2 extends OAFormHolder {
    public EditText ctl_type_2_edit;
    public TextWatcher ctl_type_2_edit_textwatcher;
    public TextView ctl_type_2_edit_count;
    public int ctl_type_2_edit_intputlength;

    public OAFormHolder2(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_2_edit = (EditText) itemView.findViewById(R.id.ctl_type_2_edit);
        ctl_type_2_edit_count = (TextView) itemView.findViewById(R.id.ctl_type_2_edit_count);
        // This counter watcher is never removed, so the setText in updateForm also refreshes the
        // counter for the loaded value.
        ctl_type_2_edit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateInputCount(s.length());
            }
        });
        // Kept in a field so updateForm can remove and re-add this exact instance around setText.
        ctl_type_2_edit_textwatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (mForm != null) {
                    mForm.value = s.toString().trim();
                }
            }
        };
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        // The limit is updated before setText so that updateInputCount, run by the counter watcher
        // during setText, reads the new form's limit and not the old one.
        if (ctl_type_2_edit_intputlength != mForm.lenght) {
            ctl_type_2_edit_intputlength = mForm.lenght;
            MyTextUtils.setInputLength(ctl_type_2_edit, mForm.lenght);
        }
        // super.updateForm has already set mForm to the new form, so this watcher must be off
        // during setText or it would write a trimmed copy back.
        ctl_type_2_edit.removeTextChangedListener(ctl_type_2_edit_textwatcher);
        ctl_type_2_edit.setText(mForm.value);
        ctl_type_2_edit.addTextChangedListener(ctl_type_2_edit_textwatcher);
        ctl_type_2_edit.setEnabled(form.can_edit != 0);
    }

    private void updateInputCount(int inputCount) {
        // A limit of 0 hides the counter with INVISIBLE, which keeps its layout space. The
        // visibility checks avoid calling setVisibility again when nothing changes.
        if (ctl_type_2_edit_intputlength == 0) {
            if (ctl_type_2_edit_count.getVisibility() != View.INVISIBLE)
                ctl_type_2_edit_count.setVisibility(View.INVISIBLE);
        } else {
            if (ctl_type_2_edit_count.getVisibility() != View.VISIBLE)
                ctl_type_2_edit_count.setVisibility(View.VISIBLE);
            // Counts the raw text length, spaces included, while the stored value is trimmed. For
            // example, 15 characters with a limit of 200 shows "15/200".
            ctl_type_2_edit_count.setText(String.format(Locale.getDefault(), "%d/%d", inputCount, ctl_type_2_edit_intputlength));
        }
    }
}
