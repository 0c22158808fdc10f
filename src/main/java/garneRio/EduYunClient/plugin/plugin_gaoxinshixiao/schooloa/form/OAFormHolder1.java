/*
 * Single-line text field bound to a form's value. A watcher writes the trimmed text into
 * mForm.value on every edit. On each bind the watcher is detached while the stored value is
 * loaded, and then reattached. The input limit is applied only when the form's lenght differs from
 * the last one applied. Editing is turned off when can_edit is 0.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.util.MyTextUtils;

public class OAFormHolder1 extends OAFormHolder {
    public EditText ctl_type_1_edit;
    public TextWatcher ctl_type_1_edit_textwatcher;
    public int ctl_type_1_edit_intputlength;

    public OAFormHolder1(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_1_edit = (EditText) itemView.findViewById(R.id.ctl_type_1_edit);
        // The watcher reads mForm when it runs and not when it is created, so after the holder is
        // recycled it writes into the newly bound form.
        ctl_type_1_edit_textwatcher = new MTextWatcher() {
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
        // super.updateForm has already pointed mForm at the new form, so leaving the watcher on
        // during setText would write a trimmed copy of the loaded value straight back into it.
        ctl_type_1_edit.removeTextChangedListener(ctl_type_1_edit_textwatcher);
        ctl_type_1_edit.setText(mForm.value);
        ctl_type_1_edit.addTextChangedListener(ctl_type_1_edit_textwatcher);
        // The cached length starts at 0, so a form whose lenght is 0 on a new holder never reaches
        // setInputLength.
        if (ctl_type_1_edit_intputlength != mForm.lenght) {
            ctl_type_1_edit_intputlength = mForm.lenght;
            MyTextUtils.setInputLength(ctl_type_1_edit, mForm.lenght);
        }
        ctl_type_1_edit.setEnabled(form.can_edit != 0);
    }
}
