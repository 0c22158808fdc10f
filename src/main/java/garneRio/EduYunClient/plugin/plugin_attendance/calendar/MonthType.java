package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

/**
 * Which month a cell of the 6 x 7 month grid belongs to: the shown month or a neighbour.
 */
public enum MonthType {
    PRE_MONTH,
    CUR_MONTH,
    NEXT_MONTH
}
