package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualStudent;

/**
 * The roll call being edited, as previewed before it is submitted: its name, time, the report it
 * replaces (0 for a new one) and the students sorted by result.
 */
public class AttendanceManualEditPreviewIntentData extends AttendanceManualEditIntentData {
    public int mOldReportId;
    public Date mReportDate;
    public String mReportName;
    public final List<ManualStudent> absent_list = new ArrayList<>();
    public final List<ManualStudent> leave_list = new ArrayList<>();
    public final List<ManualStudent> late_list = new ArrayList<>();
    public final List<ManualStudent> normal_list = new ArrayList<>();

    public AttendanceManualEditPreviewIntentData(AttendanceManualEditIntentData data) {
        super(data);
    }
}
