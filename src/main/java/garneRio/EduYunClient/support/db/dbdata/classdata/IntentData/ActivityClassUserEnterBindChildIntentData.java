/*
 * Serializable holder for joining a class while binding a child: the invitation source code,
 * invitation flag, id and sender uid, admin flag, and class id.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

public class ActivityClassUserEnterBindChildIntentData implements Serializable {

	/**
	 * 邀请来源 0（普通进入)/1（邀请短信进入）/2（普通进入-无权限进入）/3（我签收家长发送的请求进入）
	 */
	public int validate_type;
	/**
	 * 是否来自邀请短信
	 */
	public boolean is_invited;
	/**
	 * 邀请id
	 */
	public int invite_id;
	/**
	 * 邀请人uid
	 */
	public long uid_from;
	/**
	 * 是否来自于使用用户管理功能 0或1
	 */
	public boolean is_from_admin;
	/**
	 * 班级id
	 */
	public int classID;
}
