package garneRio.EduYunClient.plugin.plugin_attendance.calendar;

/**
 * Hears the day picked in the calendar.
 */
public interface onCalendarListener {
    /**
     * @param date the picked day, in milliseconds
     */
    void onCalendarClick(long date);
}
