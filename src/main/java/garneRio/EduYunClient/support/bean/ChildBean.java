/*
 * A child record that can be built from a server JSON object, copied, or passed between Android
 * components through a Parcel. The db annotations map each persisted field to a column of the
 * ChildBean table, with uid_child as the primary key. Birth is held as epoch milliseconds, with 0
 * meaning unset.
 */
package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * 孩子
 */
@db_table(name = "ChildBean")
public class ChildBean implements Parcelable {
	@db_column(name = "uid_child")
	@db_primarykey
	public long uid_child = 0;
	@db_column(name = "gender")
	public int gender = 2;
	@db_column(name = "real_name")
	public String real_name;
	@db_column(name = "is_in_class")
	public int is_in_class = 0;//是否已在班级

	@db_column(name = "birth")
	public long birth;//生日
	@db_column(name = "nick_name")
	public String nick_name;//昵称

	@db_column(name = "img")
	public String img;//头像
	@db_column(name = "img_thumbnail")
	public String img_thumbnail;//缩略图头像
	@db_column(name = "address")
	public String address;//地址

	public ChildBean() {
	}

	/**
	 * Copies every persisted field but not bChosed, so a copy starts unselected.
	 */
	public ChildBean(ChildBean childBean) {
		this.uid_child = childBean.uid_child;
		this.gender = childBean.gender;
		this.real_name = childBean.real_name;
		this.birth = childBean.birth;
		this.is_in_class = childBean.is_in_class;
		this.nick_name = childBean.nick_name;

		this.img = childBean.img;
		this.img_thumbnail = childBean.img_thumbnail;
		this.address = childBean.address;
	}

	/**
	 * A null object leaves all defaults in place. real_name and img_thumbnail become empty strings
	 * when missing or JSON null, while nick_name, img and address stay null.
	 */
	public ChildBean(JSONObject jsonObject, SimpleDateFormat yyyymmdd) {
		if (jsonObject == null)
			return;
		this.uid_child = jsonObject.optLong("uid_child");
		this.gender = jsonObject.optInt("gender");

		if (!jsonObject.isNull("real_name"))
			this.real_name = jsonObject.optString("real_name");
		else
			this.real_name = "";
		// The date arrives as an integer such as 20150301, which is turned into the string
		// "20150301" and parsed with the caller's format into milliseconds; any parse error, or a
		// null format, leaves birth at 0.
		int birthDate = jsonObject.optInt("birth");
		try {
			Date birthDate_ = yyyymmdd.parse("" + birthDate);
			this.birth = birthDate_.getTime();
		} catch (Exception e) {
			this.birth = 0;
		}
		this.is_in_class = jsonObject.optInt("is_in_class");
		if (!jsonObject.isNull("nick_name"))
			this.nick_name = jsonObject.optString("nick_name");

		if (!jsonObject.isNull("img"))
			this.img = jsonObject.optString("img");
		if (!jsonObject.isNull("img_thumbnail"))
			this.img_thumbnail = jsonObject.optString("img_thumbnail");
		else
			this.img_thumbnail = "";
		if (!jsonObject.isNull("address"))
			this.address = jsonObject.optString("address");
	}

    public Date getBirth(){
        // Values of 0 or below are treated as unset and return null.
        if (birth>0){
            return new Date(birth);
        }
        return null;
    }

    public void setBirth(Date birth_date){
        // A null argument is ignored, so this cannot clear a birth date that is already stored.
        if (birth_date!=null){
            this.birth=birth_date.getTime();
        }
    }

	/**
	 * Selection state for a child picker; it has no column and is not written to the Parcel, so it
	 * is lost on storage and parcelling.
	 */
	public boolean bChosed;//如果选择孩子 是否已选

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR exactly, because Parcel values are
		// read back by position.
		dest.writeLong(this.uid_child);
		dest.writeInt(this.gender);
		dest.writeString(this.real_name);
		dest.writeLong(this.birth);
		dest.writeInt(this.is_in_class);

		dest.writeString(this.nick_name);
		dest.writeString(this.img);
		dest.writeString(this.img_thumbnail);
		dest.writeString(this.address);
	}

	public static final Creator<ChildBean> CREATOR = new Creator<ChildBean>() {

		@Override
		public ChildBean createFromParcel(Parcel source) {
			ChildBean bean = new ChildBean();
			bean.uid_child = source.readLong();
			bean.gender = source.readInt();
			bean.real_name = source.readString();
			bean.birth = source.readLong();
			bean.is_in_class = source.readInt();

			bean.nick_name = source.readString();
			bean.img = source.readString();
			bean.img_thumbnail = source.readString();
			bean.address = source.readString();
			return bean;
		}

		@Override
		public ChildBean[] newArray(int size) {
			return new ChildBean[size];
		}
	};
}
