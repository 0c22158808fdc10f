/*
 * Serializable holder for a set of class IDs, a date and class names, passed between screens as
 * intent data.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.intentdata;

import java.io.Serializable;

public class ScreenHomeWorkResultIntentData implements Serializable
{
    /**
     * 班级集合
     */
    public String class_ids;
    /**
     * 日期
     */
    public  String date;
    /**
     * 班级名
     */
    public String class_names;
}
