/*
 * Base row holder for OA forms. It finds the shared label and required-flag views, and updateForm
 * stores the bound form in mForm before setting those two views. Subclasses call super.updateForm
 * first and then read mForm. updateFormData is empty here, so payload refreshes do nothing unless
 * a subclass overrides it.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

public class OAFormHolder extends RecyclerView.ViewHolder {
    public static final int FORM_PICTURE_MAX_SIZE = 9;
    public static final int FORM_PICTURE_SPAN_COUNT = 3;
    public Activity mActivity;
    public OAForm mForm;
    public OAFormAdapter mOAFormAdapter;
    public TextView ctl_type_all_formlabel_flag, ctl_type_all_formlabel;
    public int mFormType;

    public OAFormHolder(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView);
        mFormType = viewType;
        mOAFormAdapter = adapter;
        // The Activity is taken from the adapter, so every holder works with the Activity that the
        // adapter was built with.
        mActivity = adapter.getActivity();
        ctl_type_all_formlabel_flag = (TextView) itemView.findViewById(R.id.ctl_type_all_formlabel_flag);
        ctl_type_all_formlabel = (TextView) itemView.findViewById(R.id.ctl_type_all_formlabel);
    }

    public void updateForm(OAForm form) {
        mForm = form;
        if (ctl_type_all_formlabel_flag != null) {
            // Any non-zero is_ness shows the required marker; only 0 hides it.
            ctl_type_all_formlabel_flag.setVisibility(form.is_ness == 0 ? View.GONE : View.VISIBLE);
        }
        if (ctl_type_all_formlabel != null) {
            // Adds a full-width colon after the name, so "Reason" becomes "Reason：". A null name
            // prints as "null：" through String.format.
            ctl_type_all_formlabel.setText(String.format("%s：", form.name));
        }
    }

    public void updateFormData() {

    }
}
