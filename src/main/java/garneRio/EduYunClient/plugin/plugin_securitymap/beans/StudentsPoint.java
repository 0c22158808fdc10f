/*
 * Parcelable bean holding one student's latest reported position along with identity, school and
 * class, battery, grouping and service-timer fields, so it can be passed between Android
 * components. Each field is private and has its own getter and setter. writeToParcel and
 * CREATOR.createFromParcel handle all 27 fields in one fixed order. A new field has to be written
 * and read at the same position in both methods, or every value after it is read into the wrong
 * field.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class StudentsPoint implements Parcelable {

	private String tel;
	private String child_name;
	private int terminalType;// 终端类型：1代表绑定 2代表佩戴

	public String getChild_name() {
		return child_name;
	}

	public void setChild_name(String child_name) {
		this.child_name = child_name;
	}

	public int getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(int terminalType) {
		this.terminalType = terminalType;
	}

	private String avatar;// 用户头像
	private int is_hfl_button_on;// 用于家长筛选出 用户哪些开启了防疫链服务
	private int standard_hfl_time_lenth;// 标准时间
	private int rest_hfl_time;// 剩余时间

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * First value in the parcel.
	 */
	private String imei;

	public String getReport_time() {
		return report_time;
	}

	public void setReport_time(String report_time) {
		this.report_time = report_time;
	}

	/**
	 * Kept as the received string and never parsed in this class.
	 */
	private String report_time;

	public double getLng_baidu() {
		return lng_baidu;
	}

	public void setLng_baidu(double lng_baidu) {
		this.lng_baidu = lng_baidu;
	}

	/**
	 * Written right after report_time, before latitude, as a double.
	 */
	private double lng_baidu;

	public double getLat_baidu() {
		return lat_baidu;
	}

	public void setLat_baidu(double lat_baidu) {
		this.lat_baidu = lat_baidu;
	}

	private double lat_baidu;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	private String addr;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUid_child() {
		return uid_child;
	}

	public void setUid_child(String uid_child) {
		this.uid_child = uid_child;
	}

	/**
	 * A string here, while ParentCarePersonInfo stores the same kind of id as a long.
	 */
	private String uid_child;

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	private String real_name;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	private String school_id;

	public String getGrade_type_id() {
		return grade_type_id;
	}

	public void setGrade_type_id(String grade_type_id) {
		this.grade_type_id = grade_type_id;
	}

	private String grade_type_id;

	public String getGrade_id() {
		return grade_id;
	}

	public void setGrade_id(String grade_id) {
		this.grade_id = grade_id;
	}

	private String grade_id;

	public String getGrade_name() {
		return grade_name;
	}

	public void setGrade_name(String grade_name) {
		this.grade_name = grade_name;
	}

	private String grade_name;

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	private String class_id;

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	private String class_name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Separate from child_name and real_name; each of the three is parcelled on its own.
	 */
	private String name;
	private String position_type;// 位置类型 GPS WIFI LBS

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPosition_type() {
		return position_type;
	}

	public void setPosition_type(String position_type) {
		this.position_type = position_type;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	private int distance;// 离中心点的距离

	public int getIo() {
		return io;
	}

	public void setIo(int io) {
		this.io = io;
	}

	private int io;// 出入校区状态

	public int getBat() {
		return bat;
	}

	public int getIs_hfl_button_on() {
		return is_hfl_button_on;
	}

	public int getStandard_hfl_time_lenth() {
		return standard_hfl_time_lenth;
	}

	public int getRest_hfl_time() {
		return rest_hfl_time;
	}

	public int getGroup_id() {
		return group_id;
	}

	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}

	public void setBat(int bat) {
		this.bat = bat;
	}

	public void setIs_hfl_button_on(int is_hfl_button_on) {
		this.is_hfl_button_on = is_hfl_button_on;
	}

	public void setStandard_hfl_time_lenth(int standard_hfl_time_lenth) {
		this.standard_hfl_time_lenth = standard_hfl_time_lenth;
	}

	public void setRest_hfl_time(int rest_hfl_time) {
		this.rest_hfl_time = rest_hfl_time;
	}

	private int bat;// 电量
	private int group_id;// 分组

	public String getStudent_type_name() {
		return student_type_name;
	}

	public void setStudent_type_name(String student_type_name) {
		this.student_type_name = student_type_name;
	}

	private String student_type_name;// 学生类型

	/**
	 * Builds an empty instance and assigns fields directly, reading in exactly the order
	 * writeToParcel writes. Ints and strings are interleaved, so the type of each read must match
	 * the write at the same position.
	 */
	public static final Creator<StudentsPoint> CREATOR = new Creator<StudentsPoint>() {
		@Override
		public StudentsPoint createFromParcel(Parcel source) {
			StudentsPoint studentsPoint = new StudentsPoint();
			studentsPoint.imei = source.readString();
			studentsPoint.report_time = source.readString();
			studentsPoint.lng_baidu = source.readDouble();
			studentsPoint.lat_baidu = source.readDouble();
			studentsPoint.addr = source.readString();
			studentsPoint.avatar = source.readString();
			studentsPoint.child_name = source.readString();
			studentsPoint.uid_child = source.readString();
			studentsPoint.real_name = source.readString();
			studentsPoint.school_id = source.readString();
			studentsPoint.grade_type_id = source.readString();
			studentsPoint.grade_id = source.readString();
			studentsPoint.grade_name = source.readString();
			studentsPoint.class_id = source.readString();
			studentsPoint.class_name = source.readString();
			studentsPoint.name = source.readString();
			studentsPoint.tel = source.readString();
			studentsPoint.position_type = source.readString();
			// An int read between two strings, matching writeInt(distance) on the writing side.
			studentsPoint.distance = source.readInt();
			studentsPoint.student_type_name = source.readString();
			studentsPoint.io = source.readInt();
			studentsPoint.bat = source.readInt();
			studentsPoint.terminalType = source.readInt();
			studentsPoint.is_hfl_button_on = source.readInt();
			// rest_hfl_time comes before standard_hfl_time_lenth here and in writeToParcel, which
			// is the reverse of their declaration order.
			studentsPoint.rest_hfl_time = source.readInt();
			studentsPoint.standard_hfl_time_lenth = source.readInt();
			studentsPoint.group_id = source.readInt();
			return studentsPoint;
		}

		@Override
		public StudentsPoint[] newArray(int size) {
			return new StudentsPoint[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imei);
		dest.writeString(report_time);
		dest.writeDouble(lng_baidu);
		dest.writeDouble(lat_baidu);
		dest.writeString(addr);
		dest.writeString(avatar);
		dest.writeString(child_name);
		dest.writeString(uid_child);
		dest.writeString(real_name);
		dest.writeString(school_id);
		dest.writeString(grade_type_id);
		dest.writeString(grade_id);
		dest.writeString(grade_name);
		dest.writeString(class_id);
		dest.writeString(class_name);
		dest.writeString(name);
		dest.writeString(tel);
		dest.writeString(position_type);
		dest.writeInt(distance);
		// Written between distance and io, the same spot where createFromParcel reads it.
		dest.writeString(student_type_name);
		dest.writeInt(io);
		dest.writeInt(bat);
		dest.writeInt(terminalType);
		dest.writeInt(is_hfl_button_on);
		dest.writeInt(rest_hfl_time);
		dest.writeInt(standard_hfl_time_lenth);
		dest.writeInt(group_id);
	}
}
