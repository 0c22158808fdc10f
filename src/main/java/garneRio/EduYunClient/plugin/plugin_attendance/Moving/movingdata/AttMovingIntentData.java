/*
 * Carries a moving-attendance record's id and remark on top of the base attendance type, for
 * passing between pages in an intent.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;

/**
 * 位置考勤Intent传输类
 */
public class AttMovingIntentData extends AttendanceBaseIntentData {
    private long id;
    private String remark;

    public long getId() {
        return id;
    }

    public String getRemark() {
        return remark;
    }

    public AttMovingIntentData(int type, long id, String remark) {
        super(type);
        this.id = id;
        this.remark = remark;
    }

    //填写信息页面使用的event
    public AttMovingIntentData(long id, String remark) {
        // Fixed type 0 for the result sent back from the remark page, where only id and remark are
        // read.
        super(0);
        this.id = id;
        this.remark = remark;
    }
}
