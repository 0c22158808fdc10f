/*
 * Holds one watch reminder read from a server JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor, the Parcel constructor and writeToParcel are
 * the three ways its fields are filled or written out, and the Parcel pair must read and write the
 * same fields in the same order.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_c;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.util.MyDateUtils;

/**
 * One timed reminder of a watch C: when it rings ("remind_time", in MyDateUtils.formatDateTime's
 * pattern) and its text ("context"). An id of 0 means a reminder not yet saved.
 */
public class RemindData implements Parcelable {
    public int id;
    public String imei;
    public String context;
    public Date date;

    public RemindData() {
    }

    public RemindData(JSONObject js) {
        if (js == null)
            return;
        id = js.optInt("id");
        if (!js.isNull("imei"))
            imei = js.optString("imei");
        if (!js.isNull("context"))
            context = js.optString("context");
        // Each 'T' in remind_time becomes a space before parsing; any exception from parsing
        // leaves date null instead of failing the whole object.
        if (!js.isNull("remind_time")) {
            try {
                date = MyDateUtils.parseDateTime(js.optString("remind_time").replace('T', ' '));
            } catch (Exception e) {
                date = null;
            }
        }
    }

    protected RemindData(Parcel in) {
        id = in.readInt();
        imei = in.readString();
        context = in.readString();
        // writeToParcel sends -1 for a missing date, so -1 here restores null.
        long time = in.readLong();
        date = time == -1 ? null : new Date(time);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imei);
        dest.writeString(context);
        dest.writeLong(date == null ? -1 : date.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemindData> CREATOR = new Creator<RemindData>() {
        @Override
        public RemindData createFromParcel(Parcel in) {
            return new RemindData(in);
        }

        @Override
        public RemindData[] newArray(int size) {
            return new RemindData[size];
        }
    };
}
