/*
 * Carries one lesson of the statistics together with the students counted under it. It is parsed
 * from JSON with its nested AttMoveStudent objects. It is Parcelable so a screen can pass the
 * whole lesson, students included, in an Intent extra.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A teacher's lesson in the lesson-attendance statistics (21/38): the teacher, the lesson (subject,
 * class hour, date, school), the result state it was counted under, the count and the students.
 */
public class AttMoveTeacher implements Parcelable {
    public long teacher_uid;
    public String name;
    /**
     * MovingNewAttendanceActivity opens the lesson's students only when this is not 0.
     */
    public int count;
    public int class_hour;
    public int attendance_result;
    public int subject_id;
    public String date;
    public int school_id;
    /**
     * Starts empty, so a JSON object without a list array still gives an empty list; the Parcel
     * constructor swaps in a fresh list.
     */
    public List<AttMoveStudent> list = new ArrayList<>();

    public AttMoveTeacher(JSONObject json) {
        teacher_uid = json.optLong("teacher_uid");
        name = json.optString("name");
        count = json.optInt("count");
        class_hour = json.optInt("class_hour");
        attendance_result = json.optInt("attendance_result");
        subject_id = json.optInt("subject_id");
        date = json.optString("date");
        school_id = json.optInt("school_id");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Only JSON objects become students; any other array entry is dropped.
                if (object != null)
                    list.add(new AttMoveStudent(object));
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added on one side
     * must be added at the same place on the other.
     */
    protected AttMoveTeacher(Parcel in) {
        teacher_uid = in.readLong();
        name = in.readString();
        count = in.readInt();
        class_hour = in.readInt();
        attendance_result = in.readInt();
        subject_id = in.readInt();
        date = in.readString();
        school_id = in.readInt();
        list = in.createTypedArrayList(AttMoveStudent.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(teacher_uid);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(class_hour);
        dest.writeInt(attendance_result);
        dest.writeInt(subject_id);
        dest.writeString(date);
        dest.writeInt(school_id);
        // Writes each student through AttMoveStudent.writeToParcel, so each student's contacts
        // travel too.
        dest.writeTypedList(list);
    }

    public static final Creator<AttMoveTeacher> CREATOR = new Creator<AttMoveTeacher>() {
        @Override
        public AttMoveTeacher createFromParcel(Parcel in) {
            return new AttMoveTeacher(in);
        }

        @Override
        public AttMoveTeacher[] newArray(int size) {
            return new AttMoveTeacher[size];
        }
    };
}
