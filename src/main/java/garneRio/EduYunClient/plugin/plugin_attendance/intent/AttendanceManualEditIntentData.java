package garneRio.EduYunClient.plugin.plugin_attendance.intent;

import java.io.Serializable;

/**
 * Opens the roll-call editor: the attendance type, the class (or, with class id 0, the dorm room)
 * and, when editing a submitted roll call, its report id (0 for a new one).
 */
public class AttendanceManualEditIntentData implements Serializable {
    public int mAttId;
    public String mAttName;
    public int is_merge;
    public int mClassId;
    public int mRoomId;
    public int mReportId;
    /**
     * Grade (or dorm building) name and class (or room) name.
     */
    public String pName;
    public String cName;

    public AttendanceManualEditIntentData() {
    }

    public AttendanceManualEditIntentData(AttendanceManualEditIntentData data) {
        mAttId = data.mAttId;
        mAttName = data.mAttName;
        is_merge = data.is_merge;
        mClassId = data.mClassId;
        mRoomId = data.mRoomId;
        mReportId = data.mReportId;
        pName = data.pName;
        cName = data.cName;
    }
}
