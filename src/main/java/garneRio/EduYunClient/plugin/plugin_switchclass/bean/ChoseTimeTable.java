/*
 * Models one picked lesson cell of the lesson-change timetable, built from timetable rows or from
 * server JSON and written back as JSON for change requests. Equality and hashing look only at date
 * and class_hour. Lists of cells therefore treat two entries with the same date and class hour as
 * one lesson, whatever teacher, subject or ids they carry.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.bean.SDEnum;

/**
 * One chosen lesson cell of the lesson-change timetable: its date and class hour, with the
 * subject, teacher, classroom and moving-class ids the change request carries. Two cells are the
 * same lesson when date and class hour match.
 */
public class ChoseTimeTable implements Serializable {
    public String date;
    public int class_hour;
    public int week;
    public int study_id;
    public long teacher_uid;
    public int classroom_id;
    public int moving_id;
    public long class_id;

    public ChoseTimeTable() {
    }

    /**
     * Any argument may be null, and its fields then keep their defaults. A non-null classroom wins
     * over the table's classroom_id, with its id narrowed from long to int.
     */
    public ChoseTimeTable(LessonChangeTimeTableBean.LessonChangeTimeTable timeTable, LessonChangeTimeTableBean.LessonChangeTable table, SDEnum classroom) {
        if (timeTable != null)
            class_hour = timeTable.class_hour;
        if (table != null) {
            date = table.date;
            week = table.week;
            study_id = table.study_id;
            teacher_uid = table.teacher_uid;
            moving_id = table.moving_id;
            class_id = table.class_id;
            classroom_id = table.classroom_id;
        }
        if (classroom != null)
            classroom_id = (int) classroom.id;
    }

    /**
     * Absent keys give an empty date and zeros, following the opt defaults of org.json.
     */
    public ChoseTimeTable(JSONObject object) {
        date = object.optString("date");
        class_hour = object.optInt("class_hour");
        week = object.optInt("week");
        study_id = object.optInt("study_id");
        teacher_uid = object.optLong("teacher_uid");
        classroom_id = object.optInt("classroom_id");
        moving_id = object.optInt("moving_id");
        class_id = object.optLong("class_id");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // A null date is sent as an empty string.
        object.put("date", date == null ? "" : date);
        object.put("class_hour", class_hour);
        object.put("week", week);
        object.put("study_id", study_id);
        object.put("teacher_uid", teacher_uid);
        object.put("classroom_id", classroom_id);
        object.put("moving_id", moving_id);
        object.put("class_id", class_id);
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ChoseTimeTable))
            return false;
        ChoseTimeTable other = (ChoseTimeTable) obj;
        // Only date and class_hour count; teacher, subject, classroom and other ids are ignored.
        return class_hour == other.class_hour && TextUtils.equals(date, other.date);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal cells hash alike; e.g. a null date
        // with class hour 3 hashes to 3.
        return (date == null ? 0 : date.hashCode()) * 31 + class_hour;
    }
}
