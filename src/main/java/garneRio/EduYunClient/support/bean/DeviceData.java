package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A device (watch, school badge, ...) bound to the account, keyed by its IMEI, with the child it is
 * bound to.
 */
@db_table(name = "DeviceData")
public class DeviceData implements Parcelable {
    @db_column(name = "imei")
    @db_primarykey
    public String imei;
    /** The device model. */
    @db_column(name = "type")
    public int type;
    /** 4 means the device is locked (see lock_reason). */
    @db_column(name = "status")
    public int status;
    @db_column(name = "lock_reason")
    public String lock_reason;
    /** Non-zero when this account is the device's main user. */
    @db_column(name = "main_user")
    public int main_user;
    /** 0 when no child is bound. */
    @db_column(name = "bind_child_uid")
    public long bind_child_uid;
    @db_column(name = "bind_child_name")
    public String bind_child_name;
    @db_column(name = "img")
    public String img;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    /** The device's phone number. */
    @db_column(name = "tel")
    public String tel;
    /** Battery level, in percent. */
    @db_column(name = "bat")
    public int bat;

    public DeviceData() {
    }

    protected DeviceData(Parcel in) {
        imei = in.readString();
        type = in.readInt();
        status = in.readInt();
        lock_reason = in.readString();
        main_user = in.readInt();
        bind_child_uid = in.readLong();
        bind_child_name = in.readString();
        img = in.readString();
        img_thumbnail = in.readString();
        tel = in.readString();
        bat = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imei);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(lock_reason);
        dest.writeInt(main_user);
        dest.writeLong(bind_child_uid);
        dest.writeString(bind_child_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(tel);
        dest.writeInt(bat);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };
}
