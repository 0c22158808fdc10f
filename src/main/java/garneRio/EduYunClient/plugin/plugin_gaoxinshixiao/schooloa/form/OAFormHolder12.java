/*
 * Subject picker row on the type_3 layout, built like the class picker. Binding a different form
 * clears the OASelectSDEnumUtils, and updateFormData then rebuilds them from that form. A click on
 * an editable row sends them to the adapter's subject callback, and a payload refresh copies their
 * strings back into the form and the text view.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder12 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_12_utils = null;

    public OAFormHolder12(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }

    @Override
    public void updateForm(OAForm form) {
        // Runs before super.updateForm so that the updateFormData call it triggers builds the
        // utils from the new form.
        if (form != mForm) {
            ctl_type_12_utils = null;
        }
        super.updateForm(form);
    }

    /**
     * On the first call for a bound form the subject utils are built from value and show_value. Later calls reuse
     * them and write their strings back into mForm.value and mForm.show_value.
     */
    @Override
    public void updateFormData() {
        if (ctl_type_12_utils == null) {
            ctl_type_12_utils = new OASelectSDEnumUtils(mForm.value, mForm.show_value);
        }
        mForm.value = ctl_type_12_utils.getValueStr();
        mForm.show_value = ctl_type_12_utils.getShowStr();
        ctl_type_3_content.setText(ctl_type_12_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.select_subject_please);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    // The same utils instance that updateFormData reads from is handed to the
                    // listener.
                    mOAFormAdapter.onOAFormSelectSubject(mForm, getLayoutPosition(), ctl_type_12_utils);
                }
            }
        });
    }
}
