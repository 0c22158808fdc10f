/*
 * Serializable holder for a class id and group type, read as one object.
 */
package garneRio.EduYunClient.support.db.dbdata.classdata.IntentData;

import java.io.Serializable;

/**
 * 义务教育班级创建结束后发送入班通知类
 *
 */
public class ActivityClassCreateSendNoticeIntentData implements Serializable {
	public int ClassID;
	public int groupType;
}
