/*
 * Describes one manual attendance type, parsed from JSON and passed between screens as a
 * Parcelable. The Parcel constructor reads the four fields in the same order writeToParcel writes
 * them, so the two must change together.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One manual attendance type (21/29): target 2 is taken per class, 3 per dorm room.
 */
public class AttendanceManualBean implements Parcelable {
    public int id;
    public String name;
    public int target;
    public int is_merge;

    public AttendanceManualBean(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        // A missing target reads as 0, which matches neither the per-class nor the per-room case.
        target = json.optInt("target");
        is_merge = json.optInt("is_merge");
    }

    protected AttendanceManualBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        target = in.readInt();
        is_merge = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(target);
        dest.writeInt(is_merge);
    }

    /**
     * Lets Android rebuild the bean, or an array of them, from a Parcel.
     */
    public static final Creator<AttendanceManualBean> CREATOR = new Creator<AttendanceManualBean>() {
        @Override
        public AttendanceManualBean createFromParcel(Parcel in) {
            return new AttendanceManualBean(in);
        }

        @Override
        public AttendanceManualBean[] newArray(int size) {
            return new AttendanceManualBean[size];
        }
    };
}
