/*
 * Turns one temperature-check attendance record into four display fields: name, time, result code
 * and formatted temperature. The record can come from a teacher daily entity or from a JSON object
 * that the parent bean parses.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean;

import org.json.JSONObject;

import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentAttItemBean;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveTeaDailyNor;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;

public class TemperatureItemBean extends StudentAttItemBean {

    public String name;

    public String time;

    public int state;

    public String temperature;

    public TemperatureItemBean(AttMoveTeaDailyNor item){
        name =  item.att_name;
        time = item.swing_time;
        state = item.att_result;
        temperature = MyTextUtils.getTemperatureString(item.temdetect_value);
    }

    /**
     * super(item) must run first so the inherited attendance fields are filled before they are
     * copied; the other constructor reads only the entity.
     */
    public TemperatureItemBean(JSONObject item){
        super(item);
        name =  attendance_name;
        time = MyDateUtils.formatTime(swing_date);
        state = attendance_result;
        temperature = MyTextUtils.getTemperatureString(temdetect_value);
    }

}
