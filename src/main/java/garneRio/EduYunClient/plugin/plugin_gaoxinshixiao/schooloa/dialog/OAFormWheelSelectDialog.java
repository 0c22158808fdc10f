package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog;

import android.app.Activity;

import java.util.List;

import garneRio.EduYunClient.view.WheelBottomDiaLog;

/**
 * Lets the user pick one of a form field's options from a wheel at the bottom of the screen.
 */
public class OAFormWheelSelectDialog {
    private final Activity mActivity;

    public interface onOAFormWheelSelectListener {
        void onOAFormWheelSelect(String value);
    }

    public OAFormWheelSelectDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the options; nothing is shown for an empty list. The listener gets the chosen option.
     */
    public void selectValue(List<String> values, final onOAFormWheelSelectListener listener) {
        if (values == null || values.isEmpty())
            return;
        WheelBottomDiaLog diaLog = new WheelBottomDiaLog(mActivity, values);
        diaLog.setOnClickYesButtonListener(new WheelBottomDiaLog.onClickYesButtonListener() {
            @Override
            public void onResult(String value) {
                if (listener != null)
                    listener.onOAFormWheelSelect(value);
            }
        });
        diaLog.show();
    }
}
