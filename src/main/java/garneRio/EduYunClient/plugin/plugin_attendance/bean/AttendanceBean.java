package garneRio.EduYunClient.plugin.plugin_attendance.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One attendance time slot of the school ("att_list" of 21/17). Travels as a Parcelable in the
 * picker result and as a Serializable inside the filter.
 */
public class AttendanceBean implements Parcelable, Serializable {
    public int id;
    public String name;

    public AttendanceBean(JSONObject object) {
        id = object.optInt("id");
        name = object.optString("name");
    }

    protected AttendanceBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<AttendanceBean> CREATOR = new Creator<AttendanceBean>() {
        @Override
        public AttendanceBean createFromParcel(Parcel in) {
            return new AttendanceBean(in);
        }

        @Override
        public AttendanceBean[] newArray(int size) {
            return new AttendanceBean[size];
        }
    };
}
