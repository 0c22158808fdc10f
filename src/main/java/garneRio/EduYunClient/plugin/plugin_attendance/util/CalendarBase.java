/*
 * Year bounds for date selection and the resource id of the out-of-range hint.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

public class CalendarBase {
    /**选择年份最小值**/
    public final static int MIN_YEAR = 1900;
    /**选择年份最大值 **/
    public final static int MAX_YEAR = 2100;
    /**时间范围超限提示文字资源**/
    public final static int LIMIT_HINT_RES = 2131626514;
}
