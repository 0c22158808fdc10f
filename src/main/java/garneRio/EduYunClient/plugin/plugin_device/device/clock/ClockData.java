package garneRio.EduYunClient.plugin.plugin_device.device.clock;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One alarm clock of a device: its weekdays ("1" to "7", sent as "day"), the ring time as an hhmm
 * number and its on/off state (limiter). An id of 0 means a clock not yet saved.
 */
public class ClockData implements Parcelable {
    public int id;
    public String imei;
    public String days;
    public int alarm_time;
    /** 1 on, 0 off. */
    public int limiter = 1;

    public ClockData() {
    }

    public ClockData(JSONObject js) {
        if (js == null)
            return;
        id = js.optInt("id");
        if (!js.isNull("imei"))
            imei = js.optString("imei");
        if (!js.isNull("day"))
            days = js.optString("day");
        alarm_time = js.optInt("alarm_time");
        limiter = js.optInt("limiter");
    }

    protected ClockData(Parcel in) {
        id = in.readInt();
        imei = in.readString();
        days = in.readString();
        alarm_time = in.readInt();
        limiter = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imei);
        dest.writeString(days);
        dest.writeInt(alarm_time);
        dest.writeInt(limiter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ClockData> CREATOR = new Creator<ClockData>() {
        @Override
        public ClockData createFromParcel(Parcel in) {
            return new ClockData(in);
        }

        @Override
        public ClockData[] newArray(int size) {
            return new ClockData[size];
        }
    };
}
