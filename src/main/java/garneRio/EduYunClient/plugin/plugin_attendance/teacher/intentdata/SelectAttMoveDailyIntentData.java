/*
 * Serializable selection data carrying SDEnum choices in list and ids in listids; both lists are
 * final and start empty, so they are filled in place rather than replaced.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher.intentdata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.bean.SDEnum;

public class SelectAttMoveDailyIntentData implements Serializable {
    /**
     * 考勤
     */
    public static final int ATT_LIST = 1;
    /**
     * 教职工考勤分组信息
     */
    public static final int GROUP_LIST = 2;
    public final List<SDEnum> list = new ArrayList<>();
    public final List<Long> listids = new ArrayList<>();
    public int option_type;
}
