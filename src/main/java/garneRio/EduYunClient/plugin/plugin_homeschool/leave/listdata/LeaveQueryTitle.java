package garneRio.EduYunClient.plugin.plugin_homeschool.leave.listdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One leave request of the list (21,64): who asked, when, the reason and its state (0 pending,
 * 1 agreed, otherwise refused). Screens opened from a push only know its leave_id. The list and
 * push hand it to the review screen as a Parcelable extra.
 */
public class LeaveQueryTitle implements Serializable, Parcelable {
    public int leave_id;
    public String user_name;
    public String img_thumbnail;
    public String leave_time;
    public String leave_remark;
    public int status;

    public LeaveQueryTitle() {
    }

    public LeaveQueryTitle(JSONObject object) {
        if (object == null)
            return;
        leave_id = object.optInt("leave_id");
        user_name = object.optString("user_name");
        img_thumbnail = object.optString("img_thumbnail");
        leave_time = object.optString("leave_time");
        leave_remark = object.optString("leave_remark");
        status = object.optInt("status");
    }

    protected LeaveQueryTitle(Parcel in) {
        leave_id = in.readInt();
        user_name = in.readString();
        img_thumbnail = in.readString();
        leave_time = in.readString();
        leave_remark = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(leave_id);
        dest.writeString(user_name);
        dest.writeString(img_thumbnail);
        dest.writeString(leave_time);
        dest.writeString(leave_remark);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LeaveQueryTitle> CREATOR = new Creator<LeaveQueryTitle>() {
        @Override
        public LeaveQueryTitle createFromParcel(Parcel in) {
            return new LeaveQueryTitle(in);
        }

        @Override
        public LeaveQueryTitle[] newArray(int size) {
            return new LeaveQueryTitle[size];
        }
    };
}
