/*
 * Teacher picker row on the type_3 layout. It keeps OASelectSDEnumUtils built from the bound
 * form's value and show_value. It also remembers which form those utils belong to, so binding a
 * different form rebuilds them. A click on an editable row passes the form, its position and these
 * utils to the adapter's teacher callback.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder10 extends OAFormHolder3 {
    private OASelectSDEnumUtils ctl_type_10_utils = null;
    private OAForm ctl_type_10_form;

    public OAFormHolder10(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
    }

    /**
     * The utils are built from the bound form and kept while that form stays bound. Each later
     * call copies their value and show strings into mForm.value and mForm.show_value.
     */
    @Override
    public void updateFormData() {
        // Compares by reference. Binding another OAForm object rebuilds the utils, even if it
        // holds the same strings.
        if (ctl_type_10_utils == null || ctl_type_10_form != mForm) {
            ctl_type_10_utils = new OASelectSDEnumUtils(mForm.value, mForm.show_value);
            ctl_type_10_form = mForm;
        }
        mForm.value = ctl_type_10_utils.getValueStr();
        mForm.show_value = ctl_type_10_utils.getShowStr();
        ctl_type_3_content.setText(ctl_type_10_utils.getShowStr());
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.select_teachers_please);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    // Every bind runs updateFormData through OAFormHolder3, so these utils are
                    // already built for mForm. The listener gets this same instance, which a later
                    // payload refresh reads back from.
                    mOAFormAdapter.onOAFormSelectTeacher(mForm, getLayoutPosition(), ctl_type_10_utils);
                }
            }
        });
    }
}
