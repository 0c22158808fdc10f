/*
 * Dialog where the user picks whether a fence alarm fires on entering, on leaving, on both or on
 * neither, using two check boxes. The choice goes back through alarmListerner as a code from 0 to
 * 3. show() sets the boxes from the current code and records the must_one flag. onClick turns the
 * boxes back into a code on confirm, then dismisses the dialog.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

public class AlarmPop extends FencePop implements View.OnClickListener{
    public interface alarmListerner{
        void confirm(int mode);
    }
    private alarmListerner listerner;
    private CheckBox enter,leave;
    /**
     * When true, confirming with neither box checked is refused and the dialog stays open.
     */
    private boolean must_one;

    AlarmPop(Activity context,alarmListerner listerner) {
        super(context);
        this.listerner = listerner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_alarm);
        enter = (CheckBox) findViewById(R.id.check_alarm_enter);
        leave = (CheckBox) findViewById(R.id.check_alarm_leave);
        findViewById(R.id.week_confirm).setOnClickListener(this);
        findViewById(R.id.week_cancel).setOnClickListener(this);
    }

    /**
     * mode 报警模式:0-1-2-3
     * */
    public void show(Activity context,int mode,boolean must_one){
        show(context);
        init(mode);
        this.must_one = must_one;
    }

    /**
     * Code mapping: 1 checks enter only, 2 checks leave only, 3 checks both, and any other value
     * clears both.
     */
    private void init(int mode){
        switch (mode){
            case 1:
                enter.setChecked(true);
                leave.setChecked(false);
                break;
            case 2:
                enter.setChecked(false);
                leave.setChecked(true);
                break;
            case 3:
                enter.setChecked(true);
                leave.setChecked(true);
                break;
            default:
                enter.setChecked(false);
                leave.setChecked(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(listerner!=null) {
            if (v.getId() == R.id.week_confirm) {
                // Entering counts 1 and leaving counts 2, so both checked gives 3 and neither
                // gives 0.
                if (enter.isChecked()&&leave.isChecked())
                    listerner.confirm(3);
                else if (enter.isChecked()&&!leave.isChecked())
                    listerner.confirm(1);
                else if (!enter.isChecked()&&leave.isChecked())
                    listerner.confirm(2);
                else{
                    if(must_one) {
                        HostImpl.getHostInterface(getContext()).showMessage(R.string.tips_please_at_least_select_one);
                        // Returning here skips dismiss(), so the user can still tick a box.
                        return;
                    }
                    listerner.confirm(0);
                }
            }
        }
        // Reached by cancel, by any accepted confirm, and by every click when no listener is set.
        dismiss();
    }
}
