/*
 * Id-and-name pair that can be built from JSON, copied from another instance, or rebuilt from a
 * Parcel or from Java serialization, and it supplies its name as the show name. Identity rests on
 * id alone, so entries with equal ids but different names count as one in sets and maps.
 */
package garneRio.EduYunClient.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class SDEnum implements Serializable, Parcelable,ShowNameInterface {
    public long id;
    public String name;

    public SDEnum() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof SDEnum) {
            SDEnum r = (SDEnum) obj;
            // Name is ignored here, and hashCode uses only id so the two stay consistent.
            return this.id == r.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does; for example, id 1L<<32 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    public SDEnum(SDEnum sde) {
        this.id = sde.id;
        this.name = sde.name;
    }

    public SDEnum(JSONObject jsonObject) {
        id = jsonObject.optLong("id");
        name = jsonObject.optString("name");
    }

    private SDEnum(Parcel in) {
        // Reads in the exact order writeToParcel writes, id and then name; changing one side
        // without the other corrupts both fields.
        this.id = in.readLong();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeLong(this.id);
        output.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SDEnum> CREATOR = new Creator<SDEnum>() {
        @Override
        public SDEnum createFromParcel(Parcel source) {
            return new SDEnum(source);
        }

        @Override
        public SDEnum[] newArray(int size) {
            return new SDEnum[size];
        }
    };

    @Override
    public String getShowName() {
        return name;
    }
}
