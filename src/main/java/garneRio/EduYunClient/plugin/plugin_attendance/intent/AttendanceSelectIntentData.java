/*
 * Turns the chosen filter beans into the id lists and comma strings that the statistics requests
 * need. Each get*IdList method builds a fresh list from its bean list, and that list is empty when
 * the bean list is null. Each get*Ids method passes that list through join, so the strings always
 * follow the current bean lists.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;

/**
 * The admin statistics filter: date (null means today), attendance time slots, classes and, for
 * dorm attendance, rooms. The ids go to the server as comma lists ("3,5"), empty when none.
 */
public class AttendanceSelectIntentData extends AttendanceBaseIntentData {
    public Date mDate;
    public List<AttendanceBean> attendances;
    public List<t_class> classes;
    public List<roomBean> rooms;

    public AttendanceSelectIntentData(int attendanceType) {
        super(attendanceType);
    }

    /**
     * Reads bean.id of each chosen slot in list order; duplicates are kept as they come.
     */
    public ArrayList<Integer> getAttendanceIdList() {
        ArrayList<Integer> list = new ArrayList<>();
        if (attendances != null) {
            for (AttendanceBean bean : attendances) {
                list.add(bean.id);
            }
        }
        return list;
    }

    public ArrayList<Integer> getClassIdList() {
        ArrayList<Integer> list = new ArrayList<>();
        if (classes != null) {
            for (t_class bean : classes) {
                list.add(bean.class_id);
            }
        }
        return list;
    }

    public ArrayList<Integer> getRoomIdList() {
        ArrayList<Integer> list = new ArrayList<>();
        if (rooms != null) {
            for (roomBean bean : rooms) {
                list.add(bean.room_id);
            }
        }
        return list;
    }

    public String getAttendanceIds() {
        return join(getAttendanceIdList());
    }

    public String getClassIds() {
        return join(getClassIdList());
    }

    public String getRoomIds() {
        return join(getRoomIdList());
    }

    /**
     * The comma goes before every id but the first, because an Integer never prints as empty: [3,
     * 5] gives "3,5", [7] gives "7" and an empty list gives "".
     */
    private static String join(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        for (Integer id : ids) {
            if (builder.length() > 0)
                builder.append(',');
            builder.append(id);
        }
        return builder.toString();
    }
}
