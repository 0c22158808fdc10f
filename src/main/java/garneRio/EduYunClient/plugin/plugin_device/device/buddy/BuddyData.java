/*
 * Carries one friend entry of a watch between Android components as a Parcel. It has no JSON
 * constructor, so whoever creates it fills the fields. writeToParcel and the Parcel constructor
 * must keep the same order and types for all nine values, or every later field is read wrongly.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.buddy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One "shake to befriend" friend of a watch, as BuddyActivity reads it from the friends list. The
 * relation is the remark name the parent gave it.
 */
public class BuddyData implements Parcelable {
    public String friendid;
    public String phone;
    public String relation;
    public long uid;
    public String img;
    public String nick_name;
    public String real_name;
    public Date birth;
    public int gender;

    public BuddyData() {
    }

    protected BuddyData(Parcel in) {
        friendid = in.readString();
        phone = in.readString();
        relation = in.readString();
        uid = in.readLong();
        img = in.readString();
        nick_name = in.readString();
        real_name = in.readString();
        // birth travels as epoch milliseconds, with -1 meaning no date. For example, a null birth
        // is written as -1 and read back as null, while a written 0 comes back as a Date at the
        // epoch itself.
        long time = in.readLong();
        birth = time == -1 ? null : new Date(time);
        gender = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendid);
        dest.writeString(phone);
        dest.writeString(relation);
        dest.writeLong(uid);
        dest.writeString(img);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeLong(birth == null ? -1 : birth.getTime());
        dest.writeInt(gender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BuddyData> CREATOR = new Creator<BuddyData>() {
        @Override
        public BuddyData createFromParcel(Parcel in) {
            return new BuddyData(in);
        }

        @Override
        public BuddyData[] newArray(int size) {
            return new BuddyData[size];
        }
    };
}
