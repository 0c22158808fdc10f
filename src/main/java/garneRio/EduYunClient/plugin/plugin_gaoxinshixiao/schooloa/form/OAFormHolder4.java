/*
 * Reuses OAFormHolder3's content view and changes only its hint and click handling. A tap hands
 * the form and this row's layout position to the adapter's onOAFormSelectDateTime.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * Date and time field (ctl_type 8): a tap asks the screen for a date and time.
 */
public class OAFormHolder4 extends OAFormHolder3 {

    public OAFormHolder4(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
    }

    @Override
    protected void initHolderItemView() {
        ctl_type_3_content.setHint(R.string.hint_please_select_date);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // Taps are ignored before a form is bound and on read-only fields (can_edit 0).
                if (mForm != null && mForm.can_edit != 0) {
                    mOAFormAdapter.onOAFormSelectDateTime(mForm, getLayoutPosition());
                }
            }
        });
    }
}
