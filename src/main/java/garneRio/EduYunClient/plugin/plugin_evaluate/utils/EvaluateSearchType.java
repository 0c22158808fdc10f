/*
 * Integer codes for kinds of evaluation search, kept in non-final static fields that any code can
 * reassign.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.utils;

public class EvaluateSearchType {
    public static int EVALUATION = 1;
    public static int STUDENT_REPORT;
    public static int SUBJECT_ASSESSMENT = 3;
    public static int ATTENDANCE_EVALUATION = 4;
}
