/*
 * Class picker row on the type_3 layout. Its OASelectSDEnumUtils are dropped whenever a different
 * form is bound and rebuilt from that form's strings. A click on an editable row hands those utils
 * to the adapter's class callback. A payload refresh reads them back into the form and the visible
 * text.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder11 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_11_utils = null;

    public OAFormHolder11(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }

    @Override
    public void updateForm(OAForm form) {
        // The reset has to come before super.updateForm, because OAFormHolder3 calls
        // updateFormData from there and would otherwise reuse the previous form's utils.
        if (form != mForm) {
            ctl_type_11_utils = null;
        }
        super.updateForm(form);
    }

    /**
     * The class utils are created lazily from the bound form's value and show_value. After that,
     * the form's value and show_value are always overwritten with the utils' strings.
     */
    @Override
    public void updateFormData() {
        if (ctl_type_11_utils == null) {
            ctl_type_11_utils = new OASelectSDEnumUtils(mForm.value, mForm.show_value);
        }
        mForm.value = ctl_type_11_utils.getValueStr();
        mForm.show_value = ctl_type_11_utils.getShowStr();
        ctl_type_3_content.setText(ctl_type_11_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.select_class_please);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    // Because every bind ends in updateFormData, the utils passed here are not
                    // null and belong to mForm.
                    mOAFormAdapter.onOAFormSelectClass(mForm, getLayoutPosition(), ctl_type_11_utils);
                }
            }
        });
    }
}
