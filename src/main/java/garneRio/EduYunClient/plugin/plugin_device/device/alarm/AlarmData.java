/*
 * Holds one detach-alarm period of a watch and moves it two ways: built from a server JSON object,
 * or written to an Android Parcel and read back so it can pass between screens. The Parcel
 * constructor reads the six fields in the same order writeToParcel writes them. CREATOR is what
 * Android calls to rebuild the object.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One take-off (detach) alarm period of a watch: the weekdays ("1" to "7") and the begin and end
 * times as hhmm numbers, with its on/off state.
 */
public class AlarmData implements Parcelable {
    public String detach_id;
    public String imei;
    /** 1 on, 0 off. */
    public int is_open = 1;
    public String week;
    public int begin_time;
    public int end_time;

    public AlarmData() {
    }

    /**
     * A null object keeps the defaults. Otherwise is_open, begin_time and end_time take optInt's 0
     * when their key is missing, so an absent is_open reads as off.
     */
    public AlarmData(JSONObject js) {
        if (js == null)
            return;
        // isNull is true for a missing key and for a JSON null, so either one leaves the string
        // field null instead of taking optString's fallback.
        if (!js.isNull("detach_id"))
            detach_id = js.optString("detach_id");
        if (!js.isNull("imei"))
            imei = js.optString("imei");
        is_open = js.optInt("is_open");
        if (!js.isNull("week"))
            week = js.optString("week");
        begin_time = js.optInt("begin_time");
        end_time = js.optInt("end_time");
    }

    protected AlarmData(Parcel in) {
        detach_id = in.readString();
        imei = in.readString();
        is_open = in.readInt();
        week = in.readString();
        begin_time = in.readInt();
        end_time = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(detach_id);
        dest.writeString(imei);
        dest.writeInt(is_open);
        dest.writeString(week);
        dest.writeInt(begin_time);
        dest.writeInt(end_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlarmData> CREATOR = new Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel in) {
            return new AlarmData(in);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };
}
