/*
 * Holds one person who praised a record, read from the server's JSON, written back to JSON in the
 * same shape, and passed between screens as a Parcelable; the JSON constructor and toJSON mirror
 * each other, as do the Parcel constructor and writeToParcel.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Someone who praised a growth record or a picture.
 */
public class AmazingData implements Parcelable {
    public long uid;
    public String nick_name;
    public String real_name;
    public String img;
    public String img_thumbnail;

    public AmazingData() {
    }

    /** From the server's {amazing_uid (or uid), nick_name, real_name, img, img_thumbnail}. */
    public AmazingData(JSONObject json) {
        // A null object leaves every field at its default: uid 0 and all strings null.
        if (json == null)
            return;
        // A uid under "amazing_uid" wins over "uid"; with neither key, optLong gives 0.
        uid = json.has("amazing_uid") ? json.optLong("amazing_uid") : json.optLong("uid");
        // The isNull check keeps a missing or JSON-null field as a Java null instead of an
        // optString fallback text.
        nick_name = json.isNull("nick_name") ? null : json.optString("nick_name");
        real_name = json.isNull("real_name") ? null : json.optString("real_name");
        img = json.isNull("img") ? null : json.optString("img");
        img_thumbnail = json.isNull("img_thumbnail") ? null : json.optString("img_thumbnail");
    }

    /** The form the JSON constructor reads. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The id goes out as "amazing_uid", the key the constructor checks first, so a round
            // trip keeps it.
            json.put("amazing_uid", uid);
            // Putting a null value leaves the key out, which the constructor reads back as null.
            json.put("nick_name", nick_name);
            json.put("real_name", real_name);
            json.put("img", img);
            json.put("img_thumbnail", img_thumbnail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later field
     * gets the wrong value.
     */
    protected AmazingData(Parcel in) {
        uid = in.readLong();
        nick_name = in.readString();
        real_name = in.readString();
        img = in.readString();
        img_thumbnail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AmazingData> CREATOR = new Creator<AmazingData>() {
        @Override
        public AmazingData createFromParcel(Parcel in) {
            return new AmazingData(in);
        }

        @Override
        public AmazingData[] newArray(int size) {
            return new AmazingData[size];
        }
    };
}
