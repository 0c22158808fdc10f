/*
 * Integer codes, 1 to 3, for the three course kinds.
 */
package garneRio.EduYunClient.plugin.plugin_live.utils;

/**
 * Des:课型
 */

public class CourseType {
    public static final int COURSE_CLASS=1;//班课课型
    public static final int COURSE_SPECIAL=2;//专辑
    public static final int COURSE_OTO=3;//一对一
}
