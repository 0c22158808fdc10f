/*
 * Models a grade or dorm building, parsed from JSON and Parcelable so it can be carried inside
 * AttendanceManualStructChildBean. Its two fields are written and read in the same order: id, then
 * name.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A grade (class tree) or dorm building (dorm tree) of the school structure (21/30).
 */
public class AttendanceManualStructParentBean implements Parcelable {
    public int p_id;
    public String name;

    public AttendanceManualStructParentBean(JSONObject json) {
        // The JSON key id is stored as p_id, while the child bean stores its own id as s_id.
        p_id = json.optInt("id");
        name = json.optString("name");
    }

    protected AttendanceManualStructParentBean(Parcel in) {
        p_id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(p_id);
        dest.writeString(name);
    }

    /**
     * Found through the class loader that the child bean passes to readParcelable when it rebuilds
     * its parent.
     */
    public static final Creator<AttendanceManualStructParentBean> CREATOR = new Creator<AttendanceManualStructParentBean>() {
        @Override
        public AttendanceManualStructParentBean createFromParcel(Parcel in) {
            return new AttendanceManualStructParentBean(in);
        }

        @Override
        public AttendanceManualStructParentBean[] newArray(int size) {
            return new AttendanceManualStructParentBean[size];
        }
    };
}
