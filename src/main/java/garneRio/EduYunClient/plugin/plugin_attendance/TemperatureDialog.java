/*
 * Offers a teacher on the attendance home screen two temperature views. The teacher option calls
 * back into AttendanceActivity.temperature(), which builds the teacher's own record request, and
 * the student option opens TemperatureStatisticsStudentActivity with no extras. Each option
 * dismisses the dialog after launching, and the temperature_select_delete view only dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_attendance;

import android.content.Intent;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureStatisticsStudentActivity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseDialog;

public class TemperatureDialog extends BaseDialog {
    private AttendanceActivity activity;

    /**
     * Takes AttendanceActivity rather than any Context because the teacher option calls its
     * package-private temperature().
     */
    TemperatureDialog(AttendanceActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void doSetContentView() {
        setContentView(R.layout.view_temperature_select_dialog);
        this.findViewById(R.id.temperature_select_delete)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        // The two launch options use UnDoubleClickListener while the close view uses a plain
        // listener; in each option the launch runs before dismiss().
        this.findViewById(R.id.temperature_select_teacher)
                .setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        activity.temperature();
                        dismiss();
                    }
                });
        this.findViewById(R.id.temperature_select_student)
                .setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        Intent intent = new Intent(activity, TemperatureStatisticsStudentActivity.class);
                        activity.startActivity(intent);
                        dismiss();
                    }
                });
    }
}
