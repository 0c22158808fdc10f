/*
 * Detailed profile of a child, built from a server JSON object and passed between Android
 * components through a Parcel, where birth is carried as epoch milliseconds with 0 standing for an
 * unset date.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 孩子详细资料
 */
public class StudentData implements Parcelable{
    public long uid_parent;
    public long uid_child;
    public String nick_name;//孩子nick_name
    public String child_name;//孩子real_name
    public String remark_name;
    public String parent_name;
    public String img;//头像
    public String img_thumbnail;//缩略图头像
    public Date birth;//出生日期，0：未设置
    public int gender;//性别

    /**
     * optString gives an empty string for a missing key, so the text fields are not null after
     * this constructor; remark_name is read from the child_class_remark key.
     */
    public StudentData(JSONObject obj){
        uid_parent=obj.optLong("uid_parent");
        uid_child=obj.optLong("uid_child");
        nick_name=obj.optString("nick_name");
        child_name=obj.optString("child_name");
        remark_name=obj.optString("child_class_remark");
        parent_name=obj.optString("parent_name");
        img=obj.optString("img");
        img_thumbnail=obj.optString("img_thumbnail");
        gender=obj.optInt("gender");
        // A birth of 0 leaves the date null; otherwise the integer, for example 20150301, is
        // handed to MyDateUtils.parseDate3 as the string "20150301".
        int birth_i=obj.optInt("birth");
        if (birth_i!=0){
            birth= MyDateUtils.parseDate3(String.valueOf(birth_i));
        }
    }

    StudentData(Parcel in) {
        uid_parent=in.readLong();
        uid_child=in.readLong();
        nick_name=in.readString();
        child_name=in.readString();
        remark_name=in.readString();
        parent_name=in.readString();
        img=in.readString();
        img_thumbnail=in.readString();
        gender=in.readInt();
        // 0 is the value written for a null birth, so reading it back restores null.
        long birth_date=in.readLong();
        if (birth_date!=0)
            birth=new Date(birth_date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor field for field, since values are read back
        // by position.
        dest.writeLong(uid_parent);
        dest.writeLong(uid_child);
        dest.writeString(nick_name);
        dest.writeString(child_name);
        dest.writeString(remark_name);
        dest.writeString(parent_name);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeInt(gender);
        if (birth!=null)
            dest.writeLong(birth.getTime());
        else
            dest.writeLong(0);
    }

    public static final Creator<StudentData> CREATOR = new Creator<StudentData>() {
        @Override
        public StudentData createFromParcel(Parcel in) {
            return new StudentData(in);
        }

        @Override
        public StudentData[] newArray(int size) {
            return new StudentData[size];
        }
    };
}
