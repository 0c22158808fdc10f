package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One electronic fence of a device: a named circle (centre, radius in metres), the weekdays it
 * applies on ("1" to "7") and when it alarms (alarm_mode 0 none, 1 entering, 2 leaving, 3 both).
 * A new fence has id 0 and lat/lon 1000, which FenceEditActivity reads as "no centre yet".
 */
public class FenceData implements Parcelable {
    public int id;
    public String name;
    public String addr;
    public double lat = 1000;
    public double lon = 1000;
    public int radius = 200;
    public boolean alarm = true;
    public String day = "1234567";
    public int alarm_mode = 3;

    public FenceData() {
    }

    public FenceData(JSONObject js) {
        if (js == null)
            return;
        id = js.optInt("id");
        if (!js.isNull("name"))
            name = js.optString("name");
        if (!js.isNull("addr"))
            addr = js.optString("addr");
        lat = js.optDouble("lat", 1000);
        lon = js.optDouble("lng", 1000);
        radius = js.optInt("radius", radius);
        // The server may send the switch as a boolean or as 1/0.
        Object a = js.opt("alarm");
        alarm = a instanceof Boolean ? (Boolean) a : js.optInt("alarm") != 0;
        day = js.isNull("day") ? null : js.optString("day");
        alarm_mode = js.optInt("alarm_mode");
    }

    protected FenceData(Parcel in) {
        id = in.readInt();
        name = in.readString();
        addr = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        radius = in.readInt();
        alarm = in.readInt() != 0;
        day = in.readString();
        alarm_mode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(addr);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeInt(radius);
        dest.writeInt(alarm ? 1 : 0);
        dest.writeString(day);
        dest.writeInt(alarm_mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FenceData> CREATOR = new Creator<FenceData>() {
        @Override
        public FenceData createFromParcel(Parcel in) {
            return new FenceData(in);
        }

        @Override
        public FenceData[] newArray(int size) {
            return new FenceData[size];
        }
    };
}
