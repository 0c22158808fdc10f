package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One way to reach a student's family or teacher: type 1 is a chat (value is the uid), any other
 * type a phone call (value is the number). A value of 0 means nothing is bound.
 */
public class AttMoveStudentContacts implements Parcelable {
    public String name;
    public int type;
    public long value;

    public AttMoveStudentContacts(JSONObject json) {
        name = json.optString("name");
        type = json.optInt("type");
        value = json.optLong("value");
    }

    protected AttMoveStudentContacts(Parcel in) {
        name = in.readString();
        type = in.readInt();
        value = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(value);
    }

    public static final Creator<AttMoveStudentContacts> CREATOR = new Creator<AttMoveStudentContacts>() {
        @Override
        public AttMoveStudentContacts createFromParcel(Parcel in) {
            return new AttMoveStudentContacts(in);
        }

        @Override
        public AttMoveStudentContacts[] newArray(int size) {
            return new AttMoveStudentContacts[size];
        }
    };
}
