package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttClass;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttGrade;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.bean.MAttStudent;

/**
 * One row of the manual statistics list: level 0 a grade (MAttGrade), 1 a class (MAttClass), 2 a
 * student (MAttStudent). The level is also the row's view type.
 */
public class ManualItemData {
    private final int level;
    public final Object mObject;

    public ManualItemData(int level, Object object) {
        this.level = level;
        this.mObject = object;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Id of the row's own object: grade id, class id (room id for a dorm room) or student uid.
     */
    public int getCurId() {
        if (mObject instanceof MAttGrade) {
            return ((MAttGrade) mObject).id;
        } else if (mObject instanceof MAttClass) {
            MAttClass clas = (MAttClass) mObject;
            return clas.class_id != 0 ? clas.class_id : clas.room_id;
        } else if (mObject instanceof MAttStudent) {
            return (int) ((MAttStudent) mObject).uid;
        }
        return 0;
    }
}
