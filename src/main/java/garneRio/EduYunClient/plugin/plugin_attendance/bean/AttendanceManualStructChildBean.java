/*
 * Models a class or dorm room that keeps a link to its grade or building, so a picked child still
 * knows its parent after it crosses screens as a Parcelable. The JSON constructor takes the parent
 * from the caller, while the Parcel constructor rebuilds it from the nested parcel.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A class or dorm room of the school structure (21/30), with the grade or building it belongs to.
 */
public class AttendanceManualStructChildBean implements Parcelable {
    public int s_id;
    public String name;
    /**
     * Not part of the child's JSON; the caller supplies it, and it is written as a nested
     * Parcelable so it survives a Parcel round trip.
     */
    public AttendanceManualStructParentBean parent;

    public AttendanceManualStructChildBean(AttendanceManualStructParentBean parent, JSONObject json) {
        this.parent = parent;
        s_id = json.optInt("id");
        name = json.optString("name");
    }

    protected AttendanceManualStructChildBean(Parcel in) {
        s_id = in.readInt();
        name = in.readString();
        parent = in.readParcelable(AttendanceManualStructParentBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(s_id);
        dest.writeString(name);
        dest.writeParcelable(parent, flags);
    }

    public static final Creator<AttendanceManualStructChildBean> CREATOR = new Creator<AttendanceManualStructChildBean>() {
        @Override
        public AttendanceManualStructChildBean createFromParcel(Parcel in) {
            return new AttendanceManualStructChildBean(in);
        }

        @Override
        public AttendanceManualStructChildBean[] newArray(int size) {
            return new AttendanceManualStructChildBean[size];
        }
    };
}
