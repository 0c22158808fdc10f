/*
 * Binds an attachment row. The whole row is the tap target, and it asks the screen through the
 * adapter to choose a file only while can_edit is non-zero. After each bind the content view shows
 * only the last path segment of value, so /sdcard/a/report.pdf shows as report.pdf.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * Attachment field (ctl_type 13): value holds the chosen file's path; its name is shown. A tap
 * asks the screen to choose a file.
 */
public class OAFormHolder9 extends OAFormHolder {
    public TextView ctl_type_9_content;

    public OAFormHolder9(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_9_content = (TextView) itemView.findViewById(R.id.ctl_type_9_content);
        // The hint stays visible while the text is empty, which is the case when value is empty.
        ctl_type_9_content.setHint(R.string.str_select_enclosure);
        itemView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (mForm != null && mForm.can_edit != 0) {
                    mOAFormAdapter.onOAFormSelectFujian(mForm, getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        ctl_type_9_content.setText(TextUtils.isEmpty(mForm.value) ? "" : new File(mForm.value).getName());
    }
}
