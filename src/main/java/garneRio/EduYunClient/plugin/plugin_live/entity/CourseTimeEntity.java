/*
 * Plain holder for start and end times split into hour and minute.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

/**1对1课程上课时间
 */
public class CourseTimeEntity {
    public int begin_hour;
    public int begin_min;

    public int end_hour;
    public int end_min;
}
