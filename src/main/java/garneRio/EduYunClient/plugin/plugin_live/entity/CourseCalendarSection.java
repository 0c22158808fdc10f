package garneRio.EduYunClient.plugin.plugin_live.entity;

/**
 * One date range of a calendar request, sent along as the request's extend object so the answer
 * and its retries know the range. count is the number of attempts made.
 */
public class CourseCalendarSection {
    public long beginMillis;
    public long endMillis;
    public int count;
}
