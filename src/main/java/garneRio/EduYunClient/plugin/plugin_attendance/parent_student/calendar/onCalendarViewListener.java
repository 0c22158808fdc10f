/*
 * Callback the calendar view invokes when a day of the shown month is tapped.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.calendar;

public interface onCalendarViewListener {
    /**
     * 点击了哪一天.
     *
     * @param dateBean 点击的日期.
     */
    void onCalendarClickDate(DateBean dateBean);
}
