package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import org.json.JSONObject;

/**
 * A student of an already submitted roll call (21/32 "list"), with the stored result and report.
 */
public class ManualStudentResult extends ManualStudent {
    /**
     * 1 late, 3 leave, 4 absent; anything else normal.
     */
    public int attendance_result;
    public int manual_attendance_report_id;

    public ManualStudentResult(JSONObject json) {
        super(json);
        attendance_result = json.optInt("attendance_result");
        manual_attendance_report_id = json.optInt("manual_attendance_report_id");
    }
}
