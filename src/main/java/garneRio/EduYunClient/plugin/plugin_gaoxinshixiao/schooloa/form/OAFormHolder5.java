/*
 * Reuses OAFormHolder3's content view and changes only its hint and click handling. A tap hands
 * the form and this row's layout position to the adapter's onOAFormSelectParam.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * Option field (ctl_type 9): a tap asks the screen to pick one of the form's enums.
 */
public class OAFormHolder5 extends OAFormHolder3 {

    public OAFormHolder5(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.please_select);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Taps are ignored before a form is bound and on read-only fields (can_edit 0).
                if (mForm != null && mForm.can_edit != 0) {
                    mOAFormAdapter.onOAFormSelectParam(mForm, getLayoutPosition());
                }
            }
        });
    }
}
