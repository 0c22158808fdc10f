/*
 * Integer status codes for temperature filtering; the values are not contiguous, so compare
 * against these constants rather than assume a numeric range.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

public class TemperatureEnum {

    /**
     * 全部
     */
    public static final int TEMPERATURE_ALL = -1;
    /**
     * 正常
     */
    public static final int TEMPERATURE_NORMAL = 0;
    /**
     * 异常
     */
    public static final int TEMPERATURE_ABNORMAL = 1;
    /**
     * 缺失
     */
    public static final int TEMPERATURE_MISS = 4;
}
