/*
 * Holds one option from the server, with an id, a name and a can_chose value, and can travel in
 * intents either as Parcelable or as Serializable.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class AttMoveGetEnum implements Parcelable, Serializable {
    public int id;
    public String name;
    public int can_chose;

    /**
     * Uses opt getters, so missing keys fall back to the org.json defaults instead of throwing.
     */
    public AttMoveGetEnum(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        can_chose = jsonObject.optInt("can_chose");
    }

    /**
     * Reads fields in the order writeToParcel writes them, id, name, then can_chose; changing one
     * order without the other mixes up the values.
     */
    protected AttMoveGetEnum(Parcel in) {
        id = in.readInt();
        name = in.readString();
        can_chose = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(can_chose);
    }

    public static final Creator<AttMoveGetEnum> CREATOR = new Creator<AttMoveGetEnum>() {
        @Override
        public AttMoveGetEnum createFromParcel(Parcel in) {
            return new AttMoveGetEnum(in);
        }

        @Override
        public AttMoveGetEnum[] newArray(int size) {
            return new AttMoveGetEnum[size];
        }
    };

}
