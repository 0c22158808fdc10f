/*
 * Holds one row of the class table, mapped through column annotations, and builds display names
 * that fall back from name to remark to numeric id. Instances are passed as a Parcel that carries
 * only the id, grade, school and three name fields. Count and version are not written, so they
 * arrive as zero on the receiving side.
 */
package garneRio.EduYunClient.support.db.dbdata.schooldata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

@db_table(name = "t_class")
public class t_class implements Parcelable, Serializable {

    @db_column(name = "class_id")
    @db_primarykey
    public int class_id;
    @db_column(name = "grade_id")
    public int grade_id;
    @db_column(name = "school_id")
    public int school_id;
    @db_column(name = "class_name_single")
    public String class_name_single;
    @db_column(name = "class_name")
    public String class_name;
    @db_column(name = "class_remark")
    public String class_remark;

    @db_column(name = "count")
    public int count;// staff人数
    @db_column(name = "version")
    public long version;// member的同步版本号

    public t_class(){  }

    /**
     * Combines the full name and the remark. Name "Class 2" with remark "art" gives "Class
     * 2(art)". A name alone gives the name, and a remark alone gives the remark. With neither, the
     * class_id is returned as text, such as "15". TextUtils.isEmpty treats null and "" alike.
     */
    public String getClassName() {
        if (TextUtils.isEmpty(class_name)) {
            if (TextUtils.isEmpty(class_remark)) {
                return String.valueOf(class_id);
            } else {
                return class_remark;
            }
        } else {
            if (TextUtils.isEmpty(class_remark)) {
                return class_name;
            } else {
                return class_name + "(" + class_remark + ")";
            }
        }
    }

    /**
     * Uses the same fallback order as getClassName, but builds from class_name_single instead of
     * the full class_name.
     */
    public String getClassSingleName() {
        if (TextUtils.isEmpty(class_name_single)) {
            if (TextUtils.isEmpty(class_remark)) {
                return String.valueOf(class_id);
            } else {
                return class_remark;
            }
        } else {
            if (TextUtils.isEmpty(class_remark)) {
                return class_name_single;
            } else {
                return class_name_single + "(" + class_remark + ")";
            }
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Both methods must change
     * together when a field is added, or every later value is read into the wrong field.
     */
    private t_class(Parcel in) {
        class_id = in.readInt();
        grade_id = in.readInt();
        school_id = in.readInt();
        class_name_single = in.readString();
        class_name = in.readString();
        class_remark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(class_id);
        dest.writeInt(grade_id);
        dest.writeInt(school_id);
        dest.writeString(class_name_single);
        dest.writeString(class_name);
        dest.writeString(class_remark);
    }

    /**
     * Android looks up this static CREATOR field to rebuild t_class objects and arrays from a
     * Parcel.
     */
    public static final Creator<t_class> CREATOR = new Creator<t_class>() {
        @Override
        public t_class createFromParcel(Parcel in) {
            return new t_class(in);
        }

        @Override
        public t_class[] newArray(int size) {
            return new t_class[size];
        }
    };

}
