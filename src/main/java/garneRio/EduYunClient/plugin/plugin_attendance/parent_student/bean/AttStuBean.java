/*
 * Parses one student attendance result from JSON and keeps only the last part of swing_time.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.parent_student.bean;

import android.text.TextUtils;

import org.json.JSONObject;

public class AttStuBean {
    public String att_name,swing_time,remark,img;
    public int att_result;

    public AttStuBean(JSONObject json){
        att_name = json.optString("att_name");
        String time = json.optString("swing_time");
        // An empty or missing swing_time is stored as it is, so swing_time can be an empty string.
        if (!TextUtils.isEmpty(time)) {
            // Keeps the text after the first '|': "07:50|08:10" becomes "08:10".
            // Text without a bar is kept whole.
            int idx = time.indexOf("|");
            if (idx >= 0) {
                time = time.substring(idx + 1);
            }
        }
        swing_time = time;
        // att_result is 0 when the key is absent, and missing strings become empty.
        att_result = json.optInt("att_result");
        remark = json.optString("remark");
        img = json.optString("img");
    }

}
