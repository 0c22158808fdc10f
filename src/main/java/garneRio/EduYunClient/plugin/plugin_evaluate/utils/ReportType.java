/*
 * Fixed integer codes from 0 to 3 for a report's state or kind.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.utils;

public class ReportType {
    public static final int NOT_REPORT = 0;
    public static final int YET_REPORT = 1;
    public static final int SUBHECT_ABILITY_APPRAISAL = 2;
    public static final int ATTENDANCE_EVALUATION = 3;
}
