package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;

/**
 * The rooms picked in the dorm picker; null when none.
 */
public class AttendanceSelectDormIntentData implements Serializable {
    public List<roomBean> roomBeens;
}
