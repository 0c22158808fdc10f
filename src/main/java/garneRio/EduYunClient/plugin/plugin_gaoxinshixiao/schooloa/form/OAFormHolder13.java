/*
 * Date row on the type_3 layout. It keeps a single OASelectDateUtils for the holder's lifetime and
 * parses mForm.value into it on every bind or payload refresh. It shows that date through
 * getShowStr with the Activity. A click on an editable row asks the adapter to select a date,
 * passing true where the base type_3 row passes false.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectDateUtils;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder13 extends OAFormHolder3 {
    private final OASelectDateUtils ctl_type_13_utils;

    public OAFormHolder13(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        // Created after OAFormHolder3's constructor has already run initHolderItemView. The click
        // listener does not use this field, and updateFormData runs only on bind.
        ctl_type_13_utils = new OASelectDateUtils();
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
    }

    @Override
    public void updateFormData() {
        // Parsing again on each call keeps the shared utils in step with whichever form is bound,
        // so no per-form reset is needed.
        ctl_type_13_utils.parseParam(mForm.value);
        ctl_type_3_content.setText(ctl_type_13_utils.getShowStr(mActivity));
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.hint_please_select_date);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    mOAFormAdapter.onOAFormSelectDate(mForm, getLayoutPosition(), true);
                }
            }
        });
    }
}
