package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import java.io.Serializable;

/**
 * One entry of the "how many weeks" dropdown: the week count and its label.
 */
public class LessonWeekData implements Serializable {
    public int id;
    public String week_name;
}
