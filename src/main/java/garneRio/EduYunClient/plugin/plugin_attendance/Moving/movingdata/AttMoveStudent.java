/*
 * Holds one student's row of lesson attendance, built from a JSON object or rebuilt from a Parcel
 * so it can travel between screens inside an AttMoveTeacher. The JSON constructor also fills the
 * contacts list. The Parcel constructor and writeToParcel must keep the same field order, or every
 * later field is read wrong.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A student in one lesson's attendance (21/38 and 21/43): the record id, the student, the classes
 * the student belongs to, the remark, a phone number and the contacts to reach.
 */
public class AttMoveStudent implements Parcelable {
    /**
     * Attendance record id, the key of a remark.
     */
    public long id;
    public long student_uid;
    public String name;
    public String class_names;
    public String remark;
    /**
     * 0 when no number is bound.
     */
    public long tel;
    /**
     * Starts empty, so a student whose JSON has no list array still has a usable list; the Parcel
     * constructor replaces it.
     */
    public List<AttMoveStudentContacts> list = new ArrayList<>();

    public AttMoveStudent(JSONObject json) {
        id = json.optLong("id");
        student_uid = json.optLong("student_uid");
        name = json.optString("name");
        class_names = json.optString("class_names");
        // A JSON null remark becomes an empty string, since optString would give the text "null"
        // for it.
        remark = json.isNull("remark") ? "" : json.optString("remark");
        // A missing or non-numeric tel reads as 0, the same as no bound number.
        tel = json.optLong("tel");
        JSONArray array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (object != null)
                    list.add(new AttMoveStudentContacts(object));
            }
        }
    }

    protected AttMoveStudent(Parcel in) {
        id = in.readLong();
        student_uid = in.readLong();
        name = in.readString();
        class_names = in.readString();
        remark = in.readString();
        tel = in.readLong();
        list = in.createTypedArrayList(AttMoveStudentContacts.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(student_uid);
        dest.writeString(name);
        dest.writeString(class_names);
        dest.writeString(remark);
        dest.writeLong(tel);
        dest.writeTypedList(list);
    }

    public static final Creator<AttMoveStudent> CREATOR = new Creator<AttMoveStudent>() {
        @Override
        public AttMoveStudent createFromParcel(Parcel in) {
            return new AttMoveStudent(in);
        }

        @Override
        public AttMoveStudent[] newArray(int size) {
            return new AttMoveStudent[size];
        }
    };
}
