/*
 * Maps one province or city to a row of the local CityData table through the db_table and
 * db_column annotations, with code as the primary key. It also passes between components as a
 * Parcel, in the order code, name, province_code.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence.city;

import android.os.Parcel;
import android.os.Parcelable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A province or city of the local city table: its code, its name and, for a city, the code of its
 * province (0 for a province).
 */
@db_table(name = "CityData")
public class CityData implements Parcelable {
    /**
     * As the primary key, code identifies the row, and each city points to its province by storing
     * that code in province_code.
     */
    @db_column(name = "code")
    @db_primarykey
    public int code;
    @db_column(name = "name")
    public String name;
    @db_column(name = "province_code")
    public int province_code;

    public CityData() {
    }

    public CityData(int code, String name, int province_code) {
        this.code = code;
        this.name = name;
        this.province_code = province_code;
    }

    /**
     * Reads the three values in the same order writeToParcel writes them. Changing one side alone
     * shifts every later field.
     */
    protected CityData(Parcel in) {
        code = in.readInt();
        name = in.readString();
        province_code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(name);
        dest.writeInt(province_code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityData> CREATOR = new Creator<CityData>() {
        @Override
        public CityData createFromParcel(Parcel in) {
            return new CityData(in);
        }

        @Override
        public CityData[] newArray(int size) {
            return new CityData[size];
        }
    };
}
