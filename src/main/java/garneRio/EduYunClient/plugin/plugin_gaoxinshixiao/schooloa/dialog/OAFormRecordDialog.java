/*
 * Shows an alert dialog whose only content is a button toggling a MediaRecorder. The recorder and
 * the output path are fields shared by start, stop and the dismiss listener. A non-null mRecorder
 * is the recording state. The click handler uses it to choose between start and stop, and the
 * dismiss listener uses it to tell an abandoned recording from a finished one. The form and row
 * position given to showRecord are stored so the listener learns which field the file belongs to.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.support.util.FilePathUtil;

/**
 * Records a voice note for a form's recording field. The button starts recording and then stops
 * it; on stop the listener gets the recorded file's path. Closing the dialog while recording
 * drops the recording.
 */
public class OAFormRecordDialog {
    private final Activity mActivity;
    private final onOAFormRecordListener mListener;
    private MediaRecorder mRecorder;
    private String mPath;
    private OAForm mForm;
    /**
     * The row index is handed back to the listener unchanged.
     */
    private int mPosition;

    public interface onOAFormRecordListener {
        void onOAFormRecord(OAForm oaForm, int viewHolderIndex, String result);
    }

    public OAFormRecordDialog(Activity activity, onOAFormRecordListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void showRecord(OAForm form, int position) {
        if (form == null)
            return;
        mForm = form;
        mPosition = position;
        final Button button = new Button(mActivity);
        button.setText(R.string.str_oa_record_start);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(form.name)
                .setView(button)
                .setNegativeButton(R.string.str_cancel, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // stop() clears mRecorder before the button dismisses the dialog, so a finished
                // recording arrives here with mRecorder null and its file is kept. Only cancel or
                // back while recording deletes the file.
                if (mRecorder != null) {
                    stop();
                    new File(mPath).delete();
                }
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecorder == null) {
                    if (start())
                        button.setText(R.string.str_oa_record_stop);
                } else {
                    // Stopping comes before dismiss so the dismiss listener sees no recorder and
                    // does not delete the file.
                    boolean ok = stop();
                    dialog.dismiss();
                    if (ok && mListener != null)
                        mListener.onOAFormRecord(mForm, mPosition, mPath);
                }
            }
        });
        dialog.show();
    }

    private boolean start() {
        File dir = new File(FilePathUtil.getTempPath(mActivity));
        dir.mkdirs();
        // Each recording gets a new time-based name, so earlier files are not overwritten.
        mPath = new File(dir, "oa_record_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Out of order it throws IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mPath);
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            // After a failure the recorder is released and cleared, so the button keeps its start
            // label and the next tap tries again.
            mRecorder.release();
            mRecorder = null;
            return false;
        }
    }

    private boolean stop() {
        boolean ok = true;
        try {
            // stop() throws a RuntimeException when no valid audio was captured, as when stopped
            // right after start. That counts as failure, and the listener is not called.
            mRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // The recorder is released whether or not stop succeeded.
        mRecorder.release();
        mRecorder = null;
        return ok;
    }
}
