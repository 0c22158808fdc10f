/*
 * Holds a watched student's terminal number, avatar URL string, child user id and map icon.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.beans;

import com.baidu.mapapi.map.BitmapDescriptor;

/**
 * 家长关注的人的信息
 */
public class ParentCarePersonInfo {
	public String imei;// 学生的终端注册号
	public String avatar;
	public long uid_child;
	public BitmapDescriptor icon;
}
