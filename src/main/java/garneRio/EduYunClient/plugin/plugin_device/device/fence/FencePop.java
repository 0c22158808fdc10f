package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the fence editor's pickers (radius, weekdays, alarm mode): a dialog at the bottom of the
 * screen, full width, whose content each subclass sets in its onCreate.
 */
public class FencePop extends Dialog {

    FencePop(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Shows the popup over the given activity, unless it is already closing. The first show runs
     * onCreate, so the subclasses' views exist once this returns.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        show();
    }
}
