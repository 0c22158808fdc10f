package garneRio.EduYunClient.plugin.plugin_live.utils;

/**
 * Des:日期控件 选择时 显示天数
 */

public class DateConfig {
    //教学管理
    public static final int CALENDAT_SHOW_DAYS_TEACHING=427;
    //我的课程
    public static final int CALENDAT_SHOW_DAYS_MY_COURSE=427;
    //发布班课
    public static final int CALENDAT_SHOW_DAYS_PUBLISH_COURSE=60;
    //一对一约课
    public static final int CALENDAT_SHOW_DAYS_ORDER_COURSE=60;

}
