package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import org.json.JSONObject;

/**
 * One lesson record of a student's day (21/39 "list"). att_name holds the lesson and its time
 * separated by '|', swing_time the card swipes separated by '|'.
 */
public class AttMoveHomePagePar {
    public long id;
    public String att_name;
    public String swing_time;
    /**
     * 0 normal, 1 late, 3 leave, 4 missing.
     */
    public int att_result;
    /**
     * 0 until the parent has unlocked the record.
     */
    public int is_read;
    public String remark;
    /**
     * Photo address, empty when there is none.
     */
    public String img;
    /**
     * 1 when the lesson overlaps another one.
     */
    public int is_compatible;

    public AttMoveHomePagePar(JSONObject json) {
        id = json.optLong("id");
        att_name = json.optString("att_name");
        swing_time = json.optString("swing_time");
        att_result = json.optInt("att_result");
        is_read = json.optInt("is_read");
        remark = json.isNull("remark") ? "" : json.optString("remark");
        img = json.isNull("img") ? "" : json.optString("img");
        is_compatible = json.optInt("is_compatible");
    }
}
