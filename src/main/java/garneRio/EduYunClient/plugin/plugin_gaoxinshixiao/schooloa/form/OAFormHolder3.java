/*
 * Read-only row that shows the form's value in a single TextView and opens a picker on click. Each
 * full bind calls updateFormData, so binds and payload refreshes share one code path for the shown
 * text. Subclasses change the hint, the click action and how updateFormData builds the text.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

public class OAFormHolder3 extends OAFormHolder {
    public TextView ctl_type_3_content;

    public OAFormHolder3(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_3_content = (TextView) itemView.findViewById(R.id.ctl_type_3_content);
        // This runs inside the constructor, before any subclass field initializers, so overrides
        // must set only inherited views and read their own fields later, as their click listeners
        // do.
        initHolderItemView();
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        // Every full bind ends here, which is why the picker subclasses can prepare their utils in
        // updateFormData.
        updateFormData();
    }

    @Override
    public void updateFormData() {
        ctl_type_3_content.setText(mForm.value);
    }

    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.hint_please_select_date);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    // Passes false for the boolean, where OAFormHolder13 passes true on the same
                    // callback.
                    mOAFormAdapter.onOAFormSelectDate(mForm, getLayoutPosition(), false);
                }
            }
        });
    }
}
