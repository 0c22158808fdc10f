/*
 * Binds a recording row of the OA form by wiring two taps to the adapter and setting both views
 * from the bound form on every refresh. The record tap goes through only while can_edit is
 * non-zero, and the play tap only once value is non-empty. Both pass the row's current layout
 * position, so the screen can refresh that row. On each refresh the adapter is asked whether the
 * file in value is playing, and the answer picks the play view's label.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;

/**
 * Recording field (ctl_type 12): value holds the recorded file. The record view asks the screen
 * to record (again); the play view plays or stops the recording, and shows which it will do.
 */
public class OAFormHolder8 extends OAFormHolder {
    public TextView ctl_type_8_record, ctl_type_8_play;

    public OAFormHolder8(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_8_record = (TextView) itemView.findViewById(R.id.ctl_type_8_record);
        ctl_type_8_play = (TextView) itemView.findViewById(R.id.ctl_type_8_play);
        ctl_type_8_record.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // mForm is null until the first bind, so a tap before then does nothing; can_edit
                // 0 makes the row read-only.
                if (mForm != null && mForm.can_edit != 0) {
                    mOAFormAdapter.onOAFormClickRecording(mForm, getLayoutPosition());
                }
            }
        });
        ctl_type_8_play.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                // An empty value means nothing has been recorded yet, and updateFormData hides the
                // play view in that case.
                if (mForm != null && !TextUtils.isEmpty(mForm.value)) {
                    mOAFormAdapter.onOAFormPlayAudio(mForm.value, getLayoutPosition());
                }
            }
        });
    }

    @Override
    public void updateForm(OAForm form) {
        // updateFormData reads mForm, so it has to run after the base update.
        super.updateForm(form);
        updateFormData();
    }

    @Override
    public void updateFormData() {
        ctl_type_8_record.setEnabled(mForm.can_edit != 0);
        if (TextUtils.isEmpty(mForm.value)) {
            ctl_type_8_play.setVisibility(View.GONE);
        } else {
            ctl_type_8_play.setVisibility(View.VISIBLE);
            // The label is chosen on every refresh, so the screen must refresh this row when
            // playback starts or stops, or the label goes stale.
            ctl_type_8_play.setText(mOAFormAdapter.onOAFormIsAudioPlay(mForm.value) ? R.string.str_oa_stop_play : R.string.str_oa_play_record);
        }
    }
}
