package garneRio.EduYunClient.plugin.plugin_device.device.silence;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One quiet (no-disturb) period of a device: its weekdays ("1" to "7", sent as "day"), begin and
 * end as hhmm numbers and its on/off state (limiter). An id of 0 means a period not yet saved.
 */
public class SilenceData implements Parcelable {
    public int id;
    public String imei;
    public String days;
    public int time_begin;
    public int time_end;
    /** 1 on, 0 off. */
    public int limiter = 1;

    public SilenceData() {
    }

    public SilenceData(JSONObject js) {
        if (js == null)
            return;
        id = js.optInt("id");
        if (!js.isNull("imei"))
            imei = js.optString("imei");
        if (!js.isNull("day"))
            days = js.optString("day");
        time_begin = js.optInt("time_begin");
        time_end = js.optInt("time_end");
        limiter = js.optInt("limiter");
    }

    protected SilenceData(Parcel in) {
        id = in.readInt();
        imei = in.readString();
        days = in.readString();
        time_begin = in.readInt();
        time_end = in.readInt();
        limiter = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imei);
        dest.writeString(days);
        dest.writeInt(time_begin);
        dest.writeInt(time_end);
        dest.writeInt(limiter);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SilenceData> CREATOR = new Creator<SilenceData>() {
        @Override
        public SilenceData createFromParcel(Parcel in) {
            return new SilenceData(in);
        }

        @Override
        public SilenceData[] newArray(int size) {
            return new SilenceData[size];
        }
    };
}
